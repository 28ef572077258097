/*
 * An AnimationDrawable that reports the given width and height as its intrinsic size, so layouts
 * size it by those numbers. The context is ignored.
 */
package selsano.view.ui.splash

import android.content.Context
import android.graphics.drawable.AnimationDrawable

/** The splash frame animation, drawn at the given pixel size whatever the frames' own size. */
class SplashAnim(@Suppress("UNUSED_PARAMETER") context: Context, private val width: Int, private val height: Int) : AnimationDrawable() {

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height
}

/*
 * Forwards to Glide.with; the fragment overload ties image requests to that fragment's lifecycle,
 * and the context overload picks the scope from the context given.
 */
package selsano.view.util.helper

import android.content.Context
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** The app's entry to Glide (what Glide's generated GlideApp offers: with(...) returning a RequestManager). */
object GlideApp {
    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)

    fun with(context: Context): RequestManager = Glide.with(context)
}

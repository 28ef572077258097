/*
 * Video kinds, each tied to a string resource. getLabel resolves that resource through the given
 * Context, so the label follows the Context's configuration.
 */
package selsano.view.data.model.internal.video

import android.content.Context
import selsano.view.R

enum class VideoType(private val labelRes: Int) {
    Episode(R.string.contentdetail_sectiontitle_episodes),
    Trailer(R.string.contentdetail_sectiontitle_trailers),
    SpecialClip(R.string.contentdetail_sectiontitle_specialclips);

    fun getLabel(context: Context): String = context.getString(labelRes)
}

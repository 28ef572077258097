/*
 * Fills the shared page layout with a photo gallery. A gallery passed under "photoGallery" is
 * shown at once; otherwise the "photoGalleryUrl" argument is fetched through a HomeViewModel
 * scoped to this fragment and shown when its photoGallery LiveData fires.
 */
package selsano.view.ui.photogallery.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import selsano.view.data.model.internal.photogallery.PhotoGallery
import selsano.view.ui.common.PageFragment
import selsano.view.ui.root.home.fragment.HomeViewModel

/** Shows the gallery passed, or loads it by its url when only the url is given. */
class PhotoGalleryFragment : PageFragment() {

    private val viewModel: HomeViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val photoGallery = requireArguments().get("photoGallery") as PhotoGallery?
        val url = requireArguments().getString("photoGalleryUrl")
        // With neither argument set, nothing is shown.
        if (photoGallery != null) showGallery(photoGallery)
        else if (url != null) {
            viewModel.photoGallery.observe(viewLifecycleOwner, ::showGallery)
            viewModel.getPhotoGallery(url)
        }
    }

    /**
     * The two nulls leave show's second and third values unset, and a null image list becomes an
     * empty one.
     */
    private fun showGallery(photoGallery: PhotoGallery) =
        show(photoGallery.title, null, null, photoGallery.text, photoGallery.images.orEmpty())
}

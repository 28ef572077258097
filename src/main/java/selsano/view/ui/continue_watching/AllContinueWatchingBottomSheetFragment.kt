/*
 * A bottom sheet for one continue-watching row. Delete and Cancel each call the listener with a
 * type string plus the row's content id and position. Delete then dismisses the sheet. The
 * listener and the row data come through the constructor.
 */
package selsano.view.ui.continue_watching

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import selsano.view.R

/** The row menu: Delete or Cancel, reported to the listener with the row's content id and position. */
class AllContinueWatchingBottomSheetFragment(
    private val contentId: String?,
    private val position: Int,
    private val listener: ItemClickListener
) : BottomSheetDialogFragment() {

    interface ItemClickListener {
        fun onItemClick(type: String, contentId: String?, position: Int?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottomsheet_continue_watching, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tvDelete).setOnClickListener {
            listener.onItemClick("Delete", contentId, position)
            // Allowing state loss lets the sheet close even after the host's state has been saved.
            dismissAllowingStateLoss()
        }
        // Cancel only reports to the listener; the sheet does not dismiss itself here.
        view.findViewById<View>(R.id.tvCancel).setOnClickListener { listener.onItemClick("Cancel", contentId, position) }
    }
}

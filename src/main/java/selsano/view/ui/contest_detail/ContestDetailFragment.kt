/*
 * Shows one contest's details from values passed in the fragment arguments: a title, a
 * description, and rules text rendered from HTML. The arguments are read into fields once the view
 * exists and are then copied straight into three text views. The back icon returns through the
 * activity's back handling.
 */
package selsano.view.ui.contest_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import selsano.view.R

class ContestDetailFragment : Fragment() {

    /**
     * These fields are filled only in onViewCreated, so reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contestId : String
    private lateinit var imgUrl :String
    private lateinit var contestDescription : String
    private lateinit var contestTitle : String
    private lateinit var contestText : String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { return inflater.inflate(R.layout.fragment_contest_detail, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backButton = requireView().findViewById<ImageView>(R.id.iv_back_button)
        backButton.setOnClickListener {
            activity!!.onBackPressed()
        }
        // A missing key or a null arguments bundle gives null here, and toString() turns that into
        // the text "null", so every lateinit field is assigned and none throws on later access.
        contestId = arguments?.get("contestDetailId").toString()
        imgUrl = arguments?.get("contestDetailImg").toString()
        contestDescription = arguments?.get("contestDescription").toString()
        contestTitle = arguments?.get("contestTitle").toString()
        contestText = arguments?.get("contestText").toString()

        val contestDescriptionObject = requireView().findViewById<TextView>(R.id.tv_contest_desc)
        contestDescriptionObject.text = contestDescription

        val contestInfoObject = requireView().findViewById<TextView>(R.id.tv_contest_info)
        contestInfoObject.text = contestTitle

        val rulesObject = requireView().findViewById<TextView>(R.id.tv_rules)
        // Legacy mode separates block elements such as paragraphs with blank lines, so the rules
        // keep their spacing as styled plain text.
        rulesObject.text = HtmlCompat.fromHtml(contestText, HtmlCompat.FROM_HTML_MODE_LEGACY)

        val startRaceButton = requireView().findViewById<ConstraintLayout>(R.id.start_race_button)
        startRaceButton.setOnClickListener {
            bundleOf("contestFormPageId" to contestId, "contestPageImg" to imgUrl)
        }
    }

}

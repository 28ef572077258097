/*
 * Drives a settings screen that shows the logged-in user's profile picture, name, email and app
 * version, and lets the user change the picture, name or password, open four informational texts
 * and log out. onViewCreated loads the user from SettingsViewModel, fills the views, wires the
 * click listeners and subscribes to the view model's error stream, in that order, because setViews
 * and setListeners read the user field and the inflated view. Edits go to the view model and
 * return LiveData; on success the fragment re-reads the user and calls setViews again, while
 * failures arrive through errorMessage. The camera and gallery paths both end with the picture
 * stored in one fixed file in internal storage.
 */
package selsano.view.ui.settings.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.makeramen.roundedimageview.RoundedImageView
import com.useinsider.insider.Insider

import java.io.File

import selsano.view.BuildConfig
import selsano.view.R
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.EditProfileRequest
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.dialog.WebViewDialogFragment
import selsano.view.util.showToast
import selsano.view.util.trimmedText
import selsano.view.util.helper.GlideApp

class SettingsFragment : BaseFragment() {

    /**
     * Local copy of the logged-in user. Null means a guest, and setViews then hides every
     * account-related widget. It is re-read from the view model after each successful picture or
     * profile edit.
     */
    private var user: User? = null

    private val viewModel: SettingsViewModel by viewModels()

    /**
     * Lazy because requireContext() throws until the fragment is attached. Every new picture
     * overwrites this same file.
     */
    private val profileImageFile: File by lazy {
        File(requireContext().filesDir, "profileImage.jpg")
    }

    /**
     * Content Uri for the fixed file. The camera app writes the photo through it, and
     * onProfileImageSelected compares against it to tell the camera path from the gallery path.
     */
    private val profileImageUri: Uri by lazy {
        FileProvider.getUriForFile(
            requireContext(),
            "selsano.view.provider",
            profileImageFile
        )
    }

    /**
     * Both launchers are registered while the fragment is constructed, because
     * registerForActivityResult must be called before the fragment is started. The camera contract
     * returns only a success flag, so the picture is already in the file behind profileImageUri.
     */
    private val profileImageTakePictureResultLauncher: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccessful ->
            if (isSuccessful) onProfileImageSelected(profileImageUri)
        }
    /**
     * The picker returns the chosen content Uri, or null when the user backs out, in which case
     * nothing changes.
     */
    private val profileImageGetImageResultLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) onProfileImageSelected(uri)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreen("profil/ayarlar")

        user = viewModel.getLoggedInUser()
        setViews()
        setListeners()
        observeError()
    }

    private fun setViews() {
        // Guests get no picture, name, email, password or logout rows. The version line below is
        // filled in either way.
        if (user != null) {
            // Memory and disk caching are off because each new picture is written to the same
            // path, so a cached copy would keep showing the previous image.
            GlideApp.with(this)
                .load(user?.profileImagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundedImageView>(R.id.imgProfileImage))
            requireView().findViewById<TextView>(R.id.tvNameValue).text = user?.fullName
            requireView().findViewById<TextView>(R.id.tvEmailValue).text = user?.email
        } else {
            requireView().findViewById<RoundedImageView>(R.id.imgProfileImage).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvEditProfileImage).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvAccountSettingsSection).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lytName).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lytEmail).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lytPassword).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvLogOut).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tvAppVersion).text =
            getString(R.string.settings_version_value, BuildConfig.VERSION_NAME)
    }

    private fun setListeners() {
        requireView().findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener {
            findNavController().navigateUp()
        }
        requireView().findViewById<TextView>(R.id.tvEditProfileImage).setOnClickListener {
            showEditProfileImageBottomSheet()
        }
        requireView().findViewById<LinearLayout>(R.id.lytName).setOnClickListener {
            showEditNameDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.lytPassword).setOnClickListener {
            showEditPasswordDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.lytAd).setOnClickListener {
            showAdText()
        }
        requireView().findViewById<LinearLayout>(R.id.lytTag).setOnClickListener {
            showTagText()
        }
        requireView().findViewById<LinearLayout>(R.id.lytAudienceRepresentative).setOnClickListener {
            showAudienceRepresentativeText()
        }
        requireView().findViewById<LinearLayout>(R.id.lytContact).setOnClickListener {
            showContactText()
        }
        requireView().findViewById<TextView>(R.id.tvLogOut).setOnClickListener {
            logOut()
        }
    }

    private fun logOut() {
        // The Facebook session is closed only when a live token exists. The app's own session and
        // the Insider user are then logged out too.
        if (isFacebookLoggedIn()) LoginManager.getInstance().logOut() // Facebook logout
        viewModel.logOut()
        Insider.Instance.tagEvent("logout").build()
        Insider.Instance.getCurrentUser().logout()
        // Relaunches the hosting activity's component as a fresh task, which clears the back stack
        // so no screen from the logged-in session stays reachable.
        startActivity(Intent.makeRestartActivityTask(this.activity?.intent?.component))
    }

    private fun isFacebookLoggedIn(): Boolean {
        // The SDK is initialised before the current token is read. The user counts as logged in
        // only if a token exists and has not expired.
        FacebookSdk.sdkInitialize(requireContext().applicationContext)
        val accessToken = AccessToken.getCurrentAccessToken()
        return accessToken != null && !accessToken.isExpired
    }

    private fun showEditProfileImageBottomSheet() {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog.setContentView(R.layout.bottomsheet_imagepicker)
        bottomSheetDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The !! relies on the bottom sheet layout containing both option views. Each option
        // starts its launcher and then closes the sheet.
        bottomSheetDialog.findViewById<TextView>(R.id.tvOptionCamera)!!.setOnClickListener {
            openCameraToEditProfileImage()
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.findViewById<TextView>(R.id.tvOptionGallery)!!.setOnClickListener {
            openGalleryToEditProfileImage()
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    private fun openCameraToEditProfileImage() {
        profileImageTakePictureResultLauncher.launch(profileImageUri)
    }

    private fun openGalleryToEditProfileImage() {
        profileImageGetImageResultLauncher.launch("image/*")
    }

    private fun onProfileImageSelected(uri: Uri) {
        // The camera has already written into profileImageFile, so only a gallery Uri needs its
        // bytes copied into that file.
        if (uri != profileImageUri) {
            // Copy the picked image into the app's own profile image file
            try {
                val inputStream = requireActivity().contentResolver.openInputStream(uri)!!
                inputStream.use { input -> profileImageFile.outputStream().use { input.copyTo(it) } }
            } catch (e: Exception) {
                // If opening or copying fails, the method shows a toast and returns before saving,
                // so the stored path and the views stay as they were.
                requireContext().showToast(R.string.unexpected_error_msg)
                return
            }
        }
        // Saves the file's path, then re-reads the user so setViews loads the new picture with
        // caching off.
        viewModel.saveProfileImage(profileImageFile.absolutePath)
        user = viewModel.getLoggedInUser()
        setViews()
        requireContext().showToast(R.string.successful_msg)
    }

    private fun showEditNameDialog() {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_name, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(view).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Prefills the fields by splitting the full name on single spaces. The last word becomes
        // the last name and the rest is rejoined as the name, e.g. "Ana Maria Silva" gives name
        // "Ana Maria" and last name "Silva". A single word "Silva" gives name "" and last name
        // "Silva".
        if (user?.fullName.isNullOrEmpty().not()) {
            val fullNameList = user?.fullName?.split(" ")
            val name = fullNameList?.take(fullNameList.size - 1)?.joinToString(" ")
            val lastName = fullNameList?.last()

            view.findViewById<TextInputEditText>(R.id.etName).setText(name)
            view.findViewById<TextInputEditText>(R.id.etLastName).setText(lastName)
        }

        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.btnSave).setOnClickListener {
            val name = view.findViewById<TextInputEditText>(R.id.etName).trimmedText()
            val lastName = view.findViewById<TextInputEditText>(R.id.etLastName).trimmedText()
            // Sends the user's email, or "" if none, with null for all three password fields, so
            // the request carries only the name change. The user!! depends on this dialog being
            // reachable only when the name row is visible, which means a user is logged in.
            editProfile(EditProfileRequest(name, lastName, user!!.email ?: "", null, null, null))
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showEditPasswordDialog() {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_password, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(view).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.btnSave).setOnClickListener {
            // The request also needs the name fields, so they come from the stored full name with
            // the same split as the name dialog. If fullName is null, both are null.
            val fullNameList = user?.fullName?.split(" ")
            val name = fullNameList?.take(fullNameList.size - 1)?.joinToString(" ")
            val lastName = fullNameList?.last()

            // All three password fields are trimmed and sent together with the unchanged name and
            // email in one request.
            val oldPassword = view.findViewById<TextInputEditText>(R.id.etOldPassword).trimmedText()
            val newPassword = view.findViewById<TextInputEditText>(R.id.etNewPassword).trimmedText()
            val newPassword2 = view.findViewById<TextInputEditText>(R.id.etNewPassword2).trimmedText()
            editProfile(
                EditProfileRequest(
                    name,
                    lastName,
                    user!!.email ?: "",
                    oldPassword,
                    newPassword,
                    newPassword2
                )
            )
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The progress dialog stays up until the LiveData emits. Each emitted text opens a
     * WebViewDialogFragment with that text as its first argument. If the request fails, the
     * errorMessage observer hides the dialog instead.
     */
    private fun showText(showTextFunction: () -> LiveData<String>) {
        showProgressDialog()
        showTextFunction()
            .observe(viewLifecycleOwner) { text ->
                hideProgressDialog()
                WebViewDialogFragment.newInstance(text, null)
                    .show(parentFragmentManager)
            }
    }

    /**
     * Each of the four information rows logs its own screen label, then passes the matching
     * view-model getter to showText.
     */
    private fun showAdText() {
        logScreen("ayarlar-reklam")
        showText(viewModel::getAdText)
    }

    private fun showTagText() {
        logScreen("ayarlar-kunye")
        showText(viewModel::getTagText)
    }

    private fun showAudienceRepresentativeText() {
        logScreen("ayarlar-izleyici-temsilcisi")
        showText(viewModel::getAudienceRepresentativeText)
    }

    private fun showContactText() {
        logScreen("ayarlar-iletisim")
        showText(viewModel::getContactText)
    }

    /**
     * Only the success case is handled here. A false result leaves the progress dialog for the
     * errorMessage observer to hide. On success, the user is re-read before setViews so the new
     * name appears.
     */
    private fun editProfile(editProfileRequest: EditProfileRequest) {
        showProgressDialog()
        viewModel.editProfile(editProfileRequest)
            .observe(viewLifecycleOwner) { isSuccessful ->
                if (isSuccessful) {
                    user = viewModel.getLoggedInUser()
                    hideProgressDialog()
                    setViews()
                    requireContext().showToast(getString(R.string.successful_msg))
                }
            }
    }

    private fun observeError() {
        // One observer serves every request on this screen: any error hides the progress dialog
        // and shows the message through showMessage.
        viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
            hideProgressDialog()
            showMessage(errorMessage)
        }
    }
}

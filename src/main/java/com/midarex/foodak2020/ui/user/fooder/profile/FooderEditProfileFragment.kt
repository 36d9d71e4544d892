/*
 * Edits the signed-in fooder's details and picture. setupViews wires the views, fills the form
 * from UserViewModel's user, and observes two FooderUserViewModel results: a details save, which
 * shows a message and navigates to the profile, and a picture upload, which redraws the picture.
 * The chosen date and gender are kept in fields in the form the backend takes. Name and e-mail are
 * read from their fields when Save is pressed and are validated first. A new picture comes from
 * the camera, the gallery or an avatar, and all three are uploaded through the same call.
 */
package com.midarex.foodak2020.ui.user.fooder.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.PhoneUtils
import com.midarex.foodak2020.utils.glide.load
import com.midarex.foodak2020.viewmodels.FooderUserViewModel
import com.midarex.foodak2020.viewmodels.UserViewModel
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The fooder's own details (name, date of birth, gender, e-mail) and picture, reached from the
 * profile's Edit button. The number and the password are changed on their own screens.
 */
class FooderEditProfileFragment : BaseFragment(R.layout.fragment_fooder_edit_profile, true),
    ChangeProfilePictureDialog.DialogInterface {

    private val fooderUserViewModel: FooderUserViewModel by viewModel()
    private val userViewModel: UserViewModel by viewModel()

    /** Sent as the register form sends them: "yyyy-m-d" and "male" / "female" (empty: none). */
    private var dateFormatBackEnd: String = ""
    private var selectedGender: String = ""
    /**
     * Indexed by spinner position, so it must match R.array.genders in order and length: position
     * 0 sends an empty gender, position 2 sends "female".
     */
    private val genderItems = arrayOf("", "male", "female")

    override fun setupViews(rootView: View) {
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setupWithNavController(findNavController(), appBarConfiguration)

        val spinnerGender = requireView().findViewById<AppCompatSpinner>(R.id.spinnerGender)
        spinnerGender.adapter = ArrayAdapter(
            requireContext(), R.layout.item_spinner_gender, resources.getStringArray(R.array.genders)
        )
        spinnerGender.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // selectedGender changes only here, so the gender that is saved is whatever the
                // spinner last reported as selected.
                selectedGender = genderItems[p2]
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }

        // Filled once from the stored user, so a later save does not overwrite what is typed.
        userViewModel.userLiveData.observe(viewLifecycleOwner) { user ->
            user ?: return@observe
            showUserDetails(user)
            // removeObservers drops every observer this owner holds on userLiveData, not only this
            // one; a null user leaves the observer waiting.
            userViewModel.userLiveData.removeObservers(viewLifecycleOwner)
        }
        // Both results share the one progress view and Save button through showLoading, so either
        // request disables saving while it runs.
        fooderUserViewModel.editProfileLiveData.observe(viewLifecycleOwner) { handleEditState(it.state) }
        fooderUserViewModel.updateImageLiveData.observe(viewLifecycleOwner) { handleImageState(it.state) }

        requireView().findViewById<MaterialButton>(R.id.buttonChangePicture).setOnClickListener {
            ChangeProfilePictureDialog(
                this,
                camera = {
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
                },
                gallery = {
                    startActivityForResult(
                        Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY
                    )
                }
            ).show(childFragmentManager, ChangeProfilePictureDialog::class.java.simpleName)
        }

        val editTextDOB = requireView().findViewById<TextInputEditText>(R.id.editTextDOB)
        // Not focusable, so a tap opens the date picker instead of the keyboard, and the date can
        // only be set through the picker.
        editTextDOB.isFocusable = false
        editTextDOB.setOnClickListener {
            // The picker opens on today's date each time, not on the date already in the field.
            val cal = Calendar.getInstance()
            DatePickerDialog(requireContext(), { _, year, month, dayOfMonth ->
                editTextDOB.setText("$dayOfMonth-${month + 1}-$year")
                dateFormatBackEnd = "$year-${month + 1}-$dayOfMonth"
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
        }

        requireView().findViewById<MaterialButton>(R.id.buttonChangePhoneNumber).setOnClickListener {
            findNavController().navigate(FooderEditProfileFragmentDirections.redirectToUpdateNumberFragment())
        }
        requireView().findViewById<MaterialButton>(R.id.buttonChangePassword).setOnClickListener {
            findNavController().navigate(FooderEditProfileFragmentDirections.redirectToChangePasswordFragment())
        }
        requireView().findViewById<MaterialButton>(R.id.buttonSave).setOnClickListener {
            // && short-circuits, so with a blank name the e-mail is not checked and its error
            // stays as it was until the name passes.
            if (validateName() && validateEmail())
                // Date and gender go as held in the fields, empty when never set; name and e-mail
                // are the trimmed field text.
                fooderUserViewModel.editFooderUser(name, dateFormatBackEnd, selectedGender, email)
        }
    }

    private fun showUserDetails(user: User) {
        requireView().findViewById<TextInputEditText>(R.id.editTextName).setText(user.nickname)
        requireView().findViewById<TextInputEditText>(R.id.editTextEmail).setText(user.email)
        // Kept as the server sent it, so saving without opening the picker resends the same date.
        dateFormatBackEnd = user.dob ?: ""
        // The server's "yyyy-m-d" is shown as the date picker writes it, "d-m-yyyy".
        requireView().findViewById<TextInputEditText>(R.id.editTextDOB)
            .setText(user.dob?.split("-")?.reversed()?.joinToString("-"))
        requireView().findViewById<AppCompatSpinner>(R.id.spinnerGender)
            .setSelection(genderItems.indexOf(user.gender ?: "").coerceAtLeast(0))
        requireView().findViewById<TextView>(R.id.textViewNumber).text =
            user.phoneNumber?.let { PhoneUtils(it).formattedNumber }
        showPicture(user)
    }

    private fun showPicture(user: User) {
        requireView().findViewById<ImageView>(R.id.imageViewUser)
            .load(true, user.image ?: "", placeholder = R.drawable.ic_user_placeholder)
    }

    /** An avatar from the picker goes up as the picture, as a photo does. */
    override fun getAvatar(avatar: Int) {
        // avatar is a drawable resource id, decoded to a bitmap and uploaded through the same call
        // as a camera or gallery picture.
        fooderUserViewModel.updateProfilePicture(BitmapFactory.decodeResource(resources, avatar))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result without data does nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val image: Bitmap? = when (requestCode) {
            // ACTION_IMAGE_CAPTURE with no output uri returns only a small thumbnail bitmap in the
            // "data" extra; anything else there gives null.
            REQUEST_CAMERA -> data.extras?.get("data") as? Bitmap
            // The gallery returns a content uri; use closes the stream after decoding, and a
            // failed decode gives null.
            REQUEST_GALLERY -> data.data?.let { uri ->
                requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }
            else -> null
        }
        // A null bitmap, from an unknown request code or a failed decode, uploads nothing.
        image?.let { fooderUserViewModel.updateProfilePicture(it) }
    }

    private fun handleEditState(state: AsyncState<User>) {
        when (state) {
            // Init hides the progress view and enables Save again.
            AsyncState.Init -> showLoading(false)
            AsyncState.Loading -> showLoading(true)
            is AsyncState.Loaded -> {
                showLoading(false)
                showSuccessMessages(getString(R.string.personal_details_message_update_success))
                // Only the details save navigates away; a picture upload stays on this screen.
                findNavController().navigate(FooderEditProfileFragmentDirections.returnToFooderProfileFragment(null))
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed)
            }
        }
    }

    private fun handleImageState(state: AsyncState<User>) {
        when (state) {
            AsyncState.Init -> showLoading(false)
            AsyncState.Loading -> showLoading(true)
            is AsyncState.Loaded -> {
                showLoading(false)
                // The picture is redrawn from the user the upload returns, not from the stored
                // user.
                showPicture(state.result)
                showSuccessMessages(getString(R.string.edit_profile_message_picture_updated))
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed)
            }
        }
    }

    private fun validateName(): Boolean {
        val blank = name.isBlank()
        // A valid name sets the error to null, so a corrected field loses its earlier message.
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName).error =
            if (blank) getString(R.string.personal_details_error_message_name_missing) else null
        return !blank
    }

    private fun validateEmail(): Boolean {
        val message = when {
            email.isBlank() -> getString(R.string.personal_details_error_message_email_missing)
            // matches() requires the whole trimmed string to fit the pattern, not just part of it.
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() ->
                getString(R.string.personal_details_error_message_email_not_valid)
            else -> null
        }
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutEmail).error = message
        // A null message means the e-mail is valid; the same value has just set or cleared the
        // field's error.
        return message == null
    }

    /**
     * Read fresh from the field on each access and trimmed, so validation and the save see the
     * same text.
     */
    private val name: String
        get() = requireView().findViewById<TextInputEditText>(R.id.editTextName).text.toString().trim()

    private val email: String
        get() = requireView().findViewById<TextInputEditText>(R.id.editTextEmail).text.toString().trim()

    private fun showLoading(shouldShow: Boolean) {
        requireView().findViewById<LottieAnimationView>(R.id.progressBar).visibility =
            if (shouldShow) View.VISIBLE else View.GONE
        // Save stays disabled while a request runs, so a second tap cannot send another save.
        requireView().findViewById<MaterialButton>(R.id.buttonSave).isEnabled = !shouldShow
    }

    companion object {
        /**
         * Tell the camera result from the gallery result in onActivityResult; any other code is
         * ignored there.
         */
        private const val REQUEST_CAMERA = 31
        private const val REQUEST_GALLERY = 32
    }
}

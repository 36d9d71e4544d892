/*
 * Turns the login, sign-up and profile screens' input into repository calls and reports each step
 * through LiveData. Every network method follows one path: post Loading, then call the repository
 * with a lambda that receives the failure and the arguments the call needs. It stops when the
 * repository gives back null, or when the response has no body. Otherwise it stores what came back
 * and posts the result. One-shot results go through SingleLiveEvent, while field checks use plain
 * MutableLiveData, so a rebuilt form still sees its last errors.
 */
package com.midarex.foodak2020.viewmodels

import android.app.Activity
import android.graphics.Bitmap
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.user.LoginUserRequestBody
import com.midarex.foodak2020.models.user.SocialLoginRequestBody
import com.midarex.foodak2020.models.user.SocialMediaType
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.models.user.UserRequestBody
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.SingleLiveEvent
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Log in (phone number and password, Facebook, Google), fooder registration and the fooder's
 * profile edits. Each logged-in or registered user is saved as BaseViewModel.saveUserResponse
 * does; failures go through the *Failure helpers of this package, which carry the retry.
 */
class FooderUserViewModel(private val repository: Repository) : BaseViewModel(repository) {

    /**
     * Per SingleLiveEvent, only the first observer to see a new value receives it, and a later
     * subscriber gets no replay.
     */
    val loginLiveData = SingleLiveEvent<LoginActionState>()
    val socialLoginLiveData = SingleLiveEvent<SocialLoginActionState>()
    val registerLiveData = SingleLiveEvent<RegisterActionState>()
    val editProfileLiveData = SingleLiveEvent<EditProfileActionState>()
    val updateImageLiveData = SingleLiveEvent<UpdateImageActionState>()

    /**
     * Kept private and exposed read-only below, so only this class posts validation results.
     */
    private val nameField = MutableLiveData<VerifyFieldsActionState>()
    private val numberField = MutableLiveData<VerifyFieldsActionState>()
    private val emailField = MutableLiveData<VerifyFieldsActionState>()
    private val passwordField = MutableLiveData<VerifyFieldsActionState>()

    val nameFieldLiveData: LiveData<VerifyFieldsActionState> get() = nameField
    val numberFieldLiveData: LiveData<VerifyFieldsActionState> get() = numberField
    val emailFieldLiveData: LiveData<VerifyFieldsActionState> get() = emailField
    val passwordFieldLiveData: LiveData<VerifyFieldsActionState> get() = passwordField

    /**
     * The fragment hands every activity result to it; LoginManager answers through the callback
     * that setupFacebookLoginCallback registers on it.
     */
    val facebookCallbackManager: CallbackManager = CallbackManager.Factory.create()

    fun loginCustomer(fullNumber: String, password: String) {
        viewModelScope.launch(Dispatchers.Main) {
            // postValue hands the value to the main loop. If a second post happens before that
            // loop pass, observers see only the later value.
            loginLiveData.postValue(LoginActionState(AsyncState.Loading))

            // The trailing lambda gives the failure to loginCustomerFailure together with the
            // number and password, so the same login can be repeated. A null result ends the
            // coroutine here.
            val response = repository.loginCustomer(LoginUserRequestBody(fullNumber, password)) {
                loginCustomerFailure(this@FooderUserViewModel, it, fullNumber, password)
            } ?: return@launch

            // A body without a customer is dropped: nothing is saved and no Loaded state is
            // posted.
            val user = response.body?.customer ?: return@launch
            // The response is saved before Loaded is posted.
            saveUserResponse(response)
            loginLiveData.postValue(LoginActionState(AsyncState.Loaded(user)))
        }
    }

    /**
     * Must run before a Facebook login starts; otherwise the results fed to
     * facebookCallbackManager reach no callback.
     */
    fun setupFacebookLoginCallback() {
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    socialLoginLiveData.postValue(SocialLoginActionState.SocialLoggingIn)
                    // The Facebook user id and access token go to the server as the social account
                    // id and token.
                    socialLoginCustomer(
                        result.accessToken.userId,
                        result.accessToken.token,
                        SocialMediaType.FACEBOOK
                    )
                }

                override fun onCancel() {
                    socialLoginLiveData.postValue(SocialLoginActionState.LoginCancelled)
                }

                override fun onError(error: FacebookException) {
                    socialLoginLiveData.postValue(SocialLoginActionState.FacebookLoginFailed)
                }
            })
    }

    /**
     * A result other than RESULT_OK is the user backing out of the Google sign-in screen.
     */
    fun loginGoogle(task: Task<GoogleSignInAccount>, resultCode: Int) {
        if (resultCode != Activity.RESULT_OK) {
            socialLoginLiveData.postValue(SocialLoginActionState.LoginCancelled)
            return
        }
        // getResult throws ApiException when sign-in failed. Turning that into null routes it to
        // the missing-id case below, which posts GoogleLoginFailed.
        val account = try {
            task.getResult(ApiException::class.java)
        } catch (e: ApiException) {
            null
        }
        val accountId = account?.id
        val idToken = account?.idToken
        // Both the account id and the ID token are needed; if either is missing, the login counts
        // as failed.
        if (accountId == null || idToken == null) {
            socialLoginLiveData.postValue(SocialLoginActionState.GoogleLoginFailed)
            return
        }
        socialLoginLiveData.postValue(SocialLoginActionState.SocialLoggingIn)
        socialLoginCustomer(accountId, idToken, SocialMediaType.GOOGLE)
    }

    /**
     * The server answers a social account it knows with its access token; an account with no
     * customer yet comes back without one, and its details go on to the register form.
     */
    fun socialLoginCustomer(socialAccountId: String, accessToken: String, type: SocialMediaType) {
        viewModelScope.launch(Dispatchers.Main) {
            socialLoginLiveData.postValue(SocialLoginActionState.Loading)

            val response = repository.socialLoginCustomer(
                SocialLoginRequestBody(socialAccountId, accessToken, type)
            ) {
                // The failure helper receives all three inputs, so the same social login can be
                // sent again.
                socialLoginCustomerFailure(this@FooderUserViewModel, it, socialAccountId, accessToken, type)
            } ?: return@launch

            val body = response.body ?: return@launch
            // No jwt means the account has no customer yet. The nickname, email and picture the
            // server returned prefill the register form, and nothing is saved.
            if (body.jwt == null) {
                socialLoginLiveData.postValue(
                    SocialLoginActionState.RedirectToRegister(
                        UserRequestBody(
                            nickName = body.customer?.nickname,
                            email = body.customer?.email,
                            socialAccountId = socialAccountId,
                            socialMediaType = type,
                            socialMediaProfilePic = body.customer?.image
                        )
                    )
                )
            } else {
                saveUserResponse(response)
                socialLoginLiveData.postValue(SocialLoginActionState.LoggedIn)
            }
        }
    }

    /**
     * Every field's state is posted, so all errors show at once; the form is sent only when all
     * are valid. Date of birth and gender may stay empty. A social sign-up has no password.
     */
    fun validateRegistrationFields(
        name: String,
        date: String,
        gender: String,
        number: String,
        countryNameCode: String,
        fullNumber: String,
        nationality: String,
        email: String,
        password: String,
        isSocialRegister: Boolean,
        userBody: UserRequestBody?
    ) {
        // For example, a blank name gives EmptyField, and "Sam" gives ValidField.
        val nameState = if (name.isBlank()) VerifyFieldsActionState.EmptyField else VerifyFieldsActionState.ValidField
        val numberState = when {
            number.isBlank() -> VerifyFieldsActionState.EmptyField
            // The number is parsed with countryNameCode as the default region. Both a parse
            // failure and a number that is not valid for its region give InvalidField.
            !isValidNumber(number, countryNameCode) -> VerifyFieldsActionState.InvalidField
            else -> VerifyFieldsActionState.ValidField
        }
        val emailState = when {
            email.isBlank() -> VerifyFieldsActionState.EmptyField
            // matches() needs the whole string to fit EMAIL_ADDRESS, so an address with a trailing
            // space is InvalidField.
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> VerifyFieldsActionState.InvalidField
            else -> VerifyFieldsActionState.ValidField
        }
        // For a social sign-up the password is ValidField even when blank.
        val passwordState = if (!isSocialRegister && password.isBlank()) VerifyFieldsActionState.EmptyField
        else VerifyFieldsActionState.ValidField

        // These are set through value, which is synchronous, so this method has to be called on
        // the main thread.
        nameField.value = nameState
        numberField.value = numberState
        emailField.value = emailState
        passwordField.value = passwordState

        // If the name is valid but the email is invalid, all four states are still posted, and
        // registerFooderUser is not called.
        if (listOf(nameState, numberState, emailState, passwordState).all { it == VerifyFieldsActionState.ValidField }) {
            // A blank date or gender goes out as null, and the phone sent is fullNumber rather
            // than the number that was validated. The social id and picture come from userBody
            // whenever it is given. The type is EMAIL unless isSocialRegister is true.
            registerFooderUser(
                UserRequestBody(
                    nickName = name,
                    dob = date.ifBlank { null },
                    gender = gender.ifBlank { null },
                    phoneNumber = fullNumber,
                    nationality = nationality,
                    email = email,
                    password = if (isSocialRegister) null else password,
                    socialAccountId = userBody?.socialAccountId,
                    socialMediaType = if (isSocialRegister) userBody?.socialMediaType else SocialMediaType.EMAIL,
                    socialMediaProfilePic = userBody?.socialMediaProfilePic
                )
            )
        }
    }

    /**
     * A number that parses but fails isValidNumber also returns false.
     */
    private fun isValidNumber(number: String, countryNameCode: String): Boolean {
        val phoneUtil = PhoneNumberUtil.getInstance()
        return try {
            phoneUtil.isValidNumber(phoneUtil.parse(number, countryNameCode))
        } catch (e: NumberParseException) {
            false
        }
    }

    /**
     * A customer the server has not activated yet must verify the number by OTP first; that
     * screen saves the user. An active one is saved here.
     */
    fun registerFooderUser(body: UserRequestBody) {
        viewModelScope.launch(Dispatchers.Main) {
            registerLiveData.postValue(RegisterActionState(AsyncState.Loading))

            val response = repository.registerFooderCustomer(body) {
                registerFooderUserFailure(this@FooderUserViewModel, it, body)
            } ?: return@launch

            val user = response.body?.customer ?: return@launch
            // Loaded is posted in both cases; mustVerifyOTP tells the screen whether to go to OTP
            // verification first.
            val mustVerifyOTP = !user.active
            if (!mustVerifyOTP) saveUserResponse(response)
            registerLiveData.postValue(RegisterActionState(AsyncState.Loaded(user), mustVerifyOTP))
        }
    }

    fun editFooderUser(name: String, dob: String, gender: String, email: String) {
        viewModelScope.launch(Dispatchers.Main) {
            editProfileLiveData.postValue(EditProfileActionState(AsyncState.Loading))

            // All four keys are sent every time, with the values as given, including empty
            // strings.
            val requestMap: HashMap<String, String?> = hashMapOf(
                "user_nickname" to name,
                "dob" to dob,
                "gender" to gender,
                "email" to email
            )
            val response = repository.updateUser(requestMap) {
                editFooderUserFailure(this@FooderUserViewModel, it, name, dob, gender, email)
            } ?: return@launch

            val user = response.body ?: return@launch
            // The profile event gets empty strings where the returned nickname or phone number is
            // null.
            eventLogger.updateProfile(user.nickname ?: "", user.phoneNumber ?: "")
            // Only the returned user is stored here, through saveUserToDb, not the whole response
            // as in login.
            repository.saveUserToDb(user)
            editProfileLiveData.postValue(EditProfileActionState(AsyncState.Loaded(user)))
        }
    }

    /**
     * The picture goes up as a JPEG in the multipart field "image".
     */
    fun updateProfilePicture(image: Bitmap) {
        viewModelScope.launch(Dispatchers.Main) {
            updateImageLiveData.postValue(UpdateImageActionState(AsyncState.Loading))

            // The JPEG is written at quality 90 into memory, and the whole image is held as one
            // byte array before upload.
            val bytes = ByteArrayOutputStream().also {
                image.compress(Bitmap.CompressFormat.JPEG, 90, it)
            }.toByteArray()
            val part = MultipartBody.Part.createFormData(
                "image", "profile_picture.jpg", bytes.toRequestBody("image/jpeg".toMediaType())
            )
            val response = repository.updateProfilePicture(part) {
                // The failure helper gets the original Bitmap, so another attempt compresses it
                // again.
                updateProfilePictureFailure(this@FooderUserViewModel, it, image)
            } ?: return@launch

            val user = response.body ?: return@launch
            repository.saveUserToDb(user)
            updateImageLiveData.postValue(UpdateImageActionState(AsyncState.Loaded(user)))
        }
    }

    /**
     * Each action state wraps an AsyncState of the user, and starts at Init.
     */
    data class LoginActionState(val state: AsyncState<User> = AsyncState.Init)

    /**
     * mustVerifyOTP is true only for a customer the server returned as not active.
     */
    data class RegisterActionState(
        val state: AsyncState<User> = AsyncState.Init,
        val mustVerifyOTP: Boolean = false
    )

    data class EditProfileActionState(val state: AsyncState<User> = AsyncState.Init)

    data class UpdateImageActionState(val state: AsyncState<User> = AsyncState.Init)

    /**
     * Empty is checked before Invalid, so a blank field never shows as invalid.
     */
    sealed class VerifyFieldsActionState {
        object EmptyField : VerifyFieldsActionState()
        object InvalidField : VerifyFieldsActionState()
        object ValidField : VerifyFieldsActionState()
    }

    sealed class SocialLoginActionState {
        object Init : SocialLoginActionState()
        object Loading : SocialLoginActionState()
        object SocialLoggingIn : SocialLoginActionState()
        object LoggedIn : SocialLoginActionState()
        object LoginCancelled : SocialLoginActionState()
        object FacebookLoginFailed : SocialLoginActionState()
        object GoogleLoginFailed : SocialLoginActionState()
        /**
         * LoginFailed carries the error and an optional action for the screen to run.
         * RedirectToRegister carries the prefilled register body.
         */
        data class LoginFailed(val failed: Throwable, val action: (() -> Unit)? = null) :
            SocialLoginActionState()
        data class RedirectToRegister(val body: UserRequestBody) : SocialLoginActionState()
    }
}

/*
 * Offers the fooder sign-in choices: phone login, registration, Facebook, Google and continuing as
 * a guest. Clicks start flows in FooderUserViewModel or GuestUserViewModel. Facebook and Google
 * results come back through onActivityResult and are handed to the view model. The two state
 * streams observed in onCreate are turned into a loading dialog, toasts, error handling,
 * navigation or a call to the activity's onLoginSuccess. One ProgressDialog field is shared by
 * both streams.
 */
package com.midarex.foodak2020.ui.user.fooder.authenticate

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import com.midarex.foodak2020.viewmodels.FooderUserViewModel
import com.midarex.foodak2020.viewmodels.GuestUserViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SocialLoginFooderFragment :
    BaseFragment(R.layout.fragment_fooder_social_login, true) {

    /**
     * Resolved lazily, on first access in onCreate.
     */
    private val fooderUserViewModel: FooderUserViewModel by lazy {
        getViewModel<FooderUserViewModel>()
    }

    private val guestUserViewModel: GuestUserViewModel by lazy {
        getViewModel<GuestUserViewModel>()
    }

    private var loadingDialog: ProgressDialog? = null

    companion object{
        /**
         * onActivityResult matches this code to tell the Google sign-in result apart from other
         * results, such as Facebook's.
         */
        private const val RC_SIGN_IN = 4
    }
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    override val fragmentThemeRes: Int?
        get() = R.style.DarkTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing with the fragment as owner in onCreate registers the observer once per
        // fragment instance, not once per recreated view.
        fooderUserViewModel.socialLoginLiveData.observe(this){
            handleSocialLoginState(it)
        }
        // setUpGuestLiveData is called once here, and only the state of each emission is used.
        guestUserViewModel.setUpGuestLiveData().observe(this){
            handleActionState(it.state)
        }
    }

    override fun setupViews(rootView: View) {

        requireView().findViewById<MaterialButton>(R.id.buttonLoginWithPhoneNumber).setOnClickListener{
            findNavController()
                .navigate(
                    SocialLoginFooderFragmentDirections.redirectToLoginFragment()
                )
        }

        requireView().findViewById<MaterialButton>(R.id.buttonRegister).setOnClickListener{
            findNavController()
                .navigate(
                    SocialLoginFooderFragmentDirections.redirectToRegisterFooderFragment()
                )
        }

        requireView().findViewById<MaterialButton>(R.id.buttonFacebookLogin).setOnClickListener {
            // The Facebook callback is registered before logInWithReadPermissions, so the result
            // forwarded in onActivityResult has a receiver.
            fooderUserViewModel.setupFacebookLoginCallback()
            LoginManager.getInstance().logInWithReadPermissions(
                this, listOf("public_profile", "email"))
        }

        requireView().findViewById<MaterialButton>(R.id.buttonGoogleLogin).setOnClickListener{
            // If an account is already signed in, it is signed out first, and the sign-in intent
            // starts only after sign-out completes, so the flow does not begin from the cached
            // account.
            val account = GoogleSignIn.getLastSignedInAccount(requireActivity())
            if (account != null){
                mGoogleSignInClient.signOut().addOnCompleteListener {
                    val signInIntent = mGoogleSignInClient.signInIntent
                    startActivityForResult(signInIntent, RC_SIGN_IN)
                }
            } else {
                val signInIntent = mGoogleSignInClient.signInIntent
                startActivityForResult(signInIntent, RC_SIGN_IN)
            }
        }

        // This assigns the lateinit client. The listeners above read it only when clicked, so
        // running it after them works, but removing it would make the first Google click throw
        // UninitializedPropertyAccessException.
        setupGoogleClient()
        setUpContinueAsGuestViewsText()

    }

    private fun setUpContinueAsGuestViewsText(){
        requireView().findViewById<MaterialButton>(R.id.buttonContinueAsGuest)
            .setOnClickListener{
                guestUserViewModel.setUpUser()
            }
    }

    private fun setupGoogleClient(){
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.server_client_id))
            .requestEmail()
            .build()

        // The options request an ID token for the server client ID plus the email, and the account
        // carrying them reaches the view model through the task built in onActivityResult.
        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook callback manager, whatever its request code. Only
        // RC_SIGN_IN results are additionally handed to the Google path.
        fooderUserViewModel.facebookCallbackManager.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            // The task is built from whatever data arrived, including none, and the view model
            // receives it together with resultCode to decide the outcome.
            fooderUserViewModel.loginGoogle(task, resultCode)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Guest sign-in success calls onLoginSuccess(false), whereas social login success passes true.
     */
    private fun handleActionState(state: AsyncState<User>){
        when (state){
            is AsyncState.Init -> {
                showLoading(false)
            }
            is AsyncState.Loading -> {
                showLoading(true)
            }
            is AsyncState.Loaded -> {
                showLoading(false)
                (activity as? FooderUserActivity)?.onLoginSuccess(false)
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed)
            }
        }

    }

    private fun handleSocialLoginState(state: FooderUserViewModel.SocialLoginActionState) {
        when (state) {
            is FooderUserViewModel.SocialLoginActionState.Init -> {
                showLoading(false)
            }
            is FooderUserViewModel.SocialLoginActionState.SocialLoggingIn,
            FooderUserViewModel.SocialLoginActionState.Loading -> {
                showLoading(true)
            }
            is FooderUserViewModel.SocialLoginActionState.LoggedIn -> {
                showLoading(false)
                (activity as? FooderUserActivity)?.onLoginSuccess(true)
            }
            is FooderUserViewModel.SocialLoginActionState.LoginCancelled -> {
                showLoading(false)
                Toast.makeText(requireContext(), R.string.operation_was_cancelled, Toast.LENGTH_SHORT)
                    .show()
            }
            is FooderUserViewModel.SocialLoginActionState.FacebookLoginFailed,
            is FooderUserViewModel.SocialLoginActionState.GoogleLoginFailed -> {
                showLoading(false)
                Toast.makeText(requireContext(), R.string.general_error_unknown, Toast.LENGTH_SHORT)
                    .show()
            }
            is FooderUserViewModel.SocialLoginActionState.LoginFailed-> {
                showLoading(false)
                handleError(state.failed)
            }
            is FooderUserViewModel.SocialLoginActionState.RedirectToRegister -> {
                showLoading(false)
                // Registration opens with true and the request body supplied by the view model,
                // which RegisterFooderFragmentArgs reads as its social-register flag and body.
                findNavController().navigate(
                    SocialLoginFooderFragmentDirections.
                    redirectToRegisterFooderFragment( true, state.body)
                )
            }



        }
    }

    /**
     * The first true constructs and shows the dialog; later true calls show that same instance, and
     * false dismisses it but keeps it for reuse.
     */
    private fun showLoading(shouldShow: Boolean) {
        if (shouldShow && loadingDialog == null) {
            loadingDialog = ProgressDialog(requireContext())
        } else if (shouldShow) {
            loadingDialog?.show()
        } else {
            // Before any dialog has been created, the safe call makes this a no-op.
            loadingDialog?.dismiss()
        }
    }

}

/*
 * Runs the account flows end to end: each test builds real activities under Robolectric against
 * the local server that ServerRule runs, acts on the screens by filling fields and clicking, then
 * checks both the server's in-memory state (customers, tokens, one-time codes, request log) and
 * what the app saved in its database. Progress through each flow is read from the
 * NavHostFragment's current destination, and screens the app opens are taken from Robolectric's
 * record of started intents and built with start. Replies arrive off the main thread, so every
 * wait goes through waitUntil. The Google and Facebook test results are cleared after each test.
 */
package com.midarex.foodak2020.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.textfield.TextInputLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ServerRule
import com.midarex.foodak2020.deviceLocation
import com.midarex.foodak2020.idle
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.nextStarted
import com.midarex.foodak2020.repository
import com.midarex.foodak2020.server.Customer
import com.midarex.foodak2020.server.WRONG_CODE
import com.midarex.foodak2020.server.WRONG_LOGIN
import com.midarex.foodak2020.server.WRONG_OLD_PASSWORD
import com.midarex.foodak2020.server.account
import com.midarex.foodak2020.server.passwordHash
import com.midarex.foodak2020.landing
import com.midarex.foodak2020.shown
import com.midarex.foodak2020.signIn
import com.midarex.foodak2020.texts
import com.midarex.foodak2020.start
import com.midarex.foodak2020.ui.address.AddressesActivity
import com.midarex.foodak2020.ui.home.HomeActivity
import com.midarex.foodak2020.ui.location.SetLocationActivity
import com.midarex.foodak2020.ui.splash.SplashActivity
import com.midarex.foodak2020.ui.user.fooder.FooderUserActivity
import com.midarex.foodak2020.ui.user.fooder.profile.FooderProfileActivity
import com.midarex.foodak2020.ui.user.guest.GuestUserActivity
import com.midarex.foodak2020.utils.PreferencesHelper
import com.midarex.foodak2020.utils.ResourceProvider
import com.midarex.foodak2020.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Log in, register, one-time codes, passwords, profiles, log out and language. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * The rule starts a new server before each test and shuts it down after, so customers, tokens
     * and codes never carry from one test to the next.
     */
    @get:Rule
    val server = ServerRule()

    @After
    fun forgetSocialAccounts() {
        // Both test results are global, so a social account set by one test would still be there
        // for the next.
        GoogleSignIn.setTestAccount(null)
        LoginManager.setTestResult(null)
    }

    /** The log-in screen, as the splash opens it for someone not logged in. */
    private fun logInScreen(): FooderUserActivity {
        // Sets up the device as for a returning user: location allowed with a fix, and the
        // first-time flag off.
        deviceLocation()
        PreferencesHelper(RuntimeEnvironment.getApplication()).setFirstTime(false)
        // The splash is only built, never kept; the log-in screen is the activity it goes on to
        // start.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return start(nextScreen())
    }

    private fun nextScreen(): Intent {
        var next: Intent? = null
        // Polls for up to 15 s; nextStarted removes the intent it returns, so each call gives the
        // next activity started.
        waitUntil(15_000) { nextStarted()?.also { next = it } != null }
        return next!!
    }

    /**
     * Null until the nav graph has a destination to show.
     */
    private fun FragmentActivity.at(): Int? =
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.currentDestination?.id

    /**
     * Fields are looked up in the fragment showing now, not in one kept on the back stack that may
     * have views with the same ids.
     */
    private fun FragmentActivity.screenView(): View? =
        supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment?.view

    /** Waits until the screen shows the destination, then fills the fields and taps the button. */
    private fun FragmentActivity.fill(destination: Int, vararg fields: Pair<Int, String>, tap: Int) {
        // Waits for the button as well as the destination, since the destination can be current
        // before its fragment's view has been created.
        waitUntil { at() == destination && screenView()?.findViewById<View>(tap) != null }
        val view = screenView()!!
        // Only the fields named are set; any others keep what they hold, so later calls can change
        // one field at a time.
        fields.forEach { (id, text) -> view.findViewById<EditText>(id).setText(text) }
        view.findViewById<View>(tap).performClick()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /**
     * The password is stored hashed with the server's passwordHash, so logging in with the plain
     * text matches.
     */
    private fun fooder(phone: String = "+97455123456", password: String = "secret1") = Customer(
        server.state.nextId(), nickname = "Sara", phoneNumber = phone, password = passwordHash(password),
        guest = false, active = true, fooder = true
    ).also { server.state.customers += it }

    /** The code the server last sent to the number (what the SMS carries), once it is sent. */
    private fun code(number: String): String {
        // The code exists only once the app's send request has reached the server, so it is waited
        // for.
        waitUntil { server.state.account.otpCodes[number] != null }
        return server.state.account.otpCodes[number]!!
    }

    /**
     * Null when nobody is logged in on the device.
     */
    private fun user(): User? = runBlocking { repository.getUserFromDb() }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Takes the next started intent and compares class names only.
     */
    private fun assertStarted(activity: Class<*>) = assertEquals(activity.name, nextScreen().component!!.className)

    @Test
    fun continueAsGuest() {
        logInScreen().findViewById<View>(R.id.buttonContinueAsGuest).performClick()

        assertStarted(SetLocationActivity::class.java)
        assertTrue(user()!!.guest)
        // Exactly one guest was created on the server by this tap.
        assertEquals(1, server.state.customers.count { it.guest })
    }

    @Test
    fun logInWithNumberAndPassword() {
        val sara = fooder()
        val screen = logInScreen()
        screen.findViewById<View>(R.id.buttonLoginWithPhoneNumber).performClick()
        // The number is typed without the +974 that sara's stored number has, yet the saved user
        // below is sara.
        screen.fill(R.id.loginFooderFragment, R.id.editTextNumber to "55123456", R.id.editTextPassword to "secret1",
            tap = R.id.buttonLogin)

        assertStarted(SetLocationActivity::class.java)
        assertEquals(sara.id, user()!!.id)
    }

    @Test
    fun logInFormShowsWhatIsWrong() {
        fooder()
        val screen = logInScreen()
        screen.findViewById<View>(R.id.buttonLoginWithPhoneNumber).performClick()

        // Empty number first, then a three-digit one, then a valid number with a blank password:
        // each shows its own error.
        screen.fill(R.id.loginFooderFragment, R.id.editTextNumber to "", tap = R.id.buttonLogin)
        assertEquals(screen.getString(R.string.personal_details_error_message_number_missing), screen.text(R.id.textViewError))
        screen.fill(R.id.loginFooderFragment, R.id.editTextNumber to "123", tap = R.id.buttonLogin)
        assertEquals(screen.getString(R.string.personal_details_error_message_number_invalid), screen.text(R.id.textViewError))
        // A password of one space counts as missing.
        screen.fill(R.id.loginFooderFragment, R.id.editTextNumber to "55123456", R.id.editTextPassword to " ",
            tap = R.id.buttonLogin)
        assertEquals(screen.getString(R.string.password_field_msg_err_missing), screen.error(R.id.textInputLayoutPassword))

        // Only the password changes; the number from the line before stays, so the server answers
        // with its WRONG_LOGIN text and nothing is saved.
        screen.fill(R.id.loginFooderFragment, R.id.editTextPassword to "wrong", tap = R.id.buttonLogin)
        waitUntil { toast() == WRONG_LOGIN }
        assertNull(user())
    }

    @Test
    fun logInWithAKnownGoogleAccount() {
        val sara = fooder().apply { socialAccountId = "g-7"; socialMediaType = "google" }
        // The test account's id g-7 matches the socialAccountId given to sara just above.
        GoogleSignIn.setTestAccount(GoogleSignInAccount("g-7", "google-id-token", "sara@example.com", "Sara"))
        val screen = logInScreen()
        screen.findViewById<View>(R.id.buttonGoogleLogin).performClick()
        // The Google sign-in screen is started for a result; its answer is fed back as RESULT_OK,
        // and the test account set above is the account chosen.
        val signIn = shadowOf(screen).nextStartedActivityForResult
        // Starting for a result also records the intent in the plain started queue, so it is taken
        // off here and nextScreen below sees the activity started after it.
        nextStarted()
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())

        assertStarted(SetLocationActivity::class.java)
        assertEquals(sara.id, user()!!.id)
    }

    @Test
    fun registerAsAFooderAndVerifyTheNumber() {
        val screen = logInScreen()
        screen.findViewById<View>(R.id.buttonRegister).performClick()
        screen.fill(R.id.registerFooderFragment, R.id.editTextName to "Omar", R.id.editTextNumber to "55667788",
            R.id.editTextEmail to "omar@example.com", R.id.editTextPassword to "secret2", tap = R.id.buttonRegister)
        // The code is read from server state under the number with the country code added to what
        // was typed.
        screen.fill(R.id.verifyOTPFragment, R.id.pinEntryEditTextPin to code("+97455667788"),
            tap = R.id.buttonVerify)

        assertStarted(SetLocationActivity::class.java)
        // single fails unless exactly one customer is named Omar.
        val omar = server.state.customers.single { it.nickname == "Omar" }
        assertTrue(omar.active && omar.fooder && omar.phoneNumber == "+97455667788")
        assertEquals(omar.id, user()!!.id)
    }

    @Test
    fun unknownFacebookAccountFinishesSigningUpOnTheRegisterForm() {
        // The server knows Facebook id fb-3 by this profile but has no customer for it yet.
        server.state.account.socialProfiles["fb-3"] = mapOf("name" to "Lina", "email" to "lina@example.com")
        LoginManager.setTestResult(LoginResult(
            AccessToken("fb-token", "app", "fb-3", listOf(), listOf(), listOf(), null, null, null, null),
            setOf(), setOf()))
        val screen = logInScreen()
        screen.findViewById<View>(R.id.buttonFacebookLogin).performClick()

        // The register form comes up filled with the Facebook profile's name and email, and asks
        // for no password.
        waitUntil { screen.at() == R.id.registerFooderFragment && screen.text(R.id.editTextName) == "Lina" }
        assertEquals("lina@example.com", screen.text(R.id.editTextEmail))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.textInputLayoutPassword).visibility)
        // Only the number is typed; the customer then created carries the Facebook id.
        screen.fill(R.id.registerFooderFragment, R.id.editTextNumber to "55990011", tap = R.id.buttonRegister)
        waitUntil { screen.at() == R.id.verifyOTPFragment }
        assertEquals("fb-3", server.state.customers.single { it.nickname == "Lina" }.socialAccountId)
    }

    @Test
    fun registerFormChecksEveryField() {
        val screen = logInScreen()
        screen.findViewById<View>(R.id.buttonRegister).performClick()
        // Name and password left empty, a two-digit number and an email with nothing after the @:
        // all four errors show at once.
        screen.fill(R.id.registerFooderFragment, R.id.editTextNumber to "12", R.id.editTextEmail to "omar@", tap = R.id.buttonRegister)

        assertEquals(screen.getString(R.string.personal_details_error_message_name_missing), screen.error(R.id.textInputLayoutName))
        assertEquals(screen.getString(R.string.personal_details_error_message_number_invalid), screen.error(R.id.textInputLayoutNumber))
        assertEquals(screen.getString(R.string.personal_details_error_message_email_not_valid), screen.error(R.id.textInputLayoutEmail))
        assertEquals(screen.getString(R.string.personal_details_error_message_password_missing), screen.error(R.id.textInputLayoutPassword))
        // The request log has no register call, so an invalid form is never sent.
        assertTrue(server.state.requests.none { it.contains("register") })
    }

    /** A guest adding an address completes the profile; the code is checked and can be sent again. */
    @Test
    fun guestCompletesTheProfileWithACode() {
        // signIn registers the customer as a non-guest, so it is turned into a guest on the server
        // afterwards, and the device's saved user is replaced by a guest record.
        val guest = server.signIn(fooder = false).apply { this.guest = true; nickname = null; phoneNumber = null }
        runBlocking { repository.saveUserToDb(User(guest.id, guest = true)) }
        val addresses = start<AddressesActivity>(Intent(RuntimeEnvironment.getApplication(), AddressesActivity::class.java))
        idle()
        shadowOf(addresses).clickMenuItem(R.id.action_add)
        val request = shadowOf(addresses).nextStartedActivityForResult
        // Pins 21 as the request code the addresses screen uses for this step.
        assertEquals(21, request.requestCode)

        val screen = start<GuestUserActivity>(request.intent)
        // The screen was built directly, not started by addresses, so its calling activity is set
        // by hand.
        shadowOf(screen).setCallingActivity(ComponentName(addresses, AddressesActivity::class.java))
        screen.fill(R.id.registerGuestFragment, R.id.editTextName to "Huda", R.id.editTextNumber to "55443322", tap = R.id.buttonNext)
        // Picks a code that differs from the one sent: 1111 if the server sent 0000, 0000
        // otherwise.
        val wrong = if (code("+97455443322") == "0000") "1111" else "0000"
        screen.fill(R.id.verifyOTPFragment, R.id.pinEntryEditTextPin to wrong, tap = R.id.buttonVerify)
        waitUntil { toast() == WRONG_CODE }
        // A wrong code keeps the verify screen, and its title shows once, so no second verify
        // screen was pushed.
        assertEquals(1, screen.shown().count { it == screen.getString(R.string.verify_number_title) })

        // With the old code gone, code() below waits for the resent one instead of returning the
        // first.
        server.state.account.otpCodes.clear()
        screen.findViewById<View>(R.id.buttonOTPResend).performClick()
        // The countdown shows once the resend has gone through.
        waitUntil { screen.findViewById<View>(R.id.textViewCountDown).visibility == View.VISIBLE }
        assertTrue(server.state.requests.contains("POST api/v1/customers/resend-otp"))
        screen.fill(R.id.verifyOTPFragment, R.id.pinEntryEditTextPin to code("+97455443322"),
            tap = R.id.buttonVerify)

        waitUntil { screen.isFinishing }
        assertEquals("Huda", server.state.customers.single { it.id == guest.id }.nickname)
        assertEquals("+97455443322", user()!!.phoneNumber)
        // The guest screen's result code is passed back to addresses by hand, as the two
        // activities were built apart.
        shadowOf(addresses).receiveResult(request.intent, shadowOf(screen).resultCode, null)
        assertEquals(addresses.getString(R.string.personal_details_message_register_success), toast())
        // then the address the guest set out to add
        assertEquals(SetLocationActivity::class.java.name, shadowOf(addresses).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun forgotPasswordThenResetIt() {
        val sara = fooder()
        val screen = logInScreen()
        screen.findViewById<View>(R.id.buttonLoginWithPhoneNumber).performClick()
        // With no fields, fill only waits for the log-in form and taps the forgot-password link.
        screen.fill(R.id.loginFooderFragment, tap = R.id.textViewForgotPassword)
        screen.fill(R.id.forgotPasswordFragment, R.id.editTextNumber to "55123456", tap = R.id.buttonSend)
        screen.fill(R.id.verifyOTPFragment, R.id.pinEntryEditTextPin to code("+97455123456"),
            tap = R.id.buttonVerify)
        screen.fill(R.id.resetPasswordFragment, R.id.editTextNewPassword to "newer1", tap = R.id.buttonReset)

        waitUntil { screen.at() == R.id.loginFooderFragment }
        assertEquals(screen.getString(R.string.password_changed_successfully), toast())
        // sara is the server's own Customer object, so its password field shows the new hash was
        // stored.
        assertEquals(passwordHash("newer1"), sara.password)
    }

    /** The fooder's own profile, opened from the home drawer's header. */
    private fun profileFromHome(): FooderProfileActivity {
        val home = homeOf()
        home.findViewById<View>(R.id.viewHeader).performClick()
        val intent = nextScreen()
        assertEquals(FooderProfileActivity::class.java.name, intent.component!!.className)
        return start(intent)
    }

    private fun homeOf(): HomeActivity {
        deviceLocation()
        val home = start<HomeActivity>(Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
        // Waits until the drawer shows the saved user's name, so the home screen has loaded the
        // user before anything is clicked.
        waitUntil { home.text(R.id.textViewUserName) == user()?.nickname }
        return home
    }

    @Test
    fun viewMyFooderProfile() {
        server.signIn(nickname = "Sara")
        val profile = profileFromHome()

        waitUntil { profile.text(R.id.textViewFoodersName) == "Sara" }
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.buttonEdit).visibility)
        // The profile is loaded from the server, as the request log shows.
        assertTrue(server.state.requests.contains("GET api/v1/fooders/details"))
    }

    @Test
    fun editFooderProfileAndPicture() {
        val sara = server.signIn(nickname = "Sara")
        val profile = profileFromHome()
        profile.fill(R.id.fooderProfileFragment, tap = R.id.buttonEdit)
        waitUntil { profile.at() == R.id.fooderEditProfileFragment && profile.text(R.id.editTextName) == "Sara" }
        // The edit title shows once, so the profile screen's views are not still shown with it.
        assertEquals(1, profile.shown().count { it == profile.getString(R.string.edit_profile_title) })

        profile.findViewById<View>(R.id.buttonChangePicture).performClick()
        idle()
        // The avatar picker is the latest dialog; tapping its first avatar uploads a picture, seen
        // below as sara.image set and one stored picture.
        val avatars = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerViewAvatars)
        avatars.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { sara.image != null }
        assertEquals(1, server.state.account.pictures.size)

        profile.fill(R.id.fooderEditProfileFragment, R.id.editTextName to "Sara Ali", R.id.editTextEmail to "sara@example.com",
            tap = R.id.buttonSave)
        waitUntil { profile.at() == R.id.fooderProfileFragment }
        assertEquals("Sara Ali", sara.nickname)
        assertEquals("sara@example.com", sara.email)
        // The new name is saved on the device too, not only on the server.
        assertEquals("Sara Ali", user()!!.nickname)
    }

    @Test
    fun changePasswordFromTheEditProfileScreen() {
        // signIn stores no password, so one is set on the server's customer for the old-password
        // check.
        val sara = server.signIn().apply { password = passwordHash("secret1") }
        val profile = profileFromHome()
        profile.fill(R.id.fooderProfileFragment, tap = R.id.buttonEdit)
        profile.fill(R.id.fooderEditProfileFragment, tap = R.id.buttonChangePassword)

        profile.fill(R.id.changePasswordFragment, R.id.editTextOldPassword to "wrong", R.id.editTextNewPassword to "newer1",
            tap = R.id.buttonSave)
        waitUntil { toast() == WRONG_OLD_PASSWORD }
        // Only the old password is retyped; the new one stays in its field from before.
        profile.fill(R.id.changePasswordFragment, R.id.editTextOldPassword to "secret1", tap = R.id.buttonSave)

        waitUntil { profile.at() == R.id.fooderEditProfileFragment }
        assertEquals(passwordHash("newer1"), sara.password)
    }

    /** The guest's details screen, opened from the home drawer's header for request 22. */
    private fun guestDetailsFromHome(): GuestUserActivity {
        val home = homeOf()
        home.findViewById<View>(R.id.viewHeader).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        // Pins 22 as the request code the home screen uses to open the guest's details.
        assertEquals(22, request.requestCode)
        return start(request.intent)
    }

    @Test
    fun editGuestName() {
        // Not a fooder, so the drawer header opens the guest details screen instead of a fooder
        // profile.
        val huda = server.signIn(nickname = "Huda", fooder = false)
        val screen = guestDetailsFromHome()
        waitUntil { screen.at() == R.id.editGuestFragment && screen.text(R.id.editTextName) == "Huda" }
        screen.fill(R.id.editGuestFragment, R.id.editTextName to "Huda K", tap = R.id.buttonDone)

        waitUntil { screen.isFinishing }
        // The server's customer and the device's saved user both carry the new name.
        assertEquals("Huda K", huda.nickname)
        assertEquals("Huda K", user()!!.nickname)
    }

    @Test
    fun changePhoneNumber() {
        val huda = server.signIn(nickname = "Huda", fooder = false)
        val screen = guestDetailsFromHome()
        screen.fill(R.id.editGuestFragment, tap = R.id.buttonChangePhoneNumber)
        screen.fill(R.id.updateNumberFragment, R.id.editTextNumber to "55001122", tap = R.id.buttonNext)
        screen.fill(R.id.verifyOTPFragment, R.id.pinEntryEditTextPin to code("+97455001122"),
            tap = R.id.buttonVerify)

        waitUntil { screen.at() == R.id.editGuestFragment }
        // The success toast shows once the flow is back on the guest's edit screen.
        assertEquals(screen.getString(R.string.personal_details_message_update_number_success), toast())
        assertEquals("+97455001122", huda.phoneNumber)
        assertEquals("+97455001122", user()!!.phoneNumber)
    }

    @Test
    fun logOut() {
        server.signIn()
        val home = homeOf()
        home.findViewById<View>(R.id.buttonLogout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonConfirm).performClick()

        assertStarted(SplashActivity::class.java)
        // Confirming log-out leaves the server with no tokens and the device with no saved user.
        assertTrue(server.state.tokens.isEmpty())
        assertNull(user())
    }

    @Test
    fun unknownTokenAsksToLogInAgain() {
        server.signIn()
        // The device keeps its token but the server no longer knows it, so the app's next
        // authenticated call is refused and the log-in-again dialog is shown.
        server.state.tokens.clear()
        val home = homeOf()

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.unauthenticated_dialog_title),
            dialog.findViewById<TextView>(R.id.textViewTitle).text.toString())
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()

        assertStarted(SplashActivity::class.java)
        // Confirming that dialog clears the saved user and restarts at the splash.
        assertNull(user())
    }

    @Test
    fun switchToArabic() {
        server.signIn()
        val home = homeOf()
        home.findViewById<View>(R.id.buttonArabic).performClick()

        assertStarted(SplashActivity::class.java)
        // The language choice is stored and is also sent on calls as the x-locale header.
        assertEquals("ar", ResourceProvider(home).getLanguage())
        assertEquals("ar", runBlocking { repository.getCallHeaders() }.toMap()["x-locale"])

        // The app's own texts, and the restaurants the search finds, are in Arabic.
        val arabic = homeOf()
        assertEquals("المفضلة", arabic.text(R.id.textViewFavorites))
        val landing = arabic.landing().requireView()
        // The search is submitted through the keyboard's search action, and the match is listed
        // under the Arabic name the server gives it for this locale.
        landing.findViewById<EditText>(R.id.editTextSearch).apply { setText("grill"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitUntil { "جريل هاوس" in texts(landing.findViewById(R.id.recyclerView)) }
    }
}

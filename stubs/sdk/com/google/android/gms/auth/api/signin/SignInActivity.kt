// Part of the Google sign-in stand-in (play-services-auth, a sign-in service that needs Google Play
// services): the sign-in screen finishes at once, RESULT_CANCELED ("no account"), or RESULT_OK
// when a test has set an account with GoogleSignIn.setTestAccount.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (GoogleSignIn.testAccount == null) setResult(RESULT_CANCELED) else setResult(RESULT_OK, Intent())
        finish()
    }
}

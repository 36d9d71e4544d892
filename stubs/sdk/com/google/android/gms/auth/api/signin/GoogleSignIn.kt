// Stand-in for Play services' GoogleSignIn (play-services-auth, a sign-in service that needs Google
// Play services): there is no account here, so a sign-in result is the "cancelled" ApiException
// (status 12501) unless a test has set an account with setTestAccount; that account is then the
// result of a sign-in (any non-null result intent) and the last signed-in account until signOut.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    private const val SIGN_IN_CANCELLED = 12501

    internal var testAccount: GoogleSignInAccount? = null
    internal var signedInAccount: GoogleSignInAccount? = null

    /** For tests only: the account that sign-in returns from now on (null: none). */
    @JvmStatic
    fun setTestAccount(account: GoogleSignInAccount?) {
        testAccount = account
        if (account == null) signedInAccount = null
    }

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = signedInAccount

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account = testAccount
        if (data == null || account == null)
            return Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED, "Sign-in cancelled")))
        signedInAccount = account
        return Tasks.forResult(account)
    }
}

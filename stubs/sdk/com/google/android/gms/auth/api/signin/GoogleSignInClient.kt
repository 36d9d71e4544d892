// Stand-in for Play services' GoogleSignInClient (play-services-auth, a sign-in service that needs
// Google Play services): its sign-in intent opens the stand-in SignInActivity; signOut forgets the
// signed-in account.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val context: Context, private val options: GoogleSignInOptions) {

    val signInIntent: Intent
        get() = Intent(context, SignInActivity::class.java)

    fun signOut(): Task<Void> {
        GoogleSignIn.signedInAccount = null
        return Tasks.forResult(null)
    }
}

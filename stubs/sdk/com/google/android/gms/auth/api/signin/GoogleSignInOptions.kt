// Stand-in for Play services' GoogleSignInOptions (play-services-auth, a sign-in service that
// needs Google Play services): what a sign-in asks for, held as given.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(private val serverClientId: String?, private val email: Boolean) {

    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var email = options.email

        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }

        fun requestEmail() = apply { email = true }

        fun build() = GoogleSignInOptions(serverClientId, email)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}

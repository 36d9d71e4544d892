// Stand-in for Play services' GoogleSignInAccount (play-services-auth, a sign-in service that
// needs Google Play services): a signed-in Google account. Only a test makes one, through
// GoogleSignIn.setTestAccount.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val id: String?, val idToken: String?, val email: String?, val displayName: String?)

// Stand-in for Facebook Login's LoginManager (com.facebook.login; served in facebook-common 8.1.0,
// but logging in needs the Facebook sign-in service): this class replaces the served one on the
// class path. A login answers "cancelled" (onCancel) at once, unless a test has set a result with
// setTestResult; that result then goes to onSuccess. AccessToken, CallbackManager,
// FacebookCallback and LoginResult stay the served ones.
package com.facebook.login

import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) {
        this.callback = callback
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        val result = testResult
        if (result == null) callback?.onCancel() else callback?.onSuccess(result)
    }

    companion object {
        private val instance = LoginManager()
        private var testResult: LoginResult? = null

        @JvmStatic
        fun getInstance() = instance

        /** For tests only: the result that a login gives from now on (null: cancelled). */
        @JvmStatic
        fun setTestResult(result: LoginResult?) {
            testResult = result
        }
    }
}

/*
 * Verifies or resends a phone-number OTP in coroutines on the Default dispatcher, reporting each
 * action through its own single-event LiveData as Loading, then Failed or Loaded. A failure
 * carries a retry lambda that re-runs the same call with the same arguments. A successful
 * verification outside the forgot-password flow saves the user response and updates the event
 * logger profile before Loaded is posted.
 */
package com.midarex.foodak2020.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.user.ResendFooderUserOtpRequestBody
import com.midarex.foodak2020.models.user.ValidateOtpRequestBody
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VerifyOTPViewModel (private val repository: Repository) : BaseViewModel(repository) {

    data class VerifyState(val state: AsyncState<String> = AsyncState.Init)

    data class ResendActionState(val state: AsyncState<Unit?> = AsyncState.Init)

    /**
     * Mutable events stay internal, and observers get them through the read-only LiveData getters
     * below.
     */
    internal val _resendActionLiveData = SingleLiveEvent<ResendActionState>()
    val resendActionLiveData: LiveData<ResendActionState> get() = _resendActionLiveData

    internal val _verifyLiveData = SingleLiveEvent<VerifyState>()
    val verifyLiveData: LiveData<VerifyState> get() = _verifyLiveData

    fun verifyOtp(number: String, otp: String, isForgotPassword: Boolean) {
        viewModelScope.launch(Dispatchers.Default) {
            // postValue is needed because this coroutine runs off the main thread.
            _verifyLiveData.postValue(VerifyState(AsyncState.Loading))

            // The error lambda posts Failed, and a null result then ends the coroutine with
            // nothing more posted.
            val response = repository.validateOtp(ValidateOtpRequestBody(number, otp, isForgotPassword)) {
                _verifyLiveData.postValue(VerifyState(AsyncState.Failed(it) { verifyOtp(number, otp, isForgotPassword) }))
            } ?: return@launch

            // A response without a body ends the coroutine, so no Loaded is posted.
            response.body ?: return@launch
            // In the forgot-password flow the user is not signed in yet, so nothing is saved
            if (!isForgotPassword)
            {
                saveUserResponse(response)
                eventLogger.updateProfile(
                    response.body!!.customer?.nickname ?: "",
                    response.body!!.customer?.phoneNumber ?: "")
            }

            // Loaded carries the OTP the caller entered, not a value from the response.
            _verifyLiveData.postValue(VerifyState(AsyncState.Loaded(otp)))
        }
    }

    fun resendOtp(number: String, isForgotPassword: Boolean) {
        viewModelScope.launch(Dispatchers.Default) {
            _resendActionLiveData.postValue(ResendActionState(AsyncState.Loading))

            repository.resendOtp(ResendFooderUserOtpRequestBody(number, isForgotPassword)) {
                _resendActionLiveData.postValue(ResendActionState(AsyncState.Failed(it) { resendOtp(number, isForgotPassword) }))
            } ?: return@launch

            // The state type is Unit?, so null is posted to mark success with no payload.
            _resendActionLiveData.postValue(ResendActionState(AsyncState.Loaded(null)))
        }
    }
}

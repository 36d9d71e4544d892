/*
 * Runs the forgot, reset and change password requests on background coroutines, giving each flow
 * its own event stream. Each method posts Loading, builds a request body and calls the repository
 * with a failure callback. That callback posts Failed with a retry lambda that calls the same
 * method again with the same arguments. Loaded(null) is posted only when the repository returns a
 * non-null result.
 */
package com.midarex.foodak2020.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.user.ChangePasswordRequestBody
import com.midarex.foodak2020.models.user.ForgotPasswordRequestBody
import com.midarex.foodak2020.models.user.ResetPasswordRequestBody
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PasswordViewModel(private val repository: Repository) : BaseViewModel(repository) {
    /**
     * One wrapper type per flow, each starting at AsyncState.Init, so each stream carries only its
     * own flow's state.
     */
    data class ForgetActionState(val state: AsyncState<Any?> = AsyncState.Init)
    data class ResetActionState(val state: AsyncState<Any?> = AsyncState.Init)
    data class ChangeActionState(val state: AsyncState<Any?> = AsyncState.Init)

    /**
     * The mutable event sources stay private, and observers get only the read-only LiveData views
     * below.
     */
    private val forgetActionEvent = SingleLiveEvent<ForgetActionState>()
    private val resetActionEvent = SingleLiveEvent<ResetActionState>()
    private val changeActionEvent = SingleLiveEvent<ChangeActionState>()

    val forgetActionLiveData: LiveData<ForgetActionState>
        get() = forgetActionEvent

    val resetActionLiveData: LiveData<ResetActionState>
        get() = resetActionEvent

    val changeActionLiveData: LiveData<ChangeActionState>
        get() = changeActionEvent

    fun forgotPassword(number: String) {
        viewModelScope.launch(Dispatchers.Default) {
            // postValue is used because this coroutine runs on Dispatchers.Default, and LiveData's
            // setValue would throw off the main thread.
            forgetActionEvent.postValue(ForgetActionState(AsyncState.Loading))
            val body = ForgotPasswordRequestBody(number)
            // When the repository returns null, no Loaded is posted, so the last state observers
            // see is whatever the failure callback posted.
            val result = repository.forgotPassword(body) {
                forgetActionEvent.postValue(ForgetActionState(AsyncState.Failed(it) { forgotPassword(number) }))
            }
            if (result != null)
                forgetActionEvent.postValue(ForgetActionState(AsyncState.Loaded(null)))
        }
    }

    fun resetPassword(number: String, token: String, password: String) {
        viewModelScope.launch(Dispatchers.Default) {
            resetActionEvent.postValue(ResetActionState(AsyncState.Loading))
            val body = ResetPasswordRequestBody(number, token, password)
            val result = repository.resetPassword(body) {
                resetActionEvent.postValue(ResetActionState(AsyncState.Failed(it) { resetPassword(number, token, password) }))
            }
            if (result != null)
                resetActionEvent.postValue(ResetActionState(AsyncState.Loaded(null)))
        }
    }

    fun changePassword(newPassword: String, oldPassword: String) {
        viewModelScope.launch(Dispatchers.Default) {
            changeActionEvent.postValue(ChangeActionState(AsyncState.Loading))
            // The body takes the old password first, the reverse of this method's parameter order.
            val body = ChangePasswordRequestBody(oldPassword, newPassword)
            val result = repository.changePassword(body) {
                // The retry keeps the method's own order (new, old), so the body stays correct on
                // every retry.
                changeActionEvent.postValue(ChangeActionState(AsyncState.Failed(it) { changePassword(newPassword, oldPassword) }))
            }
            if (result != null)
                changeActionEvent.postValue(ChangeActionState(AsyncState.Loaded(null)))
        }
    }
}

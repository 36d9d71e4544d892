/*
 * Runs the guest user's account actions for the UI: loading or creating the local user,
 * registering with a nickname and phone number, and changing the nickname or number. Each action
 * launches in viewModelScope, calls the Repository and reports progress by posting a wrapped
 * AsyncState to its own private event. Progress starts with Loading and ends with Failed or
 * Loaded, and views observe it through a read-only LiveData. Repository calls report errors
 * through a failure callback, and Loaded is posted only when a response body is present.
 */
package com.midarex.foodak2020.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.models.user.UserRequestBody
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GuestUserViewModel(private val repository: Repository) : BaseViewModel(repository) {

    /**
     * Each action has its own event, so observers of one flow never receive another flow's states.
     * The getters below expose them only as LiveData, so views cannot post to them.
     */
    private val setUpGuestEvent = SingleLiveEvent<SetUpGuestActionState>()
    private val registerEvent = SingleLiveEvent<RegisterActionState>()
    private val updateNumberEvent = SingleLiveEvent<UpdateNumberState>()
    private val updateUserEvent = SingleLiveEvent<UpdateUserState>()


    fun setUpGuestLiveData(): LiveData<SetUpGuestActionState> {
        return setUpGuestEvent
    }

    val registerLiveData: LiveData<RegisterActionState>
        get() = registerEvent

    val updateNumberLiveData: LiveData<UpdateNumberState>
        get() = updateNumberEvent

    val updateUserLiveData: LiveData<UpdateUserState>
        get() = updateUserEvent

    /**
     * Uses the user from the local db if one is already present.
     * Otherwise sets up a guest user at the backend, saves the
     * response locally and posts the new customer.
     */

    fun setUpUser() {
        // Checking the db first reuses an existing user and skips the guest setup call.
        // return@launch ends the coroutine right after Loaded is posted.
        viewModelScope.launch(Dispatchers.Main) {

            val user = repository.getUserFromDb()
            user?.let {
                setUpGuestEvent.postValue(
                    SetUpGuestActionState(AsyncState.Loaded(user))
                )
                return@launch
            } ?: run {

                setUpGuestEvent.postValue(SetUpGuestActionState(AsyncState.Loading))

                // Unlike the other actions, the failure here posts Failed without a retry lambda.
                val response = repository.setupGuest {
                    setUpGuestEvent.postValue(SetUpGuestActionState(AsyncState.Failed(it)))
                }

                // The labelled run lets saveUserResponse receive the whole response while the
                // inner run has the customer as receiver. Loaded is posted only when both the body
                // and the customer are non-null.
                response?.run userResponse@{
                    val customer = body?.customer
                    customer?.run {
                        saveUserResponse(this@userResponse)
                        setUpGuestEvent.postValue(SetUpGuestActionState(AsyncState.Loaded(customer)))
                    }
                }
            }
        }
    }


    fun registerUser(name: String, fullNumber: String) {
        // This runs on Dispatchers.Default, which works because LiveData's postValue may be called
        // from a background thread.
        viewModelScope.launch(Dispatchers.Default) {
            registerEvent.postValue(RegisterActionState(AsyncState.Loading))

            val requestBody =
                UserRequestBody(nickName = name, phoneNumber = fullNumber)

            // The Failed state carries a lambda that reruns registerUser with the same name and
            // number, so the failure handler can retry.
            val response = repository.registerCustomer(requestBody) {
                registerEvent.postValue(
                    RegisterActionState(AsyncState.Failed(it) { registerUser(name, fullNumber) })
                )
            }

            response?.run {
                body?.run {
                    registerEvent.postValue(RegisterActionState(AsyncState.Loaded(this)))
                }
            }

        }
    }

    fun updateName(name: String) {
        viewModelScope.launch(Dispatchers.Main) {
            updateUserEvent.postValue(UpdateUserState(AsyncState.Loading))

            // Sends a partial map that holds only the nickname, under the key user_nickname.
            val requestMap = hashMapOf<String, String?>("user_nickname" to name)

            val response = repository.updateUser(requestMap) {
                updateUserEvent.postValue(UpdateUserState(AsyncState.Failed(it) { updateName(name) }))
            }

            response?.run {
                body?.run {
                    // A null nickname or phone number is logged as an empty string. The user
                    // returned by the backend, not the input name, is what gets saved and posted.
                    eventLogger.updateProfile(nickname ?: "", phoneNumber ?: "")
                    repository.saveUserToDb(this)
                    updateUserEvent.postValue(UpdateUserState(AsyncState.Loaded(this)))
                }
            }

        }
    }

    fun updateNumber(number: String) {
        viewModelScope.launch(Dispatchers.Main) {
            updateNumberEvent.postValue(UpdateNumberState(AsyncState.Loading))

            val requestMap = UserRequestBody(phoneNumber = number)

            // Failure logs index 1 of EVENT_CHANGE_NUMBER_VALUES and success logs index 0, each
            // before its state is posted.
            val response = repository.updateNumber(requestMap) {
                eventLogger.logChangeNumber(EventLogger.EVENT_CHANGE_NUMBER_VALUES[1])
                updateNumberEvent.postValue(
                    UpdateNumberState(
                        AsyncState.Failed(it) { updateNumber(number) }
                    )
                )
            }

            response?.run {
                body?.run {
                    eventLogger.logChangeNumber(EventLogger.EVENT_CHANGE_NUMBER_VALUES[0])
                    repository.saveUserToDb(this)
                    updateNumberEvent.postValue(UpdateNumberState(AsyncState.Loaded(this)))
                }
            }
        }
    }

    /**
     * Every state wrapper defaults to AsyncState.Init, so an instance built with no arguments
     * means the action has not started.
     */
    data class SetUpGuestActionState(val state: AsyncState<User> = AsyncState.Init)

    data class RegisterActionState(val state: AsyncState<User> = AsyncState.Init)

    data class UpdateNumberState(val state: AsyncState<User> = AsyncState.Init)

    data class UpdateUserState(val state: AsyncState<User> = AsyncState.Init)
}

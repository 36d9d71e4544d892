/*
 * Reads the locally stored user through the repository, refreshes it from the network, and exposes
 * its data and type to the UI as LiveData. Each operation launches a main-dispatcher coroutine in
 * viewModelScope, loads the stored user and branches on its fooder and guest flags to choose a
 * repository call or a state to post. isUserGuest is a plain snapshot rewritten by the init check
 * and by getUserData.
 */
package com.midarex.foodak2020.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.models.user.UserLocation
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserViewModel(private val repository: Repository) : BaseViewModel(repository) {
    var isUserGuest: Boolean = false
        private set

    /**
     * checkUserGuestStatus only launches its lookup, so the assignment below runs first and the
     * launched result overwrites it later.
     */
    init {
        checkUserGuestStatus()
        // Treated as guest until the stored user has been checked
        isUserGuest = true
    }

    private val mutableUserStateLiveData = MutableLiveData<UserState>()
    val userStateLiveData: LiveData<UserState>
        get() = mutableUserStateLiveData

    private val mutableUserTypeStateLiveData = SingleLiveEvent<UserTypeState>()
    val userTypeStateLiveData: LiveData<UserTypeState>
        get() {
            // Every read of this property starts a fresh getUserType lookup.
            getUserType()
            return mutableUserTypeStateLiveData
        }

    val currentLocationLiveData: LiveData<UserLocation?> = repository.userLocationLiveData

    val userLiveData: LiveData<User?> = repository.userLiveData

    fun checkUserGuestStatus() {
        viewModelScope.launch(Dispatchers.Main) {
            val userFromDb = repository.getUserFromDb()
            // Guest unless a stored user is non-guest or fooder: no user gives true, guest=true
            // and fooder=false gives true, guest=true and fooder=true gives false.
            isUserGuest = !(userFromDb != null && (!userFromDb.guest || userFromDb.fooder))
        }
    }

    fun getUserData() {
        fun postErrorState(exception: Exception) {
            mutableUserStateLiveData.postValue(
                UserState(
                    AsyncState.Failed(
                        exception
                    )
                )
            )
        }

        viewModelScope.launch(Dispatchers.Main) {
            mutableUserStateLiveData.postValue(UserState(AsyncState.Loading))
            val userFromDb = repository.getUserFromDb()
            // A missing stored user falls back to the customer endpoint; failures reach observers
            // as Failed through postErrorState.
            val userDetailResponse = if (userFromDb == null || !userFromDb.fooder) {
                repository.getCustomerDetails(::postErrorState)
            } else {
                repository.getFooderCustomerDetails(::postErrorState)
            }

            // With no body the coroutine ends here, leaving Loading unless the error callback
            // posted Failed.
            val user = userDetailResponse?.body ?: return@launch

            repository.saveUserToDb(user)

            // Same rule as checkUserGuestStatus, applied to the fetched user.
            isUserGuest = user.guest && !user.fooder

            mutableUserStateLiveData.postValue(
                UserState(
                    AsyncState.Loaded(
                        user
                    )
                )
            )
        }
    }

    fun clearUserData(action: (() -> Any)? = null) {
        viewModelScope.launch(Dispatchers.Main) {
            val userFromDb = repository.getUserFromDb()
            if (userFromDb == null || !userFromDb.fooder) {
                repository.deleteUserData()
            } else {
                // Logout errors are ignored; local data is cleared regardless
                repository.logoutUser { }
                repository.deleteUserData()
            }
            // Runs only after the local data is deleted.
            action?.invoke()
        }
    }

    data class UserState(val state: AsyncState<User> = AsyncState.Init)

    sealed class UserTypeState {
        object NoUser : UserTypeState()
        object UnverifiedGuestUser : UserTypeState()
        object VerifiedGuestUser : UserTypeState()
        object FooderUser : UserTypeState()
    }

    fun getUserType() {
        viewModelScope.launch(Dispatchers.Main) {
            val userFromDb = repository.getUserFromDb()
            if (userFromDb == null) {
                mutableUserTypeStateLiveData.postValue(UserTypeState.NoUser)
                return@launch
            }
            when {
                // Checked first, so a user flagged both fooder and guest is FooderUser; the last
                // branch catches every remaining non-guest.
                userFromDb.fooder -> {
                    mutableUserTypeStateLiveData.postValue(UserTypeState.FooderUser)
                }
                userFromDb.guest -> {
                    mutableUserTypeStateLiveData.postValue(UserTypeState.UnverifiedGuestUser)
                }
                !userFromDb.guest -> {
                    mutableUserTypeStateLiveData.postValue(UserTypeState.VerifiedGuestUser)
                }
            }
        }
    }
}

/*
 * Loads a Fooders profile and publishes two streams: a profile-type event saying whether the
 * viewer owns the profile, then a load state that moves from Loading to Loaded or Failed. The
 * single entry method picks the repository call by whether a profile was passed in, and any
 * failure carries a retry that reruns that method.
 */
package com.midarex.foodak2020.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FoodersProfileViewModel(private val repository: Repository) :
    BaseViewModel(repository) {

    private val _foodersProfileOwnerLiveData: MutableLiveData<FoodersProfileState> =
        MutableLiveData()

    val foodersProfleOwnerLiveData: LiveData<FoodersProfileState>
        get() = _foodersProfileOwnerLiveData

    private val _profileTypeEvent: SingleLiveEvent<ProfileTypeState> =
        SingleLiveEvent()

    val profileTypeLiveData: LiveData<ProfileTypeState>
        get() = _profileTypeEvent

    // A null profile means the signed-in user is viewing their own profile.
    fun getFoodersProfileViewer(fooderProfile: FoodersProfile?) {

        // Runs on Main so the profile-type event can be set with value directly, before any
        // repository fetch starts.
        viewModelScope.launch(Dispatchers.Main) {

            // For the owner case, the stored user is converted with toProfile, so observers get a
            // profile before the fetched one arrives.
            _profileTypeEvent.value =
                if (fooderProfile != null) ProfileTypeState.OtherProfile(
                    fooderProfile
                ) else ProfileTypeState.OwnerProfile(
                    repository.getUserFromDb()!!.toProfile()
                )

            _foodersProfileOwnerLiveData.postValue(FoodersProfileState(AsyncState.Loading))

            // Both repository calls share this handler; its retry lambda calls this method again
            // with the same argument, which repeats the type event and the Loading state.
            val onError: suspend (Exception) -> Unit = { throwable ->
                _foodersProfileOwnerLiveData.postValue(
                    FoodersProfileState(
                        AsyncState.Failed(throwable)
                        {
                            getFoodersProfileViewer(fooderProfile)
                        })
                )
            }

            (if (fooderProfile != null) repository.getFoodersProfileViewer(
                fooderProfile.id,
                onError
            ) else repository.getFoodersProfileOwner(
                onError
            ))?.body?.let {
                // If the call returns no body, nothing is posted here, and the state stays at
                // Loading unless onError posted a failure.
                _foodersProfileOwnerLiveData.postValue(
                    FoodersProfileState(
                        AsyncState.Loaded(
                            it
                        )
                    )
                )
            }
        }
    }

    /**
     * Copies the user's fields into a profile; id and nickname are passed by position, the rest by
     * name.
     */
    private fun User.toProfile(): FoodersProfile =
        FoodersProfile(
            id,
            nickname,
            phoneNumber = phoneNumber,
            email = email,
            image = image,
            gender = gender,
            dob = dob,
            fooder = fooder,
            guest = guest,
            active = active,
            socialMediaType = socialMediaType,
            socialAccountId = socialAccountId
        )

    /**
     * Defaults to Init, so a state built with no argument means nothing has been requested yet.
     */
    data class FoodersProfileState(val state:
                                   AsyncState<FoodersProfile> = AsyncState.Init)

    sealed class ProfileTypeState {
        data class OwnerProfile(val profile: FoodersProfile) : ProfileTypeState()
        data class OtherProfile(val profile: FoodersProfile) : ProfileTypeState()
    }
}

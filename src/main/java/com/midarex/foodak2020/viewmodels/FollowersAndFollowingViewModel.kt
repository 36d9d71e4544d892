/*
 * Exposes to the UI paged lists of the followers or followings of fooders, plus a follow status
 * for one profile. Each paged getter builds a data source factory, gives it the repository, the
 * view model scope and a mutable load-state live data, and turns it into a paged live list. The
 * follow and unfollow calls run on a background dispatcher and publish Loading, then either
 * updated counts or a failure. setFollowStatus seeds the same status stream straight from a loaded
 * profile, without a network call.
 */
package com.midarex.foodak2020.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.followers.FollowersDataSourceFactory
import com.midarex.foodak2020.ui.foodershub.following.FollowingDataSourceFactory
import com.midarex.foodak2020.utils.liveevent.Event
import com.midarex.foodak2020.utils.liveevent.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FollowersAndFollowingViewModel(
    private val repository: Repository
) : BaseViewModel(repository) {

    /**
     * The data source factories receive the mutable live data, and they, not this class, post
     * these load states into it, each wrapped in an Event.
     */
    data class FollowersState(
        val state: AsyncState<Boolean> = AsyncState.Init
    )
    data class FollowingsState(
        val state: AsyncState<Boolean> = AsyncState.Init
    )

    /**
     * Following and NotFollowing carry the counts the UI should show after the change, so the view
     * can update without reloading the profile.
     */
    sealed class FollowingStatusState{
        object Loading: FollowingStatusState()
        data class Following(val followerCount: Int = 0, val followingCount: Int = 0): FollowingStatusState()
        data class NotFollowing(val followerCount: Int = 0, val followingCount: Int = 0): FollowingStatusState()
        /**
         * action, when set, re-runs the same request with the same fooder id, so the UI can offer
         * a retry.
         */
        data class Failed(val failed: Throwable,
                          val action: (() -> Unit)? = null) : FollowingStatusState()
    }

    /**
     * Both paged getters assign this one field, so it holds whichever list was built last; reading
     * it before either getter runs throws UninitializedPropertyAccessException.
     */
    lateinit var listLiveData: LiveData<PagedList<FoodersProfile>>

    private val mutableStateLiveData = MutableLiveData<Event<FollowersState>>()
    val stateLiveData: LiveData<Event<FollowersState>> = mutableStateLiveData

    fun getFollowersLiveData(
        query: String = ""
    ): LiveData<PagedList<FoodersProfile>> {
        // The first load asks for 20 items, later pages fetch 10 each, and a new page is requested
        // when the user is within 2 items of the loaded end.
        listLiveData =
            FollowersDataSourceFactory.create(
                query,repository, mutableStateLiveData,viewModelScope
            ).toLiveData(
                PagedList.Config.Builder()
                    .setEnablePlaceholders(true)
                    .setInitialLoadSizeHint(20)
                    .setPrefetchDistance(2)
                    .setPageSize(10)
                    .build()
            )
        return listLiveData
    }

    private val mutableStateFollowingLiveData = MutableLiveData<Event<FollowingsState>>()
    val followingStateLiveData: LiveData<Event<FollowingsState>> = mutableStateFollowingLiveData

    fun getFollowingLiveData(
        query: String = ""
    ): LiveData<PagedList<FoodersProfile>> {
        listLiveData =
            FollowingDataSourceFactory.create(
                query,repository, mutableStateFollowingLiveData,viewModelScope
            ).toLiveData(
                PagedList.Config.Builder()
                    .setEnablePlaceholders(true)
                    .setInitialLoadSizeHint(20)
                    .setPrefetchDistance(2)
                    .setPageSize(10)
                    .build()
            )
        return listLiveData
    }

    // Each state is delivered once, so an activity rebuilt after a follow does not reload again.
    private val mutableFollowState = SingleLiveEvent<FollowingStatusState>()
    val followStateLiveData: LiveData<FollowingStatusState> = mutableFollowState

    fun follow(
        fooderId: Long
    ){
        // The coroutine runs off the main thread, which is why every update here uses postValue
        // rather than setting the value directly.
        viewModelScope.launch(Dispatchers.Default) {
            mutableFollowState.postValue(FollowingStatusState.Loading)
            repository.follow(fooderId,
                onError = {
                    mutableFollowState.postValue(FollowingStatusState.Failed(it) { follow(fooderId) })
                }
            )?.let {
                val input = it.body
                // A success without a body posts nothing further, so the last value the UI sees
                // stays Loading.
                if (input != null) {
                    mutableFollowState.postValue(
                        FollowingStatusState.Following(
                            followerCount = input.followerCount,
                            followingCount = input.followingCount
                        )
                    )
                }
            }
        }
    }

    fun unFollow(
        fooderId: Long
    ){
        viewModelScope.launch(Dispatchers.Default) {
            mutableFollowState.postValue(FollowingStatusState.Loading)
            // This mirrors follow, except that a successful body yields NotFollowing and the retry
            // calls unFollow.
            repository.unFollow(fooderId,
                onError = {
                    mutableFollowState.postValue(FollowingStatusState.Failed(it) { unFollow(fooderId) })
                }
            )?.let {
                val input = it.body
                if (input != null) {
                    mutableFollowState.postValue(
                        FollowingStatusState.NotFollowing(
                            followerCount = input.followerCount,
                            followingCount = input.followingCount
                        )
                    )
                }
            }
        }
    }

    /**
     * The profile's own following flag picks the state. For example, following = true with 12
     * followers and 5 followings posts Following(12, 5).
     */
    fun setFollowStatus(profile: FoodersProfile){
        mutableFollowState.postValue(
            if(profile.following){
                FollowingStatusState.Following(
                    followerCount = profile.followerCount,
                    followingCount = profile.followingCount
                )
            }else{
                FollowingStatusState.NotFollowing(
                    followerCount = profile.followerCount,
                    followingCount = profile.followingCount
                )
            }
        )
    }
}

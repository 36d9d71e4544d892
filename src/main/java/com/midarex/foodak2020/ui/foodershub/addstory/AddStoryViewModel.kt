/*
 * Uploads a story and publishes its progress as AddStoryState through LiveData. Each call first
 * posts Loading. It then posts either a Failed state from the repository's error callback or, once
 * a response body arrives, logs analytics events and posts Loaded.
 */
package com.midarex.foodak2020.ui.foodershub.addstory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AddStoryViewModel(
    private val repository: Repository
):BaseViewModel(repository){

    private val mutableAddStoryStateLiveData = MutableLiveData<AddStoryState>()

    val addStoryStateLiveData: LiveData<AddStoryState>
        get() = mutableAddStoryStateLiveData

    fun addStory(image: MultipartBody.Part, video: MultipartBody.Part?,requestBody:HashMap<String,RequestBody>){
        // The work runs off the main thread, so every update uses postValue rather than setting
        // the value directly.
        viewModelScope.launch(Dispatchers.Default){

            mutableAddStoryStateLiveData.postValue(AddStoryState(state = AsyncState.Loading))

            // On error, post a failed state whose retry repeats the same upload
            val response = repository.addStory(requestBody,image,video) { e: Exception ->
                mutableAddStoryStateLiveData.postValue(AddStoryState(AsyncState.Failed(e) { addStory(image, video, requestBody) }))
            }

            // With no response or no body, no Loaded state is posted and no events are logged.
            response?.body?.run {
                eventLogger.logPostStory("story_restaurant_name",items?.firstOrNull()?.brandName ?: "")
                eventLogger.logPostStory("story_item_name",items?.map { it.name?:"" }?.joinToString() ?: "")
                eventLogger.logPostStory("story_owner_name",repository.getUserFromDb()?.nickname!!)
                mutableAddStoryStateLiveData.postValue(AddStoryState(AsyncState.Loaded(this)))
            }
        }
    }

}

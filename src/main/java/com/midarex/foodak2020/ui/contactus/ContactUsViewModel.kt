/*
 * Sends a contact-us message through the repository on a background coroutine and reports progress
 * to observers as one-shot events. Loading is posted first, then either Failed with a retry
 * callback or Loaded with the response, after the user type is logged.
 */
package com.midarex.foodak2020.ui.contactus

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.contact.ContactUsRequestBody
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactUsViewModel (private val repository: Repository) : BaseViewModel(repository){

    /**
     * Each state is wrapped in Event so it is handled once, and postValue is used because updates
     * come from Dispatchers.Default.
     */
    private val _actionStateLiveData : MutableLiveData<Event<ContactState>> = MutableLiveData()
    val actionStateLiveData : LiveData<Event<ContactState>>
        get() = _actionStateLiveData

    fun sendFeedback(number : String,subject : String,body : String){
        viewModelScope.launch(Dispatchers.Default) {
            _actionStateLiveData.postValue(Event(ContactState(state = AsyncState.Loading)))
            val response = repository.sendFeedback(ContactUsRequestBody(
                number,
                subject,
                body
            )){
                // The retry reruns sendFeedback with the same three arguments, and a null response
                // returns from the coroutine, skipping the logging and Loaded.
                _actionStateLiveData.postValue(Event(ContactState(state = AsyncState.Failed(it){sendFeedback(number, subject, body)})))
            }?:return@launch
            // Value index 1 for guests or missing users, 0 for registered users
            eventLogger.logContactUs(
                "user_type",
                EventLogger.EVENT_CONTACT_US_PROPERTY_VALUES[if (repository.getUserFromDb()?.guest != false) 1 else 0]
            )
            _actionStateLiveData.postValue(Event(ContactState(state = AsyncState.Loaded(response))))
        }
    }


}

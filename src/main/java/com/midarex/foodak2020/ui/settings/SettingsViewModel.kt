/*
 * Fetches the settings pages in the background and publishes each stage (loading, failed with a
 * retry, loaded) as a one-shot event for observers. It also reads the terms-and-conditions and
 * privacy-policy URLs from remote config, where each value is a JSON object keyed by language
 * code.
 */
package com.midarex.foodak2020.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.inject

class SettingsViewModel(private val repository: Repository) : BaseViewModel(repository) {
    private val mutableActionStateLiveData = MutableLiveData<Event<SettingsState>>()
    val actionStateLiveData: LiveData<Event<SettingsState>> = mutableActionStateLiveData

    private val remoteConfig: FirebaseRemoteConfig by inject()

    fun getSettings() {
        // The coroutine runs on the Default dispatcher, so every update uses postValue, since
        // setValue may only be called on the main thread.
        viewModelScope.launch(Dispatchers.Default) {
            mutableActionStateLiveData.postValue(Event(SettingsState(state = AsyncState.Loading)))
            val response = repository.getSettingsPages {
                // The failure state carries a retry action that simply calls getSettings again,
                // which posts a fresh Loading event first.
                mutableActionStateLiveData.postValue(Event(SettingsState(state = AsyncState.Failed(it) {
                    getSettings()
                })))
            }
            // A null response posts nothing more, so the last event observers see is Loading or
            // the Failed event from the callback.
            if (response != null) {
                mutableActionStateLiveData.postValue(Event(SettingsState(state = AsyncState.Loaded(response))))
            }
        }
    }

    fun getTermsAndConditions(): String {
        // There is no fallback here, so if the current language has no key in the JSON object,
        // getString throws a JSONException.
        val jsonObject =
            JSONObject(remoteConfig.getString("url_terms_and_conditions"))
        return jsonObject.getString(getLanguage())
    }

    fun getPrivacyPolicy(): String {
        val jsonObject = JSONObject(remoteConfig.getString("url_privacy_policy"))
        // For example, a language of "fr" reads the "en" entry, while "ar" reads its own entry.
        val language = getLanguage()
        // Only English and Arabic entries exist; anything else falls back to English
        return jsonObject.getString(
            when (language) {
                "en", "ar" -> language
                else -> "en"
            }
        )
    }
}

/*
 * Reports a failed profile edit by posting a Failed state to editProfileLiveData whose retry block
 * reruns editFooderUser with the same four fields.
 */
package com.midarex.foodak2020.viewmodels

import com.midarex.foodak2020.ui.AsyncState

fun editFooderUserFailure(viewModelScope: FooderUserViewModel, exception: Exception,  name: String, dob: String, gender: String, email: String) {
    // postValue lets this be called off the main thread; observers get the state later on the main
    // thread.
    viewModelScope.editProfileLiveData.postValue(
        FooderUserViewModel.EditProfileActionState(AsyncState.Failed(exception){
            viewModelScope.editFooderUser(name, dob, gender, email)
        })
    )
}

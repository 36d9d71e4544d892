/*
 * Reports a failed registration by posting a Failed state to registerLiveData; its retry block
 * resubmits the same request body unchanged.
 */
package com.midarex.foodak2020.viewmodels

import com.midarex.foodak2020.models.user.UserRequestBody
import com.midarex.foodak2020.ui.AsyncState

fun registerFooderUserFailure(viewModelScope: FooderUserViewModel, exception: Exception,  body: UserRequestBody) {
    viewModelScope.registerLiveData.postValue(
        FooderUserViewModel.RegisterActionState(AsyncState.Failed(exception){
            viewModelScope.registerFooderUser(body)
        })
    )
}

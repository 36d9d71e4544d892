/*
 * Reports a failed login by posting a Failed state whose retry block calls loginCustomer again
 * with the same number and password.
 */
package com.midarex.foodak2020.viewmodels

import com.midarex.foodak2020.ui.AsyncState

fun loginCustomerFailure(viewModelScope: FooderUserViewModel, exception: Exception,  fullNumber: String, password: String) {
    viewModelScope.loginLiveData.postValue(
        FooderUserViewModel.LoginActionState(AsyncState.Failed(exception){
            viewModelScope.loginCustomer(fullNumber, password)
        })
    )
}

/*
 * Reports a failed social login. Unlike the other failure helpers, it posts LoginFailed directly
 * instead of wrapping an AsyncState.
 */
package com.midarex.foodak2020.viewmodels

import com.midarex.foodak2020.models.user.SocialMediaType

fun socialLoginCustomerFailure(viewModelScope: FooderUserViewModel, exception: Exception,  socialAccountId: String, accessToken: String, socialMediaType: SocialMediaType) {
    viewModelScope.socialLoginLiveData.postValue(
        FooderUserViewModel.SocialLoginActionState.LoginFailed(exception){
            viewModelScope.socialLoginCustomer(socialAccountId, accessToken, socialMediaType)
        }
    )
}

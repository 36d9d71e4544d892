package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.models.user.LoginUserRequestBody
import com.midarex.foodak2020.models.user.ResendFooderUserOtpRequestBody
import com.midarex.foodak2020.models.user.SocialLoginRequestBody
import com.midarex.foodak2020.models.user.UpdateUserResponse
import com.midarex.foodak2020.models.user.UserRequestBody
import com.midarex.foodak2020.models.user.UserResponse
import com.midarex.foodak2020.models.user.ValidateOtpRequestBody
import com.midarex.foodak2020.repository.network.FoodakService
import org.koin.core.KoinComponent

/**
 * Every method wraps its service call in safeApiCall and passes the caller's onError on unchanged.
 * None of them catches anything itself.
 */
class RepositoryImpl(private val service: FoodakService) : Repository, KoinComponent {

  // ****************
  // For customer
  // ****************

  override suspend fun getCustomerDetails(
    onError: suspend (e: Exception) -> Unit
  ): UpdateUserResponse {
    // The headers are built inside the lambda, so they are read whenever safeApiCall runs it, not
    // once when this method is entered.
    return safeApiCall(
      { service.getCustomerDetails(getCallHeaders().toMap()) },
      onError
    )
  }

  override suspend fun getFooderCustomerDetails(
    onError: suspend (e: Exception) -> Unit
  ): UpdateUserResponse {
    return safeApiCall(
      { service.getFooderCustomerDetails(getCallHeaders().toMap()) },
      onError
    )
  }

  override suspend fun registerCustomer(
    body: UserRequestBody,
    onError: suspend (e: Exception) -> Unit
  ): UpdateUserResponse {
    // Only the register, login and social login calls pass true as the third argument. The others
    // leave it at safeApiCall's default.
    return safeApiCall(
      { service.registerCustomer(getCallHeaders().toMap(), body) },
      onError,
      true
    )
  }

  override suspend fun registerFooderCustomer(
    body: UserRequestBody,
    onError: suspend (e: Exception) -> Unit
  ): UserResponse {
    return safeApiCall(
      { service.registerFooderCustomer(getCallHeaders().toMap(), body) },
      onError,
      true
    )
  }

  override suspend fun loginCustomer(
    body: LoginUserRequestBody,
    onError: suspend (e: Exception) -> Unit
  ): UserResponse {
    return safeApiCall(
      { service.loginCustomer(getCallHeaders().toMap(), body) },
      onError,
      true
    )
  }

  override suspend fun socialLoginCustomer(
    body: SocialLoginRequestBody,
    onError: suspend (e: Exception) -> Unit
  ): UserResponse {
    return safeApiCall(
      { service.socialLoginCustomer(getCallHeaders().toMap(), body) },
      onError,
      true
    )
  }

  override suspend fun validateOtp(
    body: ValidateOtpRequestBody,
    onError: suspend (e: Exception) -> Unit
  ): UserResponse {
    return safeApiCall(
      { service.validateOtp(getCallHeaders().toMap(), body) },
      onError
    )
  }

  override suspend fun resendOtp(
    body: ResendFooderUserOtpRequestBody,
    onError: suspend (e: Exception) -> Unit
  ): GeneralResponse {
    return safeApiCall(
      { service.resendOtp(getCallHeaders().toMap(), body) },
      onError
    )
  }

}

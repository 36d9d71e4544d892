package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.address.AddEditAddressRequestBody
import com.midarex.foodak2020.models.address.AddEditAddressResponse
import com.midarex.foodak2020.models.address.GetAddressesResponse
import com.midarex.foodak2020.models.base.GeneralResponse
import com.midarex.foodak2020.models.user.ChangePasswordRequestBody
import com.midarex.foodak2020.models.user.ForgotPasswordRequestBody
import com.midarex.foodak2020.models.user.ResetPasswordRequestBody
import com.midarex.foodak2020.models.user.UpdateUserResponse
import com.midarex.foodak2020.models.user.UserRequestBody
import com.midarex.foodak2020.models.user.UserResponse
import com.midarex.foodak2020.repository.network.FoodakService
import java.util.HashMap
import okhttp3.MultipartBody
import org.koin.core.KoinComponent

/**
 * Every endpoint builds its headers inside the block given to safeApiCall, so they are read when
 * that block runs rather than when the method is entered. toMap() hands the service a new
 * read-only snapshot, so later changes to the header source do not reach a call already in flight.
 */
class RepositoryImpl(private val service: FoodakService) : KoinComponent, Repository {

    override suspend fun resetPassword(
        body: ResetPasswordRequestBody,
        onError: suspend (Exception) -> Unit
    ): UserResponse? = safeApiCall({ service.resetPassword(getCallHeaders().toMap(), body) }, onError)

    override suspend fun forgotPassword(
        body: ForgotPasswordRequestBody,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? = safeApiCall({ service.forgotPassword(getCallHeaders().toMap(), body) }, onError)

    override suspend fun changePassword(
        body: ChangePasswordRequestBody,
        onError: suspend (Exception) -> Unit
    ): GeneralResponse? = safeApiCall({ service.changePassword(getCallHeaders().toMap(), body) }, onError)

    override suspend fun updateUser(
        body: HashMap<String, String>,
        onError: suspend (Exception) -> Unit
    ): UpdateUserResponse? = safeApiCall({ service.updateUser(getCallHeaders().toMap(), body) }, onError)

    /**
     * The multipart part is forwarded unchanged; its field name and content type are whatever the
     * caller set.
     */
    override suspend fun updateProfilePicture(
        image: MultipartBody.Part,
        onError: suspend (Exception) -> Unit
    ): UpdateUserResponse? = safeApiCall({ service.updateProfilePicture(getCallHeaders().toMap(), image) }, onError)

    override suspend fun updateNumber(
        body: UserRequestBody,
        onError: suspend (Exception) -> Unit
    ): UpdateUserResponse? = safeApiCall({ service.updateNumber(getCallHeaders().toMap(), body) }, onError)

    /**
     * This request sends only headers, with no body.
     */
    override suspend fun getAddresses(onError: suspend (Exception) -> Unit): GetAddressesResponse? =
        safeApiCall({ service.getAddresses(getCallHeaders().toMap()) }, onError)

    override suspend fun addAddress(
        body: AddEditAddressRequestBody,
        onError: suspend (Exception) -> Unit
    ): AddEditAddressResponse? = safeApiCall({ service.addAddress(getCallHeaders().toMap(), body) }, onError)

}

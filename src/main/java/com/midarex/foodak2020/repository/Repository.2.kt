package com.midarex.foodak2020.repository

import com.google.gson.reflect.TypeToken
import com.midarex.foodak2020.models.base.BaseResponse
import com.midarex.foodak2020.repository.network.NetworkLayerFactory
import com.squareup.moshi.JsonAdapter
import retrofit2.Response

/**
 * Returns the body on success. On failure it passes a readable message to onError and returns
 * null, so request failures reach callers through onError rather than as a throw.
 */
suspend fun <T> Repository.safeApiCallGeneric(
    call: suspend () -> Response<T>,
    onError : suspend (Exception) -> Unit
): T?{
    return when (val result = safeApiResultGeneric(call=call)){
        is Result.Success -> result.data
        is Result.Error -> {
            val e = Exception(getApiErrorMessage(result.exception))
            onError(e)
            null
        }
    }
}
suspend fun <T,G : BaseResponse<T>> Repository.safeApiCall(
    call: suspend () -> Response<G>,
    onError : suspend (Exception) -> Unit
, setDeviceId : Boolean = false): G?{
    return when (val result = safeApiResult(call=call)){
        is Result.Success -> result.data.apply {
            // When setDeviceId is true, xDeviceId takes the x-device-id response header, or null
            // if the header is absent.
            if(setDeviceId) xDeviceId = result.headers?.get("x-device-id")
        }
        is Result.Error -> {
            val e = Exception(getApiErrorMessage(result.exception))
            onError(e)
            null
        }
    }
}

private suspend fun <T> safeApiResultGeneric(
    call: suspend () -> Response<T>
): Result<T>{
    try {
        val response = call()
        return if (response.isSuccessful) Result.Success(response.body()!!, response.headers()) else {
            val e = if (response.errorBody() != null) {
                try {

                    var error: String? = response.errorBody()!!.string()

                    val jsonAdapterResponse = NetworkLayerFactory.createMoshiInstance()
                            .adapter(object : TypeToken<BaseResponse<Any>>() {}.type) as JsonAdapter<BaseResponse<*>>

                    val body = jsonAdapterResponse.fromJson(error)
                    error = body?.errorMessages ?: error
                    Exception(error)

                } catch (e: Exception) {
                    Exception(response.errorBody().toString())
                }
            } else {
                Exception(response.raw().message)
            }
            Result.Error(e)
        }
    } catch (e: Exception) {
        return Result.Error(e)
    }
}
private suspend fun <T,G : BaseResponse<T>> safeApiResult(
    call: suspend ()-> Response<G>
): Result<G> {
    try {
        val response = call()
        return if(response.isSuccessful) {
            // A 2xx response is still an error unless the body status is exactly "success". Its
            // errorMessages then become the exception text.
            if(response.body()?.status != "success"){
                val errorMessages=(response.body() as BaseResponse<*>).errorMessages

                Result.Error(Exception(errorMessages))

            }
           else {
                Result.Success(response.body()!!, response.headers())
            }
        } else {
            val e = if(response.errorBody()!=null) {
                try {

                    // The error body is read once into a string. If it parses as BaseResponse, its
                    // errorMessages are used; otherwise the raw text is kept.
                    var error: String? = response.errorBody()!!.string()

                    val jsonAdapterResponse = NetworkLayerFactory.createMoshiInstance()
                            .adapter(object : TypeToken<BaseResponse<Any>>() {}.type) as JsonAdapter<BaseResponse<*>>

                    val body = jsonAdapterResponse.fromJson(error)
                    error = body?.errorMessages ?: error
                     Exception(error)

                } catch (e: Exception) {
                     Exception(response.errorBody().toString())
                }
            } else {
                // Without an error body, the HTTP status message is used.
                Exception(response.raw().message)
            }
            Result.Error(e)
        }
    } catch (e: Exception){
        // Anything thrown by call, such as a network failure, is returned as an error.
        return Result.Error(e)
    }
}

/*
 * Builds the networking stack. It makes an OkHttp client with TLS-only connection specs and equal
 * timeouts, a Moshi instance with the app's adapters, and a Retrofit that uses both.
 * makeServiceFactory then turns an API interface type into an implementation from that Retrofit.
 */
package com.midarex.foodak2020.repository.network

import android.content.Context
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.midarex.foodak2020.utils.moshiadapters.CartItemsAdapter
import com.midarex.foodak2020.utils.moshiadapters.DateTimeAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object NetworkLayerFactory {
  
  /**
   * In seconds: 2 * 60 = 120, used for the connect, read and write timeouts.
   */
  private const val TIME_OUTS = 2L * 60
  
  /**
   * Adds Chucker's inspection interceptor on top of the shared builder. Callers that want a client
   * without it can build from makeHttpClientBuilder.
   */
  fun makeHttpClient(context: Context): OkHttpClient = makeHttpClientBuilder()
    .addInterceptor(ChuckerInterceptor(context))
    .build()
  
  fun makeHttpClientBuilder(): OkHttpClient.Builder {
    return OkHttpClient.Builder()
      .connectionSpecs(listOf(ConnectionSpec.COMPATIBLE_TLS))
      .connectTimeout(TIME_OUTS, TimeUnit.SECONDS)
      .readTimeout(TIME_OUTS, TimeUnit.SECONDS)
      .writeTimeout(TIME_OUTS, TimeUnit.SECONDS)
  }
  
  fun createMoshiInstance(): Moshi {
    return Moshi.Builder().apply {
      add(DateTimeAdapter())
      add(CartItemsAdapter())
      // addLast puts the reflective Kotlin factory behind the custom adapters, so those adapters
      // take precedence for the types they handle.
      addLast(KotlinJsonAdapterFactory())
    }.build()
  }
  
  inline fun <reified T : Any> makeServiceFactory(retrofit: Retrofit): T = retrofit.create(T::class.java) as T
  
  fun makeRetrofit(baseUrl: String, okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(okHttpClient)
    .addConverterFactory(MoshiConverterFactory.create(createMoshiInstance()))
    .build()
  
}

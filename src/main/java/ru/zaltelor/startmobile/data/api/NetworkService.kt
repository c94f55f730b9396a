/*
 * Builds one Retrofit APIService whose OkHttp interceptor adds the current session as an
 * Authorization header to each request.
 */
package ru.zaltelor.startmobile.data.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkService(baseUrl: String) {

    /** The signed-in user's session, sent with each request; AuthRepository keeps it. */
    @Volatile
    var session: String? = null

    private val apiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // Read per request, so a renewed session applies to the next call; while it is null,
            // no header is added.
            session?.let { request.header("Authorization", it) }
            chain.proceed(request.build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(APIService::class.java)

    fun getAPIService(): APIService = apiService
}

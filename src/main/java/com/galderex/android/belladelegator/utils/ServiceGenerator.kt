package com.galderex.android.belladelegator.utils

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services of apis/. Bodies and parts that are not RequestBody go through
 * Gson. The addresses are settings: by default this machine's loopback, where the backend listens.
 */
class ServiceGenerator(baseUrl: String = BASE_URL) {

    private val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun <S> createService(serviceClass: Class<S>): S = retrofit.create(serviceClass)

    companion object {
        var BASE_URL: String = System.getProperty("belladelegator.api", "http://127.0.0.1:8090/")
        var FCM_URL: String = System.getProperty("belladelegator.fcm", BASE_URL)
    }
}

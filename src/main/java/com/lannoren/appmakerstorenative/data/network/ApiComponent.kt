/*
 * Builds the Retrofit client for the backend from one builder recipe in the companion. The recipe
 * sets the endpoint and a Gson converter that parses users with RealmUserDeserializer. It also
 * adds an interceptor that attaches the stored token when one exists. Each ApiComponent builds its
 * api once from this recipe, and AppSpiceService reuses the same recipe.
 */
package com.lannoren.appmakerstorenative.data.network

import com.google.gson.GsonBuilder
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import retrofit.RestAdapter
import retrofit.converter.Converter
import retrofit.converter.GsonConverter

/**
 * The backend's API. The endpoint is the setting `app.api.url` (a system property), by default
 * [LannorenApi.BASE_URL]; the signed-in user's token goes with every call.
 */
class ApiComponent {

    val api: LannorenApi = restAdapterBuilder().build().create(LannorenApi::class.java)

    companion object {
        const val TOKEN_HEADER = "X-User-Token"

        // This is a getter, so the system property is read on each use. A change affects only
        // builders made after it.
        val endpoint: String
            get() = System.getProperty("app.api.url", LannorenApi.BASE_URL)

        val converter: Converter = GsonConverter(GsonBuilder()
                .registerTypeAdapter(RealmUser::class.java, RealmUserDeserializer())
                .create())

        fun restAdapterBuilder(): RestAdapter.Builder = RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setConverter(converter)
                .setRequestInterceptor { request ->
                    UserToken.getToken()?.let { request.addHeader(TOKEN_HEADER, it) }
                }
    }
}

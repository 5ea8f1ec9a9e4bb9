package com.garnedex.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * API Class is responsible of handling server requests and responses and error handling with it.
 * @param apiDomain is the base URL of the API.
 */
class APIUtils private constructor(apiDomain: String) {
    private val TAG = APIUtils::class.java.simpleName
    private val retrofit: Retrofit

    /**
     * This interface is responsible for handling successful response and its error handling.
     */
    interface GenericCallBack<in T> {
        fun onSuccess(results: T?)

        fun onServerError()

        fun onConnectionError()

        fun onAuthenticationError()

        fun onCustomError(message: String)
    }

    init {
        // Routes OkHttp's log lines to Logcat under this class's tag.
        val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                Log.d(TAG, "init: $message")
            }
        })

        // Only request lines and status codes are logged, so tokens and passwords stay out of the log
        logging.level = HttpLoggingInterceptor.Level.BASIC
        // Read and write timeouts are 10000 seconds, about 2 h 47 min. The connect timeout keeps
        // OkHttp's default.
        val httpClient = OkHttpClient.Builder().readTimeout(10000, TimeUnit.SECONDS)
            .writeTimeout(10000, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()

        // Only fields marked @Expose are read or written. Dates use the pattern "yyyy-MM-dd
        // HH:mm:ss", and lenient parsing accepts slightly malformed JSON.
        val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setLenient()
            .create()

        // Setup Retrofit
        this.retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(apiDomain)
            .client(httpClient)
            // Retrofit posts replies to the main thread only where it detects a Dalvik VM; the
            // callbacks below touch views, so they are posted there on every VM.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    /**
     * Enqueues the call asynchronously and maps the result to the callback.
     *
     * @param request:  is the call request for any class.
     * @param callback: Success or Error result callback.
     */
    fun <T> getData(request: Call<T>, callback: GenericCallBack<T>) {
        Log.d(TAG, "********************** HTTP Request **********************")

        Log.d(TAG, "getData: $request.")

        // Asynchronous. On Android, Retrofit delivers these callbacks on the main thread.
        request.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {


                Log.d("Remote", "getData:response:statusCode " + response.code())

                if (response.isSuccessful) {
                    // A 2xx response with no body goes to onCustomError with an empty message, so
                    // onSuccess never receives null from here.
                    if (response.body() == null) {
                        callback.onCustomError("")
                    } else {
                        callback.onSuccess(response.body())
                    }
                } else {

                    // 500 means server error, 401 authentication error, and 404 a fixed "Invalid
                    // Code" message. A 400 response is parsed. Any other non-2xx code is reported
                    // as a connection error.
                    when (response.code()) {
                        500 -> callback.onServerError()

                        401 -> callback.onAuthenticationError()

                        404 -> callback.onCustomError("Invalid Code")
                        // "error" is checked before "message". An array yields its first element.
                        // A 400 with neither key, or with no body, is treated as an authentication
                        // error.
                        400 -> if (response.errorBody() != null) {
                            val body = response.errorBody()!!.string()
                            // A body that is not JSON has neither key.
                            val json = try { JSONObject(body) } catch (e: JSONException) { JSONObject() }
                            if (json.has("error") && json.getString("error").isNotEmpty()) {
                                if (json.get("error") is JSONArray) {
                                    callback.onCustomError(json.getJSONArray("error").get(0).toString())
                                } else if (json.get("error") is String) {
                                    callback.onCustomError(json.getString("error"))
                                }
                            } else if (json.has("message") && json.getString("message").isNotEmpty()) {
                                if (json.get("message") is JSONArray) {
                                    callback.onCustomError(json.getJSONArray("message").get(0).toString())
                                } else if (json.get("message") is String) {
                                    callback.onCustomError(json.getString("message"))
                                }
                            } else {
                                callback.onAuthenticationError()
                            }
                        } else {
                            callback.onAuthenticationError()
                        }

                        else -> callback.onConnectionError()

                    }
                }

                Log.d(TAG, "**********************************************************")
            }

            /*
         * This method responsible of handling any errors of the class call.
         */
            override fun onFailure(call: Call<T>, throwable: Throwable) {
                Log.d(TAG, "onFailure: $throwable")
                Log.d(TAG, "onFailure: " + throwable.cause)
                Log.d(TAG, "getData:onFailure: " + throwable.message)

                // Every failure reaches onConnectionError, with or without a message.
                callback.onConnectionError()
                Log.d(TAG, "**********************************************************")

            }
        })
    }

    /**
     * Retrofit builds an implementation of the service interface backed by the shared client.
     */
    fun <T> getService(serviceClass: Class<T>): T {

        return retrofit.create(serviceClass)
    }

    /**
     * The constructor is private, so instances come through the companion.
     */
    companion object : SingletonHolder<APIUtils, String>(::APIUtils)
}

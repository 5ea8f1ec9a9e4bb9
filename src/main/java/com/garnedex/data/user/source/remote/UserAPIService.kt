/*
 * Declares the user-related HTTP endpoints as a Retrofit interface. Retrofit builds its
 * implementation, and each method returns a Call that has not yet run, which the caller must
 * execute or enqueue. Paths come from Constants or from literals and resolve against the base URL
 * of the Retrofit instance. The @Body arguments become the request body.
 */
package com.garnedex.data.user.source.remote

import com.garnedex.data.user.CustomArrayResponse
import com.garnedex.data.user.ForgotPasswordRequest
import com.garnedex.data.user.ForgotPasswordResponse
import com.garnedex.data.user.LoginRequest
import com.garnedex.data.user.LoginResponse
import com.garnedex.data.user.RequestServiceRequest
import com.garnedex.data.user.RequestServiceResponse
import com.garnedex.data.user.SignUpRequest
import com.garnedex.data.user.SignUpResponse
import com.garnedex.data.user.UpdateUserDataRequest
import com.garnedex.data.user.UserResponse
import com.garnedex.utils.Constants

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface UserAPIService {

    @POST(Constants.SIGN_UP)
    fun signUp(@Body request: SignUpRequest): Call<SignUpResponse>

    @POST(Constants.AUTHENTICATE)
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    @POST(Constants.FORGOT_PASSWORD)
    fun forgotPassword(@Body request: ForgotPasswordRequest): Call<ForgotPasswordResponse>

    /**
     * The Authorization header is sent exactly as the token string is passed, with nothing
     * prefixed to it.
     */
    @POST(Constants.REQUESTS)
    fun submitRequest(@Header("Authorization") token: String, @Body request: RequestServiceRequest): Call<RequestServiceResponse>

    @GET("authenticate/user")
    fun getUserData(@Header("Authorization") token: String): Call<UserResponse>

    /**
     * Retrofit substitutes userId into {user_id}, so a userId of 42 gives users/42.
     */
    @PUT("users/{user_id}")
    fun updateUserData(
            @Path("user_id") userId: Int,
            @Header("Authorization") token: String, @Body updateUserDataRequest: UpdateUserDataRequest): Call<CustomArrayResponse>
}

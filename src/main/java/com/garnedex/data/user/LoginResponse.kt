/*
 * Gson model of a login reply: a token string plus two integer verification flags read from
 * snake_case JSON keys.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("token")
    @Expose
    val token: String,
    @SerializedName("is_verified")
    @Expose
    val isVerified: Int,
    @SerializedName("company_verified")
    @Expose
    val isCompanyVerified: Int
)

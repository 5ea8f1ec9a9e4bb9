package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request for signing up
 *
 * @property username User username
 * @property password User password
 * @property accountType User account type
 */
data class SignUpRequest(
    @SerializedName("email")
    @Expose
    val username: String,
    @SerializedName("password")
    @Expose
    val password: String,
    @SerializedName("account_type_id")
    @Expose
    val accountType: Int,
    @SerializedName("fcm_token")
    @Expose
    val fcmToken: String
)

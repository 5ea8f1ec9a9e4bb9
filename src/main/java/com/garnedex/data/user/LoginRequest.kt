/*
 * Gson body of username, password and fcmToken. The last is written under the "fcm_token" key, so
 * renaming the property leaves the JSON unchanged.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginRequest(

    @Expose
    @SerializedName("username")
    val username: String,

    @Expose
    @SerializedName("password")
    val password: String,

    @Expose
    @SerializedName("fcm_token")
    val fcmToken: String
)

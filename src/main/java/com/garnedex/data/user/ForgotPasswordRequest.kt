/*
 * Gson body holding only a username, written under the "username" key.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ForgotPasswordRequest(

    @Expose
    @SerializedName("username")
    val username: String
)

/*
 * Wraps the single User object that Gson reads from the "user" key.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserResponse(
    @Expose
    @SerializedName("user")
    var user: User
) : Serializable

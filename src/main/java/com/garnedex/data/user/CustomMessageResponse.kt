/*
 * Gson model for a body carrying a single "message" string.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CustomMessageResponse(

    @Expose
    @SerializedName("message")
    val message: String

)

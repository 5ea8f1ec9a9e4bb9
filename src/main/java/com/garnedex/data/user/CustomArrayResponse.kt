/*
 * Gson model for a body whose "message" field holds a list of strings. Both the list and the
 * property can be changed after parsing.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CustomArrayResponse(

    @Expose
    @SerializedName("message")
    var message: MutableList<String>

) : Serializable

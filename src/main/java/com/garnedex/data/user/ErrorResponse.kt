/*
 * Gson model of an error body holding an "error" text and a "company_id" integer, read into
 * companyID.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ErrorResponse(

    @Expose
    @SerializedName("error")
    val error: String,

    @Expose
    @SerializedName("company_id")
    val companyID: Int

) : Serializable

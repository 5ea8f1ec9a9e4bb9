package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Sign Up Response
 */
data class SignUpResponse(
    @SerializedName("created")
    @Expose
    val created: Boolean,
    @SerializedName("error")
    @Expose
    val error: String,
    @SerializedName("company_id")
    @Expose
    val companyID: Int
)

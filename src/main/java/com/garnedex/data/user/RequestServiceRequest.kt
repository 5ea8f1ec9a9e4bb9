/*
 * Body of a service request: description, user and company ids, plus an optional attachment URL
 * and local file.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.File
import java.io.Serializable

data class RequestServiceRequest(
        @SerializedName("request_description") @Expose var requestDescription: String,
        @SerializedName("user_id") @Expose var userId: Int,
        @SerializedName("company_id") @Expose var companyId: Int,
        @SerializedName("attachment")  @Expose var attachment: RequestServiceAttachment? = null,
        val file: File? = null
) : Serializable

/*
 * Wraps one optional attachment URL under the attachment_url key; being Serializable lets it sit
 * inside Serializable requests.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RequestServiceAttachment(
    @SerializedName("attachment_url") @Expose var attachmentUrl: String? = null
) : Serializable

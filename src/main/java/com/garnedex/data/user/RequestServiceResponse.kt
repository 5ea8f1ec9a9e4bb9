/*
 * Reply to a service request, echoing the sent description and ids along with an id and created
 * and updated timestamp strings.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field is nullable, so a reply that lacks any key still parses and that field stays null.
 */
data class RequestServiceResponse(
        @SerializedName("request_description") @Expose var requestDescription: String?,
        @SerializedName("user_id") @Expose var userId: Int?,
        @SerializedName("company_id") @Expose var companyId: Int?,
        @SerializedName("updated_at") @Expose var updatedAt: String?,
        @SerializedName("created_at") @Expose var createdAt: String?,
        @SerializedName("id") @Expose var id: Int?
) : Serializable

/*
 * Carries one request between two companies as read from JSON by Gson. It holds a description, the
 * submitting company's name, email and image, the other company's name, email and image, an
 * optional attachment and a creation date.
 */
package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * Only the three URL fields are nullable. The property description is read from the JSON key
 * request_description, and createdDate is parsed from created_date using the date handling of the
 * Gson instance.
 */
data class Request(
    @SerializedName("id")
    @Expose
    val id: Int,

    @SerializedName("request_description")
    @Expose
    val description: String,

    @SerializedName("submit_company_name")
    @Expose
    val submitCompanyName: String,

    @SerializedName("submit_company_email")
    @Expose
    val submitCompanyEmail: String,

    @SerializedName("company_name")
    @Expose
    val companyName: String,

    @SerializedName("company_email")
    @Expose
    val companyEmail: String,

    @SerializedName("attachment_url")
    @Expose
    val attachmentUrl: String?,

    @SerializedName("company_image_url")
    @Expose
    val companyImageUrl: String?,

    @SerializedName("submit_company_image_url")
    @Expose
    val submitCompanyImageUrl: String?,

    @SerializedName("created_date")
    @Expose
    val createdDate: Date
) : Serializable

/*
 * Pairs a company id with a claim code and password for Gson serialization; each field is optional
 * and starts as null.
 */
package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ClaimVerificationRequest(
    @Expose @SerializedName("company_id") var companyId: Int? = null,
    @Expose @SerializedName("claim_code") var claimCode: String? = null,
    @Expose @SerializedName("password") var password: String? = null
) : Serializable

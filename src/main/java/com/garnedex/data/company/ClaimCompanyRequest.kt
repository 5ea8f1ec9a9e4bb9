/*
 * Carries the id of the company to claim, serialized by Gson as company_id.
 */
package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ClaimCompanyRequest(
    @Expose @SerializedName("company_id") var companyId: Int? = null
) : Serializable

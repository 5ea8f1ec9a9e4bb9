/*
 * Wraps one fax number under the JSON key company_fax, mapped by Gson as above.
 */
package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FaxValidationRequest (

    @Expose
    @SerializedName(value = "company_fax")
    var companyFax: String? = null

) : Serializable

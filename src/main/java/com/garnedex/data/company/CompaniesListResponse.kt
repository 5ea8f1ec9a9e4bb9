/*
 * Holds a parsed company listing: Results fills the companies list and TotalRecords a separate
 * count; neither has a default value.
 */
package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class CompaniesListResponse(
    @SerializedName("TotalRecords")
    @Expose
    var totalRecords: Int,

    @SerializedName("Results")
    @Expose
    var companies: ArrayList<Company>
) : Serializable

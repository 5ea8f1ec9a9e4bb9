/*
 * Asks for one page of companies: page number, page size and an optional SearchObject filter,
 * serialized by Gson under PascalCase keys.
 */
package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garnedex.data.SearchObject
import java.io.Serializable

data class CompaniesListRequest(
    @SerializedName("PageNumber")
    @Expose
    var pageNumber: Int? = null,

    @SerializedName("PageSize")
    @Expose
    var pageSize: Int? = null,

    @SerializedName("SearchObject")
    @Expose
    var searchObject: SearchObject? = null
) : Serializable

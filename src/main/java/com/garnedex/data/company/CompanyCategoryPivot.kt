/*
 * Links one company id to one sub category id, both nullable and serialized by Gson in snake_case.
 */
package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CompanyCategoryPivot(
    @Expose @SerializedName("company_id") var companyId: Int? = null,
    @Expose @SerializedName("sub_category_id") var subCategoryId: Int? = null
) : Serializable

/*
 * Subcategory is a Gson-mapped category record that can also go through Java serialization, and it
 * carries an optional pivot link object.
 */
package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key category_name fills the subcategory property. Serializing an instance with a
 * non-null pivot only succeeds if CompanyCategoryPivot is Serializable as well.
 */
data class Subcategory (
    @SerializedName("id") @Expose
    var id: Int,
    @SerializedName("company_name") @Expose
    var companyName: String? = null,
    @SerializedName("parent_category_id") @Expose
    var parentCategoryId: Int? = null,
    @SerializedName("deleted_at") @Expose
    var deletedAt: String? = null,
    @SerializedName("category_name") @Expose
    var subcategory: String? = null,
    @SerializedName("updated_at") @Expose
    var updatedAt: String? = null,
    @SerializedName("pivot") @Expose
    var pivot: CompanyCategoryPivot? = null
): Serializable

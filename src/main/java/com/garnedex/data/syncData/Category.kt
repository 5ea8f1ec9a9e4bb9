/*
 * Holds one category record read by Gson, each property bound to a snake_case JSON key. The nested
 * categories list holds records of the same type, so one instance can carry a whole subtree.
 * Serializable lets it be passed whole.
 */
package com.garnedex.data.syncData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.mirrajabi.searchdialog.core.Searchable
import java.io.Serializable

data class Category(
    @SerializedName("id")
    @Expose
    var id: Int,

    @SerializedName("category_name")
    @Expose
    var categoryName: String,

    @SerializedName("parent_category_id")
    @Expose
    var parentCategoryId: Int,

    @SerializedName("deleted_at")
    @Expose
    var deletedAt: String,

    @SerializedName("created_at")
    @Expose
    var createdAt: String,

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String,

    @SerializedName("category_image_id")
    @Expose
    var categoryImageId: Int,

    @SerializedName("category_image_url")
    @Expose
    var categoryImageUrl: String?,

    @SerializedName("categories")
    @Expose
    var categories: List<Category>
) : Serializable , Searchable{

    /**
     * Searchable shows this title in a search dialog, so items are listed and matched by category
     * name.
     */
    override fun getTitle(): String = categoryName

}

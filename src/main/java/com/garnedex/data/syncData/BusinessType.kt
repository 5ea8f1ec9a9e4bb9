/*
 * Holds one business type as read from JSON by Gson, with its name and timestamps. It is
 * Serializable so it can be passed between screens. It is Searchable so it can be listed in the
 * search dialog library.
 */
package com.garnedex.data.syncData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.mirrajabi.searchdialog.core.Searchable
import java.io.Serializable

data class BusinessType(
    @Expose
    @SerializedName("id")
    var id: Int,
    @Expose
    @SerializedName("business_type_name")
    var businessTypeName: String,

    @Expose
    @SerializedName("deleted_at")
    var deletedAt: String,
    @Expose
    @SerializedName("created_at")
    var createdAt: String,
    @Expose
    @SerializedName("updated_at")
    var updatedAt: String
):Serializable, Searchable {
    /**
     * Searchable requires a title, and returning the name means the search dialog shows each
     * business type by this name.
     */
    override fun getTitle(): String {
        return this.businessTypeName
    }
}

/*
 * Holds one country record read by Gson from snake_case JSON keys. Flag URL, dial code and country
 * code may be null. When the record is built in Kotlin, these three default to null.
 */
package com.garnedex.data.syncData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.mirrajabi.searchdialog.core.Searchable
import java.io.Serializable

data class Country(
    @SerializedName("id")
    @Expose
    var id: Int,

    @SerializedName("country_name")
    @Expose
    var countryName: String,

    @SerializedName("country_flag_url")
    @Expose
    var countryFlagUrl: String? = null,

    @SerializedName("dial_code")
    @Expose
    val dialCode: String? = null,

    @SerializedName("country_code")
    @Expose
    val countryCode: String? = null,

    @SerializedName("deleted_at")
    @Expose
    var deletedAt: String,

    @SerializedName("created_at")
    @Expose
    var createdAt: String,

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String
) : Serializable , Searchable{

    /**
     * A search dialog lists and matches countries by this name.
     */
    override fun getTitle(): String = countryName

}

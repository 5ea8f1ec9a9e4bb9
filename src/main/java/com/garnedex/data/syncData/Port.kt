/*
 * Describes one port as Gson reads it from JSON, linked to its country by countryId, with optional
 * country name and flag URL; as a Searchable, it gives its port name as the title a search dialog
 * shows.
 */
package com.garnedex.data.syncData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ir.mirrajabi.searchdialog.core.Searchable

import java.io.Serializable

data class Port(
    @SerializedName("id")
    @Expose
    var id: Int,
    @SerializedName("port_name")
    @Expose
    var portName: String?,
    @SerializedName("country_id")
    @Expose
    var countryId: Int,
    @SerializedName("deleted_at")
    @Expose
    var deletedAt: String? = null,
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null,
    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null,

    @SerializedName("country_name")
    @Expose
    var countryName: String? = null,
    @SerializedName("country_flag_url")
    @Expose
    var countryFlagUrl: String? = null,

    ) : Serializable, Searchable {

    /**
     * Returns null when the JSON had no port_name, since portName is nullable.
     */
    override fun getTitle(): String? {
        return portName
    }
}

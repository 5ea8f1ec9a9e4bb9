/*
 * Holds one account type as read from JSON by Gson. The fields carry Expose, so they stay included
 * when Gson only handles exposed fields. Serializable lets the record travel inside a Bundle or
 * Intent.
 */
package com.garnedex.data.syncData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AccountType(
    @Expose
    @SerializedName("id")
    var id: Int,
    @Expose
    @SerializedName("account_type_name")
    var accountTypeName: String,

    @Expose
    @SerializedName("deleted_at")
    var deletedAt: String,
    @Expose
    @SerializedName("created_at")
    var createdAt: String,
    @Expose
    @SerializedName("updated_at")
    var updatedAt: String
):Serializable

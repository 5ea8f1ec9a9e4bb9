/*
 * Groups five reference lists that Gson fills from one JSON object, each read from the key named
 * in its @SerializedName, and is Serializable so the whole set can be passed around as one object.
 */
package com.garnedex.data.syncData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MainData(
    @SerializedName("account_types")
    @Expose
    var accountTypes: MutableList<AccountType>,
    @SerializedName("business_types")
    @Expose
    var businessTypes: MutableList<BusinessType>,
    @SerializedName("countries")
    @Expose
    var countries: MutableList<Country>,
    @SerializedName("categories")
    @Expose
    var categories: MutableList<Category>,
    @SerializedName("ports")
    @Expose
    var ports: MutableList<Port>
) : Serializable

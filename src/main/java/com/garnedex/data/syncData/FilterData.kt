/*
 * Groups the lists under the categories and ports JSON keys. Either list may be null.
 */
package com.garnedex.data.syncData

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FilterData(
    @SerializedName("categories")
    @Expose
    var categories: List<Category>?,

    @SerializedName("ports")
    @Expose
    var ports: List<Port>?

) : Serializable

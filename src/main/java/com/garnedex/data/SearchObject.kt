/*
 * Holds company search filters for Gson: a parent category, its subcategory ids and a port, all
 * mutable.
 */
package com.garnedex.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class SearchObject(
    @Expose @SerializedName("parent_category_id") var categoryId: Int? = null,
    @Expose @SerializedName("sub_categories_ids") var subcategoriesIds: ArrayList<Int> = ArrayList(),
    @Expose @SerializedName("port_id") var portId: Int? = null
) : Serializable {
    companion object {
        /**
         * Renames the Java getter, which would otherwise clash with getInstance(); every caller
         * shares this one lazily built object.
         */
        @get:JvmName("instanceValue")
        val instance: SearchObject by lazy { Holder.instance }
        fun getInstance() = instance
    }

    private object Holder {
        val instance: SearchObject = SearchObject()
    }
}

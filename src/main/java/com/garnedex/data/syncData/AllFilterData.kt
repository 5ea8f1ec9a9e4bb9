/*
 * Keeps the most recently set FilterData for the whole process, through one lazily created
 * instance. filterData stays null until setFilterData is called.
 */
package com.garnedex.data.syncData

class AllFilterData {
    private object Holder { val INSTANCE = AllFilterData() }
    companion object {
        @get:JvmName("instanceValue")
        val instance: AllFilterData by lazy { Holder.INSTANCE }
        fun getInstance() = instance
    }
    /**
     * The JvmName renames keep this property's accessors from clashing on the JVM with the
     * explicit setFilterData and getFilterData methods below.
     */
    @get:JvmName("filterDataValue") @set:JvmName("setFilterDataValue")
    var filterData: FilterData? = null

    fun setFilterData(filterData: FilterData) {
        this.filterData = filterData
    }

    fun getFilterData(): FilterData? = filterData
}

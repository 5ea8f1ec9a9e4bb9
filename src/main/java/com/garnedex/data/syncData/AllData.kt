/*
 * Keeps the most recently set MainData for the whole process, through one lazily created instance.
 * mainData stays null until setMainData is called.
 */
package com.garnedex.data.syncData

class AllData {
    private object Holder { val INSTANCE = AllData() }
    companion object {
        @get:JvmName("instanceValue")
        val instance: AllData by lazy { Holder.INSTANCE }
        fun getInstance() = instance
    }
    /**
     * The JvmName renames keep this property's accessors from clashing with the explicit
     * setMainData and getMainData methods.
     */
    @get:JvmName("mainDataValue") @set:JvmName("setMainDataValue")
    var mainData: MainData? = null

    fun setMainData(mainData: MainData) {
        this.mainData = mainData
    }

    fun getMainData(): MainData? = mainData
}

/*
 * Gson model holding the message string from an add-to-favourite reply.
 */
package com.garnedex.data.company.source

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddToFavouriteResponse (@SerializedName("message") @Expose
                                   val message: String )

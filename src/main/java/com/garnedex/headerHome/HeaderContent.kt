package com.garnedex.headerHome

/**
 * All fields are optional. A null imageId leaves the slider image unchanged when a card is bound.
 */
data class HeaderContent(
    var title: String? = null,
    var description: String? = null,
    val imageId: Int? = null

)

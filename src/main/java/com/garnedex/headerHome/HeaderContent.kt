package com.garnedex.headerHome

/**
 * All fields are optional. A null imageId shows no slider image when a card is bound.
 */
data class HeaderContent(
    var title: String? = null,
    var description: String? = null,
    val imageId: Int? = null

)

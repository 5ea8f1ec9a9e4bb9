/*
 * Holds a company logo record that Gson fills from snake_case JSON keys such as original_image_url
 * and cropper_top. Every property is mutable and nullable, and the class is Serializable, so
 * instances can be written out with Java serialization.
 */
package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only id has no default, so Kotlin callers must pass it. The four cropper values together
 * describe a crop box, and any of them may be absent.
 */
data class LogoImage(
    @SerializedName("id")
    @Expose
    var id: Int?,

    @SerializedName("original_image_url")
    @Expose
    var originalImageUrl: String? = null,

    @SerializedName("image_url")
    @Expose
    var imageUrl: String? = null,

    @SerializedName("cropper_top")
    @Expose
    var cropperTop: Double? = null,

    @SerializedName("cropper_left")
    @Expose
    var cropperLeft: Double? = null,

    @SerializedName("cropper_width")
    @Expose
    var cropperWidth: Double? = null,

    @SerializedName("cropper_height")
    @Expose
    var cropperHeight: Double? = null,

    @SerializedName("deleted_at")
    @Expose
    var deletedAt: String? = null,

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null,

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null
) : Serializable

/*
 * Gson-mapped subset of User fields (name, profile image, job title); each defaults to null, so
 * callers can fill in only the ones they need.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garnedex.data.company.LogoImage
import java.io.Serializable

data class UpdateUserDataRequest(
    @Expose
    @SerializedName("name")
    var name: String? = null,

    @Expose
    @SerializedName("profile_image")
    var profileImage: LogoImage? = null,

    @Expose
    @SerializedName("job_title")
    val jobTitle: String? = null
) : Serializable

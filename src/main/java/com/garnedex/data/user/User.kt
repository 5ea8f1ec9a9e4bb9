/*
 * Holds a user record whose properties Gson binds to the snake_case JSON keys given in each
 * SerializedName annotation. The profile picture reuses LogoImage from the company package,
 * UserResponse wraps this class under one key, and UpdateUserDataRequest mirrors three of its
 * fields.
 */
package com.garnedex.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garnedex.data.company.LogoImage
import java.io.Serializable

/**
 * Only id, isProfileCompleted and isCompanyVerified are non-null without defaults; yes/no-looking
 * values such as isVerified are plain Int, and accountTypeId can be resolved with
 * UserAccountType.fromInt.
 */
data class User(
    @Expose
    @SerializedName("id")
    var id: Int,

    @Expose
    @SerializedName("name")
    var name: String? = null,

    @Expose
    @SerializedName("email")
    var email: String? = null,

    @Expose
    @SerializedName("username")
    var username: String? = null,

    @Expose
    @SerializedName("job_title")
    var jobTitle: String? = null,

    @Expose
    @SerializedName("oauth_provider")
    var oauthProvider: String? = null,

    @Expose
    @SerializedName("oauth_uid")
    var oauthUid: Int? = null,

    @Expose
    @SerializedName("is_verified")
    var isVerified: Int? = null,

    @Expose
    @SerializedName("role_id")
    var roleId: Int? = null,

    @Expose
    @SerializedName("deleted_at")
    var deletedAt: String? = null,

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null,

    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null,

    @Expose
    @SerializedName("profile_image")
    var profileImage: LogoImage? = null,

    @Expose
    @SerializedName("account_type_id")
    val accountTypeId: Int? = null,

    @Expose
    @SerializedName("my_company_id")
    val myCompanyId: Int? = null,

    @Expose
    @SerializedName("is_completed")
    val isProfileCompleted: Int,

    @Expose
    @SerializedName("company_verified")
    val isCompanyVerified: Int,
) : Serializable

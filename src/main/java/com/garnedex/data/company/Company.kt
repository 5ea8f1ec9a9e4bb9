package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because supportAllPorts has no default, Kotlin generates no no-argument constructor, and Gson
 * then creates instances without running any constructor. The defaults here apply only to objects
 * built in code. When parsed from JSON, an absent key leaves a nullable field null, a non-null Int
 * field such as id or supportAllPorts 0, and subcategories null despite its non-null type. Java
 * serialization of this object also requires LogoImage, Subcategory and the list instance to be
 * serializable, or it fails at runtime.
 */
data class Company(

        @Expose
        @SerializedName("id")
        var id: Int = 0,
        @Expose
        @SerializedName("company_name")
        var companyName: String? = null,
        @Expose
        @SerializedName("company_email")
        var companyEmail: String? = null,
        @Expose
        @SerializedName("company_website")
        var companyWebsite: String? = null,
        @Expose
        @SerializedName("company_phone")
        var companyPhone: String? = null,
        @Expose
        @SerializedName("company_address")
        var companyAddress: String? = null,
        @Expose
        @SerializedName("company_fax")
        var companyFax: String? = null,
        @Expose
        @SerializedName("company_description")
        var companyDescription: String? = null,
        @Expose
        @SerializedName("company_additional_info")
        var companyAdditionalInfo: String? = null,
        @Expose
        @SerializedName("port_id")
        var portId: Int? = null,
        @Expose
        @SerializedName("logo_image_id")
        var logoImageId: Int? = null,
        @Expose
        @SerializedName("country_id")
        var countryId: Int? = null,
        @Expose
        @SerializedName("parent_category_id")
        var parentCategoryId: Int? = null,
        @Expose
        @SerializedName("user_id")
        var userId: Int? = null,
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
        @SerializedName("business_type_id")
        var businessTypeId: Int? = null,
        @Expose
        @SerializedName("port_name")
        var portName: String? = null,
        @Expose
        @SerializedName("country_name")
        var countryName: String? = null,
        @Expose
        @SerializedName("business_type_name")
        var businessTypeName: String? = null,
        @Expose
        @SerializedName("logo_image_url")
        var logoImageUrl: String? = null,
        @Expose
        @SerializedName("name")
        var name: String? = null,
        @Expose
        @SerializedName("email")
        var email: String? = null,
        @Expose
        @SerializedName("parent_category_name")
        var parentCategoryName: String? = null,
        @Expose
        @SerializedName("logo_image")
        var logoImage: LogoImage? = null,
        @Expose
        @SerializedName("sub_categories")
        var subcategories: List<Subcategory> = emptyList(),
        @Expose
        @SerializedName("is_my_company")
        var isMyCompany: Int? = null,
        @Expose
        @SerializedName("is_favorite")
        var isFavorite: Int? = null,

        @Expose
        @SerializedName("country_code")
        val phoneCountryCode: String? = null,
        @Expose
        @SerializedName("support_all_ports")
        val supportAllPorts: Int
) : Serializable

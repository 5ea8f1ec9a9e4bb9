/*
 * Holds the company details sent as JSON, with each property bound by @SerializedName to a
 * snake_case key such as company_name. With a Gson instance that honours @Expose, only annotated
 * properties are written, so path, register and imageChanged stay out of that JSON. subCategories
 * defaults to an empty list and so is written as an empty array rather than left out.
 */
package com.garnedex.data.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Being a data class, equals, hashCode and copy also cover the three unexposed flags. Java
 * serialization of an instance with a non-null logoImage throws NotSerializableException unless
 * LogoImage is Serializable too.
 */
data class CreateCompanyRequest(

    @Expose
    @SerializedName(value = "id")
    val id: Int? = null,

    @Expose
    @SerializedName(value = "company_name")
    var companyName: String? = null,

    @Expose
    @SerializedName(value = "company_phone")
    var companyPhone: String? = null,

    @Expose
    @SerializedName(value = "company_email")
    var companyEmail: String? = null,

    @Expose
    @SerializedName(value = "company_website")
    var companyWebsite: String? = null,

    @Expose
    @SerializedName(value = "country_id")
    var countryId: Int? = null,

    @Expose
    @SerializedName(value = "port_id")
    var portId: Int? = null,

    @Expose
    @SerializedName(value = "company_description")
    var companyDescription: String? = null,

    @Expose
    @SerializedName(value = "company_additional_info")
    var companyAdditionalInfo: String? = null,

    @Expose
    @SerializedName(value = "company_address")
    var companyAddress: String? = null,

    @Expose
    @SerializedName(value = "company_fax")
    var companyFax: String? = null,

    @Expose
    @SerializedName(value = "parent_category_id")
    var parentCategoryId: Int? = null,

    @Expose
    @SerializedName(value = "business_type_id")
    var businessTypeId: Int? = null,

    @Expose
    @SerializedName(value = "sub_category_ids")
    var subCategories: ArrayList<Int> = arrayListOf(),

    @Expose
    @SerializedName(value = "logo_image")
    var logoImage: LogoImage? = null,

    @Expose
    @SerializedName(value = "country_code")
    var countryCode: String? = null,

    @Expose
    @SerializedName(value = "support_all_ports")
    var supportAllPorts: Int = 0,

    var path: String? = null,
    var register: Boolean = true,
    var imageChanged: Boolean = false
): Serializable

/*
 * Declares the Retrofit endpoints for companies: creating, validating, updating, claiming and
 * favouriting them, listing and fetching them, and loading sent and received requests. Retrofit
 * builds the implementation, and each method only returns an unexecuted Call that the caller must
 * execute or enqueue. The token is sent unchanged as the Authorization header, so any scheme
 * prefix must already be part of the string. Where the token is nullable, Retrofit leaves the
 * header out when it is null.
 */
package com.garnedex.data.company.source.remote

import com.garnedex.data.company.ClaimCompanyRequest
import com.garnedex.data.company.ClaimVerificationRequest
import com.garnedex.data.company.CompaniesListRequest
import com.garnedex.data.company.CompaniesListResponse
import com.garnedex.data.company.Company
import com.garnedex.data.company.CreateCompanyRequest
import com.garnedex.data.company.FaxValidationRequest
import com.garnedex.data.company.Request
import com.garnedex.data.company.source.AddToFavouriteResponse
import com.garnedex.data.user.CustomMessageResponse
import com.garnedex.utils.Constants
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface CompanyAPIService {

    @POST(Constants.VERIFY_CLAIM_COMPANY)
    fun verifyClaimCompany(@Body request: ClaimVerificationRequest,@Header("Authorization") token: String?): Call<CustomMessageResponse>

    /**
     * Like verifyClaimCompany, this accepts a null token and then sends no Authorization header.
     */
    @POST(Constants.CLAIM_COMPANY)
    fun claimCompany(@Body request: ClaimCompanyRequest,@Header("Authorization") token: String?): Call<CustomMessageResponse>

    /**
     * The companyId is put into the path, and the body has the same type that createCompany uses.
     */
    @PUT("companies/{company_id}")
    fun updateCompany(@Body request: CreateCompanyRequest,@Header("Authorization") token: String,@Path("company_id") companyId : Int): Call<Company>

    @POST(Constants.COMPANIES)
    fun createCompany(@Body request: CreateCompanyRequest,@Header("Authorization") token: String): Call<Company>

    /**
     * Posts the same body type as createCompany to a separate path and gets back only a message,
     * not a Company.
     */
    @POST("companies/validate")
    fun validateCompanyRequest(@Body request: CreateCompanyRequest,@Header("Authorization") token: String): Call<CustomMessageResponse>

    @POST("companies/fax-validate")
    fun validateCompanyFax(@Header("Authorization") token: String, @Body faxValidationRequest: FaxValidationRequest):Call<CustomMessageResponse>

    @POST("companies/{company_id}/favorites")
    fun addToFavourite(@Header("Authorization") token: String, @Path("company_id") companyId: Int):Call<AddToFavouriteResponse>

    /**
     * Uses DELETE on a path ending in "remove" and returns the same response type as
     * addToFavourite.
     */
    @DELETE("companies/{company_id}/favorites/remove")
    fun deleteFavourite(@Header("Authorization") token: String, @Path("company_id") companyId: Int):Call<AddToFavouriteResponse>

    @GET(Constants.SUBMITTED_PROPOSAL)
    fun getSubmittedRequests(@Header("Authorization") token: String):Call<List<Request>>

    @GET(Constants.MY_REQUESTS)
    fun getReceivedRequests(@Header("Authorization") token: String):Call<List<Request>>

    /**
     * Filters go in a POST body, not in query parameters.
     */
    @POST("companies/filtered-list")
    fun getCompanies(@Body companiesListRequest: CompaniesListRequest,@Header("Authorization") token: String?):Call<CompaniesListResponse>

    @GET("companies/{company_id}")
    fun getCompanyDetails(@Path("company_id") companyId: Int,@Header("Authorization") token: String?):Call<Company>

    @GET(Constants.FAVOURITES_COMPANIES)
    fun getFavourites(@Header("Authorization") token: String):Call<List<Company>>
}

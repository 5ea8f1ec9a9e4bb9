/*
 * Declares the asynchronous company operations and the callback types that deliver their results.
 * Every method returns Unit and reports its outcome only through the callback passed in. Each
 * callback interface has one typed onSuccess and the same four failure paths: connection, server,
 * authentication and a custom message. Operations with no result payload reuse
 * UserDataSource.BasicCallback.
 */
package com.garnedex.data.company.source

import com.garnedex.data.company.ClaimVerificationRequest
import com.garnedex.data.company.CompaniesListRequest
import com.garnedex.data.company.CompaniesListResponse
import com.garnedex.data.company.Company
import com.garnedex.data.company.CreateCompanyRequest
import com.garnedex.data.company.FaxValidationRequest
import com.garnedex.data.company.Request
import com.garnedex.data.user.source.UserDataSource

/**
 * Every operation needs a callback because no method returns a value directly.
 */
interface CompanyDataSource {
    /**
     * The token is nullable for getCompanies, getCompanyDetails, claimCompany and
     * verifyClaimCompany, so implementations must accept a null token there. The other operations
     * take a non-null token.
     */
    fun getCompanies(companiesListRequest: CompaniesListRequest, token: String?, callBack: CompaniesCallBack)

    fun getCompanyDetails(companyId: Int, token: String?, callBack : CompanyDetailsCallBack)

    /**
     * Create and update both report the resulting Company through CompanyDetailsCallBack, the same
     * callback type used by getCompanyDetails.
     */
    fun createCompany(request: CreateCompanyRequest, token: String, callback: CompanyDetailsCallBack)

    fun updateCompany(request: CreateCompanyRequest, token: String, companyId: Int, callback: CompanyDetailsCallBack)

    /**
     * Received and submitted requests share RequestListCallback, so one listener type can handle
     * either list.
     */
    fun getReceivedRequests(token: String, callback: RequestListCallback)

    fun getSubmittedRequests(token: String, callback: RequestListCallback)

    fun getFavourites(token: String, callback: CompanyListCallback)

    /**
     * Adding, deleting, validating, claiming and fax validation yield no typed data, only success
     * or one of the failure outcomes on BasicCallback.
     */
    fun addToFavourite(token: String, companyId: Int, callback: UserDataSource.BasicCallback)

    fun deleteFavourite(token: String, companyId: Int, callback: UserDataSource.BasicCallback)

    fun validateCompanyRequest(request: CreateCompanyRequest, token: String, callback: UserDataSource.BasicCallback)

    fun claimCompany(token: String?, companyId: Int, callback: UserDataSource.BasicCallback)

    fun verifyClaimCompany(token: String?, verification: ClaimVerificationRequest, callback: UserDataSource.BasicCallback)

    fun validateCompanyFax(token: String, faxValidationRequest: FaxValidationRequest, callback: UserDataSource.BasicCallback)

    /**
     * Exactly one of these methods is expected per call. onCustomError carries a displayable
     * message, while the other failures carry no details.
     */
    interface CompaniesCallBack {
        fun onSuccess(companiesResponse: CompaniesListResponse)

        fun onConnectionError()

        fun onServerError()

        fun onAuthenticationError()

        fun onCustomError(message: String)
    }

    interface CompanyDetailsCallBack {
        fun onSuccess(company: Company)

        fun onConnectionError()

        fun onServerError()

        fun onAuthenticationError()

        fun onCustomError(message: String)
    }

    interface RequestListCallback {
        fun onSuccess(requests: List<Request>)

        fun onConnectionError()

        fun onServerError()

        fun onAuthenticationError()

        fun onCustomError(message: String)
    }

    interface CompanyListCallback {
        fun onSuccess(companies: List<Company>)

        fun onConnectionError()

        fun onServerError()

        fun onAuthenticationError()

        fun onCustomError(message: String)
    }

}

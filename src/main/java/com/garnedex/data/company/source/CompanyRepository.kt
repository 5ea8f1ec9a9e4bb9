/*
 * CompanyRepository is the single entry point for company operations and passes each one unchanged
 * to a CompanyRemoteDataSource. It does no caching, validation or result mapping, so the callback
 * a caller supplies is the same object the remote source receives. Instances come from the
 * companion SingletonHolder, which is given the private constructor as its factory. The remote
 * source must therefore be supplied when the holder creates the instance.
 */
package com.garnedex.data.company.source

import com.garnedex.data.company.ClaimVerificationRequest
import com.garnedex.data.company.CompaniesListRequest
import com.garnedex.data.company.CreateCompanyRequest
import com.garnedex.data.company.FaxValidationRequest
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.utils.SingletonHolder

/**
 * Because the constructor is private, outside code cannot create a repository directly and must go
 * through the companion.
 */
class CompanyRepository private constructor(private val remote: CompanyRemoteDataSource) : CompanyDataSource {
    private val TAG = "CompanyRepository"

    /**
     * Each override forwards its arguments in the same order and with the same nullability, so a
     * null token reaches the remote source unchanged.
     */
    override fun getCompanies(companiesListRequest: CompaniesListRequest, token: String?, callBack: CompanyDataSource.CompaniesCallBack) {
        remote.getCompanies(companiesListRequest, token, callBack)
    }

    override fun getCompanyDetails(companyId: Int, token: String?, callBack: CompanyDataSource.CompanyDetailsCallBack) {
        remote.getCompanyDetails(companyId, token, callBack)
    }

    /**
     * Create and update delegate directly. Any checks on the request belong to the remote layer,
     * or to a separate validateCompanyRequest call made beforehand.
     */
    override fun createCompany(request: CreateCompanyRequest, token: String, callback: CompanyDataSource.CompanyDetailsCallBack) {
        remote.createCompany(request, token, callback)
    }

    override fun updateCompany(request: CreateCompanyRequest, token: String, companyId: Int, callback: CompanyDataSource.CompanyDetailsCallBack) {
        remote.updateCompany(request, token, companyId, callback)
    }

    /**
     * Request lists arrive through the caller's callback with no filtering at this level.
     */
    override fun getReceivedRequests(token: String, callback: CompanyDataSource.RequestListCallback) {
        remote.getReceivedRequests(token, callback)
    }

    override fun getSubmittedRequests(token: String, callback: CompanyDataSource.RequestListCallback) {
        remote.getSubmittedRequests(token, callback)
    }

    override fun getFavourites(token: String, callback: CompanyDataSource.CompanyListCallback) {
        remote.getFavourites(token, callback)
    }

    /**
     * For both favourite operations, the outcome arrives only through BasicCallback.
     */
    override fun addToFavourite(token: String, companyId: Int, callback: UserDataSource.BasicCallback) {
        remote.addToFavourite(token, companyId, callback)
    }

    override fun deleteFavourite(token: String, companyId: Int, callback: UserDataSource.BasicCallback) {
        remote.deleteFavourite(token, companyId, callback)
    }

    override fun validateCompanyRequest(request: CreateCompanyRequest, token: String, callback: UserDataSource.BasicCallback) {
        remote.validateCompanyRequest(request, token, callback)
    }

    /**
     * Both claiming and verifying a claim pass through a possibly null token.
     */
    override fun claimCompany(token: String?, companyId: Int, callback: UserDataSource.BasicCallback) {
        remote.claimCompany(token, companyId, callback)
    }

    override fun verifyClaimCompany(token: String?, verification: ClaimVerificationRequest, callback: UserDataSource.BasicCallback) {
        remote.verifyClaimCompany(token, verification, callback)
    }

    override fun validateCompanyFax(token: String, faxValidationRequest: FaxValidationRequest, callback: UserDataSource.BasicCallback) {
        remote.validateCompanyFax(token, faxValidationRequest, callback)
    }

    /**
     * The constructor reference handed to SingletonHolder ties instance creation to a
     * CompanyRemoteDataSource argument.
     */
    companion object : SingletonHolder<CompanyRepository, CompanyRemoteDataSource>(::CompanyRepository)
}

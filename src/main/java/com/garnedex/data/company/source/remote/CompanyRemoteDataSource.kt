/*
 * Wraps the company endpoints of a remote API behind the CompanyDataSource callback interface.
 * Each method builds a call from the shared service and passes it to APIUtils.getData with an
 * anonymous GenericCallBack. That callback relays success and the four error kinds to the caller's
 * callback of the same name. The methods differ only in which response type they expect and in
 * what they do with a null or unused success body. Callers get the single instance through the
 * companion object, and the only state is the service proxy created at construction.
 */
package com.garnedex.data.company.source.remote

import com.garnedex.data.company.ClaimCompanyRequest
import com.garnedex.data.company.ClaimVerificationRequest
import com.garnedex.data.company.Company
import com.garnedex.data.company.CompaniesListRequest
import com.garnedex.data.company.CompaniesListResponse
import com.garnedex.data.company.CreateCompanyRequest
import com.garnedex.data.company.FaxValidationRequest
import com.garnedex.data.company.Request
import com.garnedex.data.company.source.AddToFavouriteResponse
import com.garnedex.data.company.source.CompanyDataSource
import com.garnedex.data.user.CustomMessageResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.utils.APIUtils
import com.garnedex.utils.Constants

class CompanyRemoteDataSource : CompanyDataSource {
    private val TAG = "CompanyRemoteDataSource"

    /**
     * Created once per instance and reused by every request method below, so each method only has
     * to build its call and pick a response type.
     */
    private val service: CompanyAPIService =
        APIUtils.getInstance(Constants.API_DOMAIN).getService(CompanyAPIService::class.java)

    /**
     * Fetches a page or filter of companies described by companiesListRequest; the token may be
     * null and is passed to the service as is.
     */
    override fun getCompanies(
        companiesListRequest: CompaniesListRequest,
        token: String?,
        callBack: CompanyDataSource.CompaniesCallBack
    ) {
        val call = service.getCompanies(companiesListRequest, token)

        // Results and failures arrive only through this anonymous callback, so getCompanies
        // returns before any outcome is known.
        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<CompaniesListResponse> {
            override fun onSuccess(results: CompaniesListResponse?) {
                // Only a non-null body reaches callBack.onSuccess; unlike the methods from
                // createCompany on, a null body has no elvis fallback here.
                results?.let {
                    callBack.onSuccess(it)
                }
            }

            // Each error kind from APIUtils maps one-to-one onto the method of the same name, so
            // callers see the same categories no matter which endpoint failed.
            override fun onServerError() {
                callBack.onServerError()
            }

            override fun onConnectionError() {
                callBack.onConnectionError()
            }

            override fun onAuthenticationError() {
                callBack.onAuthenticationError()
            }

            // The message is forwarded unchanged, so any text shown to the user comes from
            // APIUtils or the server, not from this class.
            override fun onCustomError(message: String) {
                callBack.onCustomError(message)
            }
        })
    }

    /**
     * Loads one company by id and reuses the same one-to-one forwarding pattern as getCompanies,
     * including relaying only a non-null body.
     */
    override fun getCompanyDetails(
        companyId: Int,
        token: String?,
        callBack: CompanyDataSource.CompanyDetailsCallBack
    ) {
        val call = service.getCompanyDetails(companyId, token)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<Company> {
            override fun onSuccess(results: Company?) {
                results?.let {
                    callBack.onSuccess(it)
                }
            }

            override fun onServerError() {
                callBack.onServerError()
            }

            override fun onConnectionError() {
                callBack.onConnectionError()
            }

            override fun onAuthenticationError() {
                callBack.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callBack.onCustomError(message)
            }
        })
    }

    /**
     * The token is non-null here, whereas the two lookup methods above accept a null token.
     */
    override fun createCompany(
        request: CreateCompanyRequest,
        token: String,
        callback: CompanyDataSource.CompanyDetailsCallBack
    ) {
        val call = service.createCompany(request, token)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<Company> {
            override fun onSuccess(results: Company?) {
                // The elvis branch turns a successful response with a null body into
                // onServerError, so the caller always receives a Company or an error.
                results?.let { callback.onSuccess(it) } ?: callback.onServerError()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }

    /**
     * Takes the same CreateCompanyRequest as createCompany; the target company is chosen by the
     * separate companyId, not by any field of the request.
     */
    override fun updateCompany(
        request: CreateCompanyRequest,
        token: String,
        companyId: Int,
        callback: CompanyDataSource.CompanyDetailsCallBack
    ) {
        val call = service.updateCompany(request, token, companyId)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<Company> {
            override fun onSuccess(results: Company?) {
                results?.let { callback.onSuccess(it) } ?: callback.onServerError()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }

    /**
     * Returns the requests received by the token's owner; the service call needs nothing but the
     * token.
     */
    override fun getReceivedRequests(
        token: String,
        callback: CompanyDataSource.RequestListCallback
    ) {
        val call = service.getReceivedRequests(token)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<List<Request>> {
            override fun onSuccess(results: List<Request>?) {
                // An empty list is still a non-null body and is delivered through onSuccess; only
                // a null body becomes onServerError.
                results?.let {
                    callback.onSuccess(it)
                } ?: callback.onServerError()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }

    /**
     * Mirrors getReceivedRequests against the submitted-requests endpoint, with the same
     * null-to-server-error rule.
     */
    override fun getSubmittedRequests(
        token: String,
        callback: CompanyDataSource.RequestListCallback
    ) {
        val call = service.getSubmittedRequests(token)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<List<Request>> {
            override fun onSuccess(results: List<Request>?) {
                results?.let {
                    callback.onSuccess(it)
                } ?: callback.onServerError()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }


    /**
     * Delivers the favourite companies as a list; as above, empty means success and null means
     * onServerError.
     */
    override fun getFavourites(token: String, callback: CompanyDataSource.CompanyListCallback) {
        val call = service.getFavourites(token)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<List<Company>> {
            override fun onSuccess(results: List<Company>?) {
                results?.let {
                    callback.onSuccess(it)
                } ?: callback.onServerError()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }

    /**
     * Reports completion only through BasicCallback, so whatever the server returns in
     * AddToFavouriteResponse is not passed on.
     */
    override fun addToFavourite(
        token: String,
        companyId: Int,
        callback: UserDataSource.BasicCallback
    ) {
        val call = service.addToFavourite(token, companyId)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<AddToFavouriteResponse> {
            // Any response APIUtils treats as successful counts as success, even one with a null
            // body, because results is never read.
            override fun onSuccess(results: AddToFavouriteResponse?) {
                callback.onSuccess()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }

    /**
     * Parses the reply with the same AddToFavouriteResponse type as addToFavourite and, likewise,
     * ignores its content.
     */
    override fun deleteFavourite(
        token: String,
        companyId: Int,
        callback: UserDataSource.BasicCallback
    ) {
        val call = service.deleteFavourite(token, companyId)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<AddToFavouriteResponse> {
            override fun onSuccess(results: AddToFavouriteResponse?) {
                callback.onSuccess()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }

    /**
     * Sends a CreateCompanyRequest for checking only; the CustomMessageResponse text is dropped,
     * so success carries no details and failures rely on the error callbacks.
     */
    override fun validateCompanyRequest(request: CreateCompanyRequest, token: String, callback: UserDataSource.BasicCallback) {
        val call = service.validateCompanyRequest(request, token)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<CustomMessageResponse> {
            override fun onSuccess(results: CustomMessageResponse?) {
                callback.onSuccess()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }

    override fun claimCompany(token: String?, companyId: Int, callback: UserDataSource.BasicCallback) {
        // The companyId is wrapped in a ClaimCompanyRequest body, and the token may be null here.
        // The service takes the body before the token, which is the reverse of
        // validateCompanyFax's order.
        val call = service.claimCompany(ClaimCompanyRequest(companyId), token)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<CustomMessageResponse> {
            override fun onSuccess(results: CustomMessageResponse?) {
                callback.onSuccess()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }

    override fun verifyClaimCompany(
        token: String?,
        verification: ClaimVerificationRequest,
        callback: UserDataSource.BasicCallback
    ) {
        // Same argument order as claimCompany: the verification body first, then the possibly null
        // token.
        val call = service.verifyClaimCompany(verification, token)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<CustomMessageResponse> {
            override fun onSuccess(results: CustomMessageResponse?) {
                callback.onSuccess()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }

    override fun validateCompanyFax(
        token: String,
        faxValidationRequest: FaxValidationRequest,
        callback: UserDataSource.BasicCallback
    ) {
        // The token comes first in this service call, so the arguments must follow each service
        // method's own parameter order rather than a shared pattern.
        val call = service.validateCompanyFax(token, faxValidationRequest)

        APIUtils.getInstance(Constants.API_DOMAIN).getData(call, object : APIUtils.GenericCallBack<CustomMessageResponse> {
            // As with the other BasicCallback methods, the returned message is discarded and only
            // the fact of success is reported.
            override fun onSuccess(results: CustomMessageResponse?) {
                callback.onSuccess()
            }

            override fun onServerError() {
                callback.onServerError()
            }

            override fun onConnectionError() {
                callback.onConnectionError()
            }

            override fun onAuthenticationError() {
                callback.onAuthenticationError()
            }

            override fun onCustomError(message: String) {
                callback.onCustomError(message)
            }
        })
    }

    // Holds the eagerly created singleton; the companion exposes it lazily.
    private object Holder {
        /**
         * Constructed when Holder is first initialised, which happens on the first read of the
         * companion's lazy instance. Since the JVM initialises a class only once, repeated reads
         * see the same object.
         */
        val instance = CompanyRemoteDataSource()
    }

    /**
     * Gives Kotlin callers the instance property and gives callers through this companion the
     * getInstance() function. Both return the object held in Holder.
     */
    companion object {
        /**
         * Without this rename, the property getter and the getInstance() function below would both
         * compile to getInstance() on the JVM and clash. Renaming the getter to instanceValue lets
         * both members exist.
         */
        @get:JvmName("instanceValue")
        val instance: CompanyRemoteDataSource by lazy {
            // The default lazy delegate is synchronised, so concurrent first calls all receive the
            // same Holder.instance.
            Holder.instance
        }
        /**
         * Reads through the lazy property, so the first call triggers Holder's initialisation and
         * every later call returns that same object.
         */
        fun getInstance() = instance
    }
}

/*
 * Saves the company details from the fourth registration step through the repositories and reports
 * the outcome to the view. updateCompanyData turns on the loading indicator and may upload a new
 * logo file first. It then creates or updates the company, depending on request.register, and
 * every failure callback turns the indicator off again. Creating also stores the returned company
 * id and marks the profile completed in the user repository, and later updates read that id back.
 * Each remote call reads the user token with !!, so a token must already be stored.
 */
package com.garnedex.registerCompany.RegistrationStep4

import android.util.Log

import com.garnedex.data.company.Company
import com.garnedex.data.company.CreateCompanyRequest
import com.garnedex.data.company.LogoImage
import com.garnedex.data.company.source.CompanyDataSource
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository

import java.io.File

class FourthStepRegistrationPresenter(private val view: FourthStepRegistrationContract.View,
                                      private val userRepository: UserRepository,
                                      private val companyRepository: CompanyRepository)
    : FourthStepRegistrationContract.Presenter {

    private val TAG: String = "FourthStepRegPre"

    init {
        // Registers this presenter with the view at construction time, so the view can call into
        // it as soon as it exists.
        this.view.setPresenter(this)
    }
    override fun updateCompanyData(request: CreateCompanyRequest) {

        view.setLoadingIndicator(true)
        // The upload happens only when a path is present and imageChanged is set. Otherwise the
        // request goes out with whatever logoImage it already carries.
        if (request.path != null && request.imageChanged){
            val file = File(request.path)
            userRepository.uploadImage(userRepository.getUserToken()!!,file,object:UserDataSource.UserImageUploadCallback{
                override fun onSuccess(result: String) {
                    // The string returned by the upload fills both string fields of the new
                    // LogoImage. Create or update runs only after this success, so the saved
                    // company refers to the uploaded image.
                    request.logoImage = LogoImage(null,result,result)
                    if (request.register){
                        createCompanyRequest(request)
                    }
                    else {
                        updateCompanyRequest(request)
                    }
                }

                override fun onServerError() {
                    // An upload failure ends the flow here: no company call is made, and the view
                    // gets the matching message plus the indicator turned off.
                    view.showServerErrorMessage()
                    view.setLoadingIndicator(false)
                }

                override fun onConnectionError() {
                    view.showConnectionErrorMessage()
                    view.setLoadingIndicator(false)
                }

                override fun onAuthenticationError() {
                    view.showAuthenticationErrorMessage()
                    view.setLoadingIndicator(false)
                }

                override fun onCustomError(message: String) {
                    view.showMessage(message)
                    view.setLoadingIndicator(false)
                }
            })
        }
        else {
            // With no new image to upload, the save goes straight to create or update.
            if (request.register){
                createCompanyRequest(request)
            }
            else {
                updateCompanyRequest(request)
            }
        }

    }

    private fun createCompanyRequest(request: CreateCompanyRequest){

        companyRepository.createCompany(request,userRepository.getUserToken()!!,object : CompanyDataSource.CompanyDetailsCallBack{
            override fun onSuccess(company: Company) {
                Log.d(TAG, "onSuccess: "+company)
                // Stores the new company's id, which updateCompanyRequest later passes to
                // updateCompany through getCompanyId.
                userRepository.setCompanyId(company.id)
                userRepository.setProfileCompleted(true)
                view.setRegisterSuccess()
                view.setLoadingIndicator(false)
            }

            override fun onServerError() {
                view.showServerErrorMessage()
                view.setLoadingIndicator(false)
            }

            override fun onConnectionError() {
                view.showConnectionErrorMessage()
                view.setLoadingIndicator(false)
            }

            override fun onAuthenticationError() {
                view.showAuthenticationErrorMessage()
                view.setLoadingIndicator(false)
            }

            override fun onCustomError(message: String) {
                view.showMessage(message)
                view.setLoadingIndicator(false)
            }
        })
    }

    private fun updateCompanyRequest(request: CreateCompanyRequest) {

        // The company id comes from the user repository, where createCompanyRequest stored it
        // after a successful registration.
        companyRepository.updateCompany(request,userRepository.getUserToken()!!,userRepository.getCompanyId(),object : CompanyDataSource.CompanyDetailsCallBack{
            override fun onSuccess(company: Company) {
                view.setUpdateSuccess()
                view.setLoadingIndicator(false)
            }

            override fun onServerError() {
                view.showServerErrorMessage()
                view.setLoadingIndicator(false)
            }

            override fun onConnectionError() {
                view.showConnectionErrorMessage()
                view.setLoadingIndicator(false)
            }

            override fun onAuthenticationError() {
                view.showAuthenticationErrorMessage()
                view.setLoadingIndicator(false)
            }

            override fun onCustomError(message: String) {
                view.showMessage(message)
                view.setLoadingIndicator(false)
            }
        })
    }

    /**
     * No work is needed on start; everything runs from updateCompanyData.
     */
    override fun start() {

    }

}

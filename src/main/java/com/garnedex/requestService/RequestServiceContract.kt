/*
 * Declares what the service-request screen and its presenter ask of each other. The view exposes
 * loading indicators, back navigation, company display and description-field error states. The
 * presenter supplies ids, asks for the user's company, validates the description and submits a
 * RequestServiceRequest.
 */
package com.garnedex.requestService

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.company.Company
import com.garnedex.data.user.RequestServiceRequest

interface RequestServiceContract {

    interface View : BaseView<Presenter> {

        fun setLoadingIndicator(isActive: Boolean)

        fun setSubmitBtnLoadingIndicator(isActive: Boolean)

        fun navigateBack()

        fun showCompanyData(company: Company)

        fun showEmptyDescriptionFieldErrorMessage()

        fun setValidDescriptionField()
    }

    interface Presenter : BasePresenter {

        fun getUserId(): Int

        fun getCompanyId(): Int

        fun getUserCompany()

        fun checkDescriptionField(descriptionText: String) : Boolean

        fun submitRequest(request: RequestServiceRequest)
    }

}

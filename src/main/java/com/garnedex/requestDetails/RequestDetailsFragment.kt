/*
 * Displays one request's email, sending company, target company and description, and lets the user
 * open its attachment. It takes the Request from its host RequestDetailsActivity rather than from
 * arguments, so it must be hosted there. onActivityCreated wires the download button and fills the
 * text views once the view exists. The error and message methods pass the presenter's calls on to
 * helpers inherited from BaseFragment.
 */
package com.garnedex.requestDetails

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.TextView
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.data.company.Request
import com.garnedex.utils.Constants

class RequestDetailsFragment : BaseFragment(), RequestDetailsContract.View {

    private var presenter: RequestDetailsContract.Presenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_request_details, container, false)
    }

    /**
     * Runs after onCreateView has inflated the layout, so view is non-null for the view!! lookups
     * in both helpers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setDownloadFileButtonListener()
        bindRequestDetails()
    }

    override fun setPresenter(presenter: RequestDetailsContract.Presenter) {
        this.presenter = presenter
    }

    override fun showServerErrorMessage() {
        showServerError()
    }

    override fun showAuthenticationErrorMessage() {
        showAuthenticationError()
    }

    override fun showConnectionErrorMessage() {
        showConnectionError()
    }

    override fun showMessage(message: String) {
        showMessageOf(message)
    }

    private fun bindRequestDetails() {
        if (activity == null) {
            return
        }
        val activity = this.getRequestDetailsActivity()
        if (activity != null) {
            val request: Request? = activity.request
            if (request != null) {
                // Bind data

                val txtEmail: TextView = view!!.findViewById(R.id.txtEmail)
                txtEmail.text = request.submitCompanyEmail

                val txtCompanyFrom: TextView = view!!.findViewById(R.id.txtCompanyFrom)
                txtCompanyFrom.text = request.submitCompanyName

                val txtCompanyTo: TextView = view!!.findViewById(R.id.txtCompanyTo)
                txtCompanyTo.text = request.companyName

                val txtDescription: TextView = view!!.findViewById(R.id.txtDescription)
                txtDescription.text = request.description
            }
        }
    }

    private fun setDownloadFileButtonListener() {
        val btnDownloadFile: MaterialButton = view!!.findViewById(R.id.btnDownloadFile)

        btnDownloadFile.setOnClickListener {
            val requestDetailsActivity = getRequestDetailsActivity()!!

            val attachmentUrl = requestDetailsActivity.request.attachmentUrl
            // The attachment path is relative: it is appended to Constants.BASE_URL, and
            // URLUtil.isValidUrl then checks the joined string's scheme prefix. A null or empty
            // path shows the not-available message instead of opening the base URL alone.
            if (attachmentUrl.isNullOrEmpty() || !URLUtil.isValidUrl("${Constants.BASE_URL}$attachmentUrl")) {
                showMessageOf(getString(R.string.attachment_not_available))
            } else {
                // ACTION_VIEW hands the full URL to whichever installed app handles it.
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("${Constants.BASE_URL}$attachmentUrl")
                )
                startActivity(browserIntent)
            }
        }
    }

    /**
     * Returns null when detached; when attached, the host must be RequestDetailsActivity or the
     * cast throws ClassCastException.
     */
    private fun getRequestDetailsActivity(): RequestDetailsActivity? {
        return if (activity != null) activity as RequestDetailsActivity else null
    }
}

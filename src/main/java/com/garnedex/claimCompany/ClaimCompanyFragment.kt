/*
 * Shows the claim prompt for one company and forwards the user's choice to its presenter. It reads
 * the company ID and email from the hosting activity's intent and fills the email into the
 * message. Success from the presenter opens the verification screen, and errors go to BaseFragment
 * helpers. The presenter arrives through setPresenter, which the presenter's own constructor
 * calls.
 */
package com.garnedex.claimCompany

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.claimVerification.ClaimVerificationActivity

class ClaimCompanyFragment : BaseFragment(), ClaimCompanyContract.View {

    private var presenter: ClaimCompanyContract.Presenter? = null

    /**
     * -1 marks a missing company ID, and the continue button does nothing while it holds.
     */
    private var companyID = -1
    private var companyEmail : String? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_claim_company, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if(activity?.intent != null) {
            // getIntExtra falls back to -1 when the extra is absent, which keeps the missing
            // marker.
            companyID = activity?.intent?.getIntExtra(ClaimCompanyActivity.COMPANY_ID,-1)!!
            companyEmail = activity?.intent?.getStringExtra(ClaimCompanyActivity.COMPANY_EMAIL)
        }

        val messageView = requireView().findViewById<TextView>(R.id.claimCompanyMessage)
        // The layout's message text is used as a format template, and the email fills its
        // placeholder.
        messageView.text = String.format(
                messageView.text.toString(),
                companyEmail)

        requireView().findViewById<Button>(R.id.continueClaim).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                if( companyID == -1 ) return
                // The presenter is null until setPresenter runs, and a tap before that is ignored.
                presenter?.claimCompany(companyID)
            }
        })

        requireView().findViewById<Button>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.finish()
            }
        })
    }

    override fun setLoadingIndicator(isActive: Boolean) {
        // While a request runs, the progress bar takes the place of the buttons row; passing false
        // swaps them back.
        if( isActive ){
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.buttonsLayout)?.visibility = View.GONE
        } else {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.buttonsLayout)?.visibility = View.VISIBLE
        }
    }

    override fun claimSentSuccessfully() {
        navigateToVerification()
    }

    override fun setPresenter( presenter: ClaimCompanyContract.Presenter) {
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

    override fun showMessage( message: String ) {
        showMessageOf(message)
    }

    private fun navigateToVerification(){
        // A claim answered after the screen has closed opens nothing.
        if (activity == null) return
        val intent = Intent(activity, ClaimVerificationActivity::class.java)
        intent.putExtra( ClaimVerificationActivity.COMPANY_ID, companyID )
        // Started from the activity with request code 1, so the result reaches
        // ClaimCompanyActivity.onActivityResult, which closes this screen when verification
        // returns 1.
        activity?.startActivityForResult(intent,1)
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}

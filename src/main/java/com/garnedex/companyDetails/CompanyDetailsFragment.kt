/*
 * Shows one company's details and lets the user favourite, contact, request a service from or
 * claim it. The presenter is handed in through setPresenter and asked for the company on every
 * onResume; it answers through the View callbacks such as showCompanyDetails, setFavourite and the
 * error and login methods. companyId and isCompanyProfile come from the arguments built by
 * newInstance. The contact fields cached by showCompanyDetails are read later by the contact
 * dialog and claimCompany. Until setPresenter runs, every presenter?. call here does nothing.
 */
package com.garnedex.companyDetails

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.claimCompany.ClaimCompanyActivity
import com.garnedex.data.company.Company
import com.garnedex.data.user.UserAccountType
import com.garnedex.login.LoginActivity
import com.garnedex.requestService.RequestServiceActivity
import com.garnedex.utils.Constants

import kotlinx.android.synthetic.main.fragment_company_details.*

class CompanyDetailsFragment : BaseFragment(),CompanyDetailsContract.View{

    // Argument keys for the fragment's Bundle; COMPANY_ID is the extra key under which
    // RequestServiceActivity receives the id.
    companion object {
        private const val ARG_ID = "arg_id"
        private const val ARG_IS_COMPANY_PROFILE = "arg_is_company_profile"
        private const val COMPANY_ID = "company_id"

        /**
         * Stores both values in the arguments so onCreate can read them back after the fragment is
         * recreated.
         */
        fun newInstance(id: Int, isCompanyProfile: Boolean): CompanyDetailsFragment {
            val arg = Bundle()
            arg.putInt(ARG_ID, id)
            arg.putBoolean(ARG_IS_COMPANY_PROFILE, isCompanyProfile)
            return CompanyDetailsFragment().apply { arguments = arg }
        }


    }

    private val TAG = "CompanyDetailsFragment"
    // Stays null until setPresenter, so calls made through presenter?. before then are skipped.
    private var presenter: CompanyDetailsContract.Presenter? = null

    private var myCompanyId: Int? = null
    // Refreshed on each onResume; requestServiceBtnClickListener treats BUSINESS one way and every
    // other value, null included, as "not a company account".
    private var userType: UserAccountType? = null
    // -1 is what onCreate falls back to when the argument is absent.
    private var companyId: Int = -1
    private var company: Company? = null
    private var isCompanyProfile: Boolean = false

    // Copied from the last company shown; while still null or empty, the contact dialog hides the
    // matching rows.
    private var email: String? = null
    private var mobile: String? = null
    private var address: String? = null
    private var website: String? = null
    private var fax: String? = null
    private var favChanged: Boolean = false

    // Expects arguments to be set, as newInstance does; a fragment built without them fails here.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        companyId = arguments!!.getInt(ARG_ID, -1)
        isCompanyProfile = arguments!!.getBoolean(ARG_IS_COMPANY_PROFILE, false)
    }

    // The layout was inflated in onCreateView, so the synthetic frame_favourite view exists at
    // this point.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setCompanyViewVisibility()
    }



    // Reloads the company on every resume, so returning from login, claim or request screens shows
    // fresh data; the click listeners are also re-attached each time.
    override fun onResume() {
        super.onResume()
        presenter?.getCompanyDetails(companyId)
        userType = presenter?.getUserType()

        btn_contact?.setOnClickListener {
            contactBtnClickListener()
        }
        btn_request_service?.setOnClickListener {
            requestServiceBtnClickListener()
        }
        btn_claim_company?.setOnClickListener {
            claimCompany()
        }

    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_company_details,container,false)
    }

    // Uses null-safe view access because the presenter may report after the view is destroyed.
    override fun setLoadingIndicator(isActive: Boolean) {
        if (isActive) {
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    override fun setPresenter(presenter: CompanyDetailsContract.Presenter) {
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


    // Returns without doing anything when the fragment is detached, and otherwise keeps the
    // company for later use.
    @SuppressLint("SetTextI18n")
    override fun showCompanyDetails(company: Company) {

        if (activity != null) {
            this.company = company
            text_company_name?.text = company.companyName
            // e.g. "Supplier | Food | Egypt"; a null part is concatenated as the text "null".
            val txtTitle = company.businessTypeName + " | " + company.parentCategoryName + " | " + company.countryName
            text_title_description?.text = txtTitle
            // With portName "Alexandria" the fallback description reads "Food in Alexandria, Egypt
            // "; with no port it reads "Food in  Egypt ".
            val portAdd =
                if (company.portName.isNullOrEmpty())
                    ("")
                else
                    (company.portName.toString() + ",")

            if (company.companyDescription.isNullOrEmpty()) {
                text_description?.text = (company.parentCategoryName + " in "
                        + portAdd + " "
                        + company.countryName + " ")

            } else {
                text_description?.text = company.companyDescription
            }
            // The favourite frame is handled only outside the company's own profile: isFavorite 0
            // or 1 picks the icon, null hides the frame, and any other value leaves the icon as it
            // was.
            if (!isCompanyProfile) {

                if (company.isFavorite != null) {
                    frame_favourite?.visibility = View.VISIBLE

                    if (company.isFavorite == 0) {
                        image_favourite?.setImageResource(R.drawable.not_favourite)
                    }
                    if (company.isFavorite != null && company.isFavorite == 1) {
                        image_favourite?.setImageResource(R.drawable.favorite)
                    }
                } else {
                    frame_favourite?.visibility = View.GONE
                }
            }

            // Logos whose URL contains an http or https scheme load as given; any other path, e.g.
            // "/uploads/a.png", is appended to Constants.BASE_URL.
            if (company.logoImage?.originalImageUrl != null) {
                image_company?.visibility = View.VISIBLE
                if (company.logoImage?.originalImageUrl?.contains("https://")!!
                        || company.logoImage?.originalImageUrl?.contains("http://")!!)
                    Glide.with(activity!!)
                        .load(company.logoImage?.originalImageUrl)
                        .apply(
                            RequestOptions()
                        )
                        .into(image_company)
                else {
                    // Relative logo paths are resolved against the backend's public folder
                    Glide.with(activity!!)
                        .load(Constants.BASE_URL + company.logoImage?.originalImageUrl)
                        .apply(
                            RequestOptions()
                        )
                        .into(image_company)
                }
            } else {
                image_company?.visibility = View.GONE
            }
            // Cached for contactBtnClickListener and claimCompany, which run later on user clicks.
            email = company.companyEmail
            mobile = company.companyPhone
            address = company.companyAddress
            website = company.companyWebsite
            fax = company.companyFax

            // Sends the current state; the presenter answers through setFavourite, which changes
            // isFavorite on the Company it gets, so later clicks see the new state only if that is
            // the object captured here.
            frame_favourite?.setOnClickListener {
                presenter?.favouriteClicked(companyId, company, company.isFavorite == 1)
            }
            // The claim button is offered only when no user owns the company.
            if (company.userId == null) {
                btn_claim_company.visibility = View.VISIBLE
            } else {
                btn_claim_company.visibility = View.GONE
            }
        }
    }

    // Marks the change on the host activity when it is a CompanyDetailsActivity, so it can pass
    // the new state on; under any other host only the icon and the company object change.
    override fun setFavourite(fav: Boolean, company: Company) {
        Log.d(TAG, "setFavourite: ")
        if (activity != null) {
            companyDetailsActivity?.favChanged = true
            companyDetailsActivity?.currentFavState = fav
            if(fav) {
                company.isFavorite = 1
                image_favourite?.setImageResource(R.drawable.favorite)

            } else {
                company.isFavorite = 0
                image_favourite?.setImageResource(R.drawable.not_favourite)
            }

        }
    }

    // OK closes the dialog and opens LoginActivity; Cancel only closes it.
    override fun showLoginDialog() {
        if (activity != null) {

            val dialog = Dialog(activity!!)
            dialog.setContentView(R.layout.popup_login)
            if (dialog.window != null) {
                dialog.window!!.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
            dialog.show()
            dialog.findViewById<TextView>(R.id.okButton).setOnClickListener { view ->
                dialog.dismiss()
                val intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            }
            dialog.findViewById<TextView>(R.id.cancelButton).setOnClickListener { view ->
                dialog.dismiss()
            }
        }
    }

    // Builds the dialog from the cached fields: each row gets its text and is hidden when empty.
    // Email opens a mail chooser with a mailto URI, and mobile opens the dialer, which needs no
    // call permission. Fax and address are shown only.
    private fun contactBtnClickListener() {
        if (activity != null) {
            val dialog = Dialog(context!!)
            dialog.setContentView(R.layout.popup_contacts)
            if (dialog.window != null) {
                dialog.window!!.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
            dialog.show()
            dialog.findViewById<TextView>(R.id.text_email)?.text = email
            dialog.findViewById<TextView>(R.id.text_mobile)?.text = mobile
            dialog.findViewById<TextView>(R.id.text_fax)?.text = fax
            dialog.findViewById<TextView>(R.id.text_address)?.text = address
            dialog.findViewById<TextView>(R.id.text_website)?.text = website

            // The email click handler is attached only when there is an address to send to.
            if (email.isNullOrEmpty()) {
                dialog.findViewById<TextView>(R.id.text_email)?.visibility = View.GONE
            } else {
                dialog.findViewById<TextView>(R.id.text_email)?.visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.text_email)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
                        activity?.startActivity(Intent.createChooser(intent, "Send Email"))
                    }

                })
            }

            if (mobile.isNullOrEmpty()) {
                dialog.findViewById<TextView>(R.id.text_mobile)?.visibility = View.GONE
            } else {
                dialog.findViewById<TextView>(R.id.text_mobile)?.visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.text_mobile)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        activity?.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobile, null)))
                    }

                })
            }

            if (fax.isNullOrEmpty()) {
                dialog.findViewById<TextView>(R.id.text_fax)?.visibility = View.GONE
            } else {
                dialog.findViewById<TextView>(R.id.text_fax)?.visibility = View.VISIBLE
            }

            if (address.isNullOrEmpty()) {
                dialog.findViewById<TextView>(R.id.text_address)?.visibility = View.GONE
            } else {
                dialog.findViewById<TextView>(R.id.text_address)?.visibility = View.VISIBLE
            }

            if (website.isNullOrEmpty()) {
                dialog.findViewById<TextView>(R.id.text_website)?.visibility = View.GONE
            } else {
                dialog.findViewById<TextView>(R.id.text_website)?.visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.text_website)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Website link has no action
                    }

                })
            }
            // The OK button only closes the dialog; the cached fields stay as they are.
            dialog.findViewById<Button>(R.id.btn_contacts_ok)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dialog?.dismiss()
                }
            })

        }
    }

    // Business accounts may not request a service from their own profile. Elsewhere they need to
    // be logged in, or they are sent to login. Any other account type gets a dialog that asks for
    // a company login.
    private fun requestServiceBtnClickListener() {

        if (userType == UserAccountType.BUSINESS) {

            if (isCompanyProfile) {
                val message = getString(R.string.you_cant_request_service)
                showMessageOf(message)

            } else {
                // Asked fresh on each click instead of being cached like userType.
                val isLoggedIn = presenter?.isUserLoggedIn()!!
                if (isLoggedIn) {
                    val intent = Intent(activity, RequestServiceActivity::class.java)
                    intent.putExtra(COMPANY_ID, companyId)
                    activity?.startActivity(intent)
                    activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                } else {
                    login()
                }
            }
        } else {

            if (activity != null) {
                val dialog = Dialog(activity!!)
                dialog.setContentView(R.layout.popup_login)
                if (dialog.window != null) {
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.window!!.setLayout(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )
                }
                dialog.show()
                val description = dialog.findViewById<TextView>(R.id.popupDescription)
                description.text = getString(R.string.login_as_company)
                // Logs the current user out before opening LoginActivity, so they can sign in
                // again with a company account.
                dialog.findViewById<TextView>(R.id.okButton).setOnClickListener { view ->
                    dialog.dismiss()
                    presenter?.logout()
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
                dialog.findViewById<TextView>(R.id.cancelButton).setOnClickListener { view ->
                    dialog.dismiss()
                }


            }


        }
    }

    // Uses the same fade animation as the other screens opened from here.
    private fun login() {
        val intent = Intent(activity, LoginActivity::class.java)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    // Sends the cached email, which is still null if the details have not loaded yet.
    private fun claimCompany() {
        val intent = Intent(activity, ClaimCompanyActivity::class.java)
        intent.putExtra(ClaimCompanyActivity.COMPANY_ID, companyId)
        intent.putExtra(ClaimCompanyActivity.COMPANY_EMAIL, email)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }



    // Sets the first visibility before any data arrives; showCompanyDetails may change it again
    // for non-profile views depending on isFavorite.
    private fun setCompanyViewVisibility() {
        Log.d(TAG, "setCompanyViewVisibility: $isCompanyProfile")
        if (isCompanyProfile) {
            frame_favourite.visibility = View.GONE
        }else{
            frame_favourite.visibility = View.VISIBLE
        }
    }
    // Null when the host activity is not a CompanyDetailsActivity, which makes setFavourite's
    // writes to it do nothing.
    private val companyDetailsActivity: CompanyDetailsActivity? get() = activity as? CompanyDetailsActivity
}

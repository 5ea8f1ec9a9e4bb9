/*
 * Fourth registration screen, where the user picks subcategories of the chosen parent category and
 * then submits the company data. The host RegisterCompanyActivity owns the shared registerRequest.
 * Checkbox changes edit its subcategory ids in place, and Next hands the whole request to the
 * presenter. Replies come back through the loading, success and error methods here, which show a
 * progress dialog, a blocking popup, a toast or a message.
 */
package com.garnedex.registerCompany.RegistrationStep4

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.data.syncData.AllData
import com.garnedex.data.syncData.Category
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.registerCompany.RegisterCompanyContract
import com.garnedex.utils.ProgressDialogFragment

class FourthStepRegistrationFragment : BaseFragment(), FourthStepRegistrationContract.View,RegisterCompanyContract.View {

    private lateinit var presenter: FourthStepRegistrationContract.Presenter

    override fun setPresenter(presenter: FourthStepRegistrationContract.Presenter) {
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
    /**
     * A single dialog instance is created with the fragment and reused for every show and dismiss.
     */
    private var progressDialog = ProgressDialogFragment.newInstance(true)
    private val TAG = "FourthStepRegistrationF"
    override fun onCreate(savedInstanceState : Bundle?){
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        return inflater.inflate(R.layout.fragment_fourth_step_registration, container, false)
    }

    /**
     * Runs data init, then list binding, then the Next listener. The last two look up views with
     * requireView(), which works here because onCreateView has already inflated the layout.
     */
    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG, "onActivityCreated: ${getRegistrationActivity()?.registerRequest}")
        initCompanyData()
        bindSubCategoriesList()
        nextButtonClickListener()
    }

    override fun initCompanyData() {
    }

    override fun setLoadingIndicator( loading : Boolean) {
        if ( loading){
            progressDialog.show(activity?.supportFragmentManager, null)
        } else{
            progressDialog.dismiss()
        }
    }

    /**
     * The popup cannot be closed by back or an outside touch. Only its OK button dismisses it and
     * finishes the activity, ending the flow. Nothing is shown while the fragment is detached.
     */
    override fun setRegisterSuccess() {
        if (activity != null) {
            val registrationSuccessPopup = Dialog(activity!!)
            registrationSuccessPopup.setContentView(R.layout.popup_company_registration_success)
            if (registrationSuccessPopup.window != null) {
                registrationSuccessPopup.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                registrationSuccessPopup.window!!.setLayout(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }
            registrationSuccessPopup.setCancelable(false)
            registrationSuccessPopup.show()
            registrationSuccessPopup.findViewById<Button>(R.id.btn_ok).setOnClickListener {
                registrationSuccessPopup.dismiss()
                activity?.finish()
            }
        }
    }

    /**
     * Unlike registration, an update only shows a toast and closes the activity at once.
     */
    override fun setUpdateSuccess() {
        showToastMessage(getString(R.string.update_success))
        activity?.finish()
    }

    /**
     * With no activity or a null subCategories list, a click does nothing. An empty list shows the
     * choose-subcategory message. Otherwise the request, with the picked ids, goes to
     * updateCompanyData.
     */
    private fun nextButtonClickListener() {
        val nextButton = requireView().findViewById<MaterialButton>(R.id.btnNext)
        nextButton?.setOnClickListener {
            if (activity != null
                && getRegistrationActivity()?.registerRequest?.subCategories != null) {
                if (getRegistrationActivity()?.registerRequest?.subCategories!!.isNotEmpty()){
                    presenter.updateCompanyData(getRegistrationActivity()!!.registerRequest!!)
                } else {
                    showMessage(getString(R.string.choose_subcategory))
                }

            }
        }
    }

    /**
     * Finds the cached category whose id equals the request's parentCategoryId and lists its child
     * categories. If the main data or the parent id is null, the list gets no adapter.
     */
    private fun bindSubCategoriesList(){
        if (activity != null) {
            val rvSubCategories = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            rvSubCategories.layoutManager = LinearLayoutManager(activity)
            if (AllData.getInstance().mainData != null && getRegistrationActivity()?.registerRequest?.parentCategoryId!= null) {
                val subCategories =
                    AllData.getInstance().mainData!!.categories.first { it.id == getRegistrationActivity()?.registerRequest?.parentCategoryId }.categories
                val adapter = SubCategoryAdapter(
                    subCategories,
                    activity,
                    getCurrentLocale(), getRegistrationActivity()!!.registerRequest!!.subCategories
                )
                rvSubCategories.adapter = adapter
                adapter.setItemClickListener(object : SubCategoryAdapter.ItemListener{
                    // Checking adds the subcategory id to the shared request and unchecking
                    // removes it; if the request or its list is null, nothing changes.
                    override fun onCheckBoxChanged(isChecked: Boolean, subCategory: Category) {
                        if (isChecked){
                            getRegistrationActivity()?.registerRequest?.subCategories?.add(subCategory.id)
                        }else{
                            getRegistrationActivity()?.registerRequest?.subCategories?.remove(subCategory.id)
                        }
                    }

                })
            }
        }
    }

    /**
     * Nullable cast: it returns null while detached and throws ClassCastException if the host is
     * not RegisterCompanyActivity.
     */
    private fun getRegistrationActivity(): RegisterCompanyActivity?{
        return  (activity as RegisterCompanyActivity?)
    }
}

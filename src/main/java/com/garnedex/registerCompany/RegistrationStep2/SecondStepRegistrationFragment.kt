/*
 * Runs the second company-registration step: it shows country, port, fax and description fields,
 * fills the country and port pickers from the shared AllData catalog, and writes each pick
 * straight into the host RegisterCompanyActivity's registerRequest. When the activity is created,
 * it first fills the fields from the activity's existing company, then rewrites the country and
 * port labels from registerRequest, and only then attaches the click listeners. The next button
 * checks country and port on the request, then passes fax and description to the presenter. The
 * presenter calls back navigateToNextStep, which stores them on the request and opens the third
 * step. The error callbacks forward to the BaseFragment helpers.
 */
package com.garnedex.registerCompany.RegistrationStep2

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.data.syncData.AllData
import com.garnedex.data.syncData.Country
import com.garnedex.data.syncData.Port
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.registerCompany.RegisterCompanyContract
import com.garnedex.utils.NoChangingBackgroundTextInputLayout
import com.garnedex.utils.customError

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat
import ir.mirrajabi.searchdialog.core.SearchResultListener

import java.util.ArrayList

class SecondStepRegistrationFragment : BaseFragment(), SecondStepRegistrationContract.View, RegisterCompanyContract.View {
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
     * Called back by the presenter after nextButtonClicked; fax and description are stored on the
     * shared request before the third step opens, so that step sees them.
     */
    override fun navigateToNextStep(fax: String, description: String) {
        getRegistrationActivity()?.registerRequest?.companyDescription = description
        getRegistrationActivity()?.registerRequest?.companyFax = fax
        getRegistrationActivity()?.startThirdStepRegistrationFragment(false)
    }


    override fun setPresenter(presenter: SecondStepRegistrationContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Stays null until setPresenter runs; while it is null, a valid next click does nothing.
     */
    private var presenter: SecondStepRegistrationContract.Presenter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_second_step_registration, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG, "onActivityCreated: ")
        // Order matters: initCompanyData fills every field from myCompany, then rebindData
        // overwrites only the country and port labels from registerRequest, so the request's
        // values win, including clearing a label when the request has no id. Fax and description
        // keep the myCompany text.
        initCompanyData()
        rebindData()
        nextButtonClickListener()
        showCountriesDialogOnClick()
        showPortDialogOnClick()
    }

    private fun nextButtonClickListener() {
        val view = requireView()
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A flag rather than an early return, so the country and port errors can both show
                // on one click.
                var valid = true
                // Errors from an earlier click are cleared first, so only fields still failing
                // show an error after this pass.
                view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutCountry).isErrorEnabled = false
                view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPort).isErrorEnabled = false

                view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutDescription).isErrorEnabled = false
                view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutFax).isErrorEnabled = false

                // Fax and description are read but not checked; empty text passes on to the
                // presenter.
                val description = view.findViewById<TextInputEditText>(R.id.editDescription).text.toString()
                val fax = view.findViewById<TextInputEditText>(R.id.editFax).text.toString()

                // Validity comes from the request id set by the dialog, not from the label text.
                if (getRegistrationActivity()?.registerRequest?.countryId == null) {
                    valid = false
                    customError(view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutCountry), getString(R.string.emptyEntry))

                }
                // The port counts as missing only when there is no portId and all ports was not
                // chosen. For example, picking "all" sets portId null and supportAllPorts 1, so
                // this check passes.
                if (getRegistrationActivity()?.registerRequest?.portId == null
                    && getRegistrationActivity()?.registerRequest?.supportAllPorts == 0
                ) {
                    valid = false
                    customError(view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPort), getString(R.string.emptyEntry))

                }

                if (valid) {
                    presenter?.nextButtonClicked(fax, description)
                }
            }
        })
    }

    private fun showCountriesDialogOnClick() {
        val view = requireView()
        view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutCountry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Without loaded catalog data the click does nothing and no dialog opens.
                if (AllData.getInstance().mainData != null) {
                    SimpleSearchDialogCompat(
                        activity!!,
                        getString(R.string.dotted_search),
                        getString(R.string.country),
                        null,
                        ArrayList<Country>(AllData.getInstance().mainData!!.countries),
                        SearchResultListener { dialog, item, position ->
                            getRegistrationActivity()?.registerRequest?.countryId = item.id
                            view.findViewById<TextView>(R.id.txtCountry).text = item.countryName
                            view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutCountry).isErrorEnabled = false
                            view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutCountry).error = null

                            // A new country drops the previous port, because the port list is
                            // filtered by country and an old port could belong to another country.
                            getRegistrationActivity()?.registerRequest?.portId = null
                            view.findViewById<TextView>(R.id.txtPort).text = null


                            dialog.dismiss()
                        }).show()
                }
            }
        })
    }

    private fun showPortDialogOnClick(){
        val view = requireView()
        view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPort).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Entry with id -1 stands for "all ports"
                val allPortsEntry = Port(-1,getString(R.string.all),-1)

                // The list is rebuilt on every click, so the filter below uses the country chosen
                // most recently.
                val portEntries = mutableListOf<Port>()
                // Without catalog data the dialog still opens, but with an empty list and no "all"
                // entry.
                if (AllData.getInstance().mainData!= null ) {
                    portEntries.add(allPortsEntry)
                    // Only ports whose countryId equals the request's country are offered; with
                    // country id 5, the list is "all" followed by the ports of country 5.
                    portEntries.addAll(ArrayList<Port>(AllData.getInstance().mainData!!.ports.filter { port->port.countryId == getRegistrationActivity()?.registerRequest?.countryId }))

                }

                SimpleSearchDialogCompat(
                    activity!!,
                    getString(R.string.dotted_search),
                    getString(R.string.port),
                    null,
                    ArrayList(portEntries),
                    SearchResultListener { dialog, item, position ->
                        if(item.id == -1) {
                            // "All" is stored as a null portId plus supportAllPorts 1, the pair
                            // that the next-button check and rebindData read as all ports.
                            getRegistrationActivity()?.registerRequest?.portId = null
                            getRegistrationActivity()?.registerRequest?.supportAllPorts = 1
                        }else{
                            // A specific port resets the all-ports flag, so the two choices never
                            // both hold.
                            getRegistrationActivity()?.registerRequest?.portId = item.id
                            getRegistrationActivity()?.registerRequest?.supportAllPorts = 0
                        }
                        // For the "all" entry, portName is the R.string.all text, the same label
                        // that initCompanyData and rebindData show.
                        view.findViewById<TextView>(R.id.txtPort).text = item.portName
                        view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPort).isErrorEnabled = false
                        view.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPort).error = null

                        dialog.dismiss()
                    }
                ).show()
            }

        })
    }

    /**
     * Does nothing when the activity or myCompany is null; otherwise supportAllPorts 1 shows the
     * "all" label in place of the company's port name.
     */
    override fun initCompanyData() {
        Log.d(TAG, "initCompanyData: ${getRegistrationActivity()?.myCompany}")
        val view = requireView()
        getRegistrationActivity()?.myCompany?.let {
            view.findViewById<TextView>(R.id.txtCountry).text = it.countryName
            if (it.supportAllPorts == 1) {
                view.findViewById<TextView>(R.id.txtPort).text = getString(R.string.all)
            }else{
                view.findViewById<TextView>(R.id.txtPort).text = it.portName
            }
            view.findViewById<TextInputEditText>(R.id.editFax).setText(it.companyFax)

            view.findViewById<TextInputEditText>(R.id.editDescription).setText(it.companyDescription)

        }
    }


    /**
     * Turns the request's ids back into names by searching the catalog; first throws
     * NoSuchElementException if an id has no matching country or port.
     */
    private fun rebindData() {
        Log.d(TAG, "rebindData: ${getRegistrationActivity()?.registerRequest} ")
        val view = requireView()
        if (AllData.getInstance().mainData != null) {
            if (activity != null) {
                // The !! calls follow the activity null check above.
                if (getRegistrationActivity()!!.registerRequest.countryId != null) {
                    view.findViewById<TextView>(R.id.txtCountry).text =
                        AllData.getInstance().mainData!!.countries.first { it.id == getRegistrationActivity()!!.registerRequest.countryId }.countryName
                } else {
                    view.findViewById<TextView>(R.id.txtCountry).text = null
                }

                if (getRegistrationActivity()!!.registerRequest.portId != null) {
                    view.findViewById<TextView>(R.id.txtPort).text =
                        AllData.getInstance().mainData!!.ports.first { it.id == getRegistrationActivity()!!.registerRequest.portId }.portName
                }else{
                    // With no portId, the label shows "all" only when the all-ports flag is 1;
                    // otherwise it is cleared.
                    if (getRegistrationActivity()!!.registerRequest.supportAllPorts==1){
                        view.findViewById<TextView>(R.id.txtPort).text = getString(R.string.all)
                    }else {
                        view.findViewById<TextView>(R.id.txtPort).text = null

                    }
                }

            }
        }
    }

    /**
     * Returns null when the fragment is detached; the cast throws ClassCastException if the host
     * is any other activity.
     */
    internal fun getRegistrationActivity(): RegisterCompanyActivity? {
        return if (activity != null) activity as RegisterCompanyActivity else null
    }

    /**
     * Log tag for the Log.d calls in this fragment.
     */
    private val TAG = "SecondStepRegistrationF"
}

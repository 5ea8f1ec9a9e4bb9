/*
 * Screen where a user writes a service request description, optionally attaches a PDF and submits
 * it, acting as the view half of RequestServiceContract. The presenter arrives through
 * setPresenter. onResume then asks it for company details, but only while none are cached and the
 * network is up, and it wires the submit and upload buttons. Picking a file runs from the
 * permission check to the system content picker, then onActivityResult, then FileUtils, which
 * leaves a File in the file field. submitRequest validates the text through the presenter and
 * packs description, userId, companyId and file into one RequestServiceRequest; the presenter
 * answers by toggling spinners, showing errors or finishing the activity.
 */
package com.garnedex.requestService

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.data.company.Company
import com.garnedex.data.user.RequestServiceAttachment
import com.garnedex.data.user.RequestServiceRequest
import com.garnedex.utils.FileUtils
import com.garnedex.utils.NoChangingBackgroundTextInputLayout
import com.garnedex.utils.PermissionsUtils
import com.garnedex.utils.customError
import java.io.File

class RequestServiceFragment : BaseFragment(), RequestServiceContract.View {


    private var presenter: RequestServiceContract.Presenter? = null
    /**
     * The copy of the picked PDF set by openFileFromFilePicker; null until a file is chosen, and
     * when present the presenter uploads it before submitting.
     */
    var file: File? = null
    private var userId: Int? = null
    private var companyId: Int? = null
    private var company: Company? = null
    private var attachment: RequestServiceAttachment? = null
    private var uri: Uri? = null
    private var descriptionTextSaved: String? = null

    companion object {
        private const val TAG = "RequestServiceFr"
        const val DESCRIPTION_TEXT_KEY = "Description Text"
        /**
         * Request codes that route results back through onActivityResult and
         * onRequestPermissionsResult.
         */
        const val PDF_PICKER = 7
        const val COMPANY_ID = "company_id"
        const val REQUEST_CODE_SIGN_IN = 73
        const val FILES_PERMISSION = 11

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the target company from the launching intent: a value of -1 leaves companyId null,
        // which later makes submitRequest skip sending, while any other value, e.g. 12, is stored.
        if (activity?.intent!!.hasExtra(COMPANY_ID)) {
            if (activity?.intent?.extras == null || activity?.intent?.extras!!.getInt(COMPANY_ID) != -1)
                companyId = activity?.intent?.extras?.getInt(COMPANY_ID)
        }

        descriptionTextSaved = savedInstanceState?.getString(DESCRIPTION_TEXT_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_request_sevice, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }

    override fun onResume() {
        super.onResume()
        // Gives focus to the outer layout rather than to the description field.
        requireView().findViewById<LinearLayout>(R.id.linear)?.requestFocus()

        if (isNetworkAvailable()) {
            // Company details load once per fragment instance: after showCompanyData caches the
            // company, later resumes skip the call.
            if (company == null) presenter?.getUserCompany()
        } else {
            showNotConnectedAlert()
        }
        // Refreshed on every resume from the presenter, which reads it from the user repository.
        userId = presenter?.getUserId()

        // Listeners are set again on each resume, replacing the earlier ones rather than adding to
        // them.
        requireView().findViewById<Button>(R.id.btn_submit_request)?.setOnClickListener {
            submitRequest()
        }

        requireView().findViewById<ImageView>(R.id.btn_upload_file)?.setOnClickListener {
            requestPermission()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            PDF_PICKER -> {
                // A cancelled pick leaves uri and file unchanged, so an earlier attachment stays
                // selected.
                if (resultCode == RESULT_OK) {
                    uri = data?.data
                    uri?.let { openFileFromFilePicker(it) }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Opens the picker only if the first requested permission was granted; a denial does
            // nothing.
            FILES_PERMISSION ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) choosePDFFile()

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val description = requireView().findViewById<TextInputEditText>(R.id.edit_text_request_description)
        // Stores the current description under DESCRIPTION_TEXT_KEY, which onCreate reads back on
        // recreation.
        outState.putString(DESCRIPTION_TEXT_KEY, description?.text.toString())
    }

    override fun setLoadingIndicator(isActive: Boolean) {
        if (isActive) {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }
    }

    /**
     * Swaps the submit button for its spinner so the request cannot be sent twice while in flight;
     * the presenter turns it back on for every outcome.
     */
    override fun setSubmitBtnLoadingIndicator(isActive: Boolean) {
        if (isActive) {
            requireView().findViewById<ProgressBar>(R.id.submit_progress_bar)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_submit_request)?.visibility = View.GONE
        } else {
            requireView().findViewById<ProgressBar>(R.id.submit_progress_bar)?.visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_submit_request)?.visibility = View.VISIBLE
        }
    }

    override fun setPresenter(presenter: RequestServiceContract.Presenter) {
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
     * Caching the company here is also what stops onResume from fetching it again.
     */
    override fun showCompanyData(company: Company) {
        this.company = company
        requireView().findViewById<TextView>(R.id.text_request_name)?.text = company.companyName
        requireView().findViewById<TextView>(R.id.text_request_email)?.text = company.companyEmail
    }

    override fun showEmptyDescriptionFieldErrorMessage() {
        requireView().findViewById<NoChangingBackgroundTextInputLayout>(R.id.layout_request_description)
                ?.customError(getString(R.string.empty_request_description_field_message))
    }

    override fun setValidDescriptionField() {
        // Clears both the message and the error state so the layout returns to normal.
        requireView().findViewById<NoChangingBackgroundTextInputLayout>(R.id.layout_request_description)?.error = null
        requireView().findViewById<NoChangingBackgroundTextInputLayout>(R.id.layout_request_description)
                ?.isErrorEnabled = false
    }

    /**
     * Called by the presenter only after a successful submit.
     */
    override fun navigateBack() {
        showToastMessage(getString(R.string.request_submitted_successfully))
        activity?.finish()
    }

    private fun choosePDFFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Restricts the picker to the PDF MIME type.
        intent.type = "application/pdf"
        startActivityForResult(intent, PDF_PICKER)
    }

    private fun submitRequest() {
        val description = requireView().findViewById<TextInputEditText>(R.id.edit_text_request_description)
        // Trimmed first, so a description of only spaces becomes empty and fails validation.
        val descriptionText = description?.text?.trim().toString()
        val valid = presenter?.checkDescriptionField(descriptionText)!!
        // Sending is skipped without any message when userId or companyId is missing; validation
        // errors are shown by the presenter through the view callbacks.
        if (valid && userId != null && companyId != null) {
            val request = RequestServiceRequest(descriptionText, userId!!, companyId!!, attachment, file)
            presenter?.submitRequest(request)
        }
    }

    private fun requestPermission(){
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // If the permission is not held yet, asks for it and lets onRequestPermissionsResult
            // open the picker.
            requestPermissions(PermissionsUtils.permissionsImage, FILES_PERMISSION)
        }

        // Checked again straight away: the request above answers asynchronously, so this opens the
        // picker only when the permission was already held.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            choosePDFFile()
        }
    }

    private fun openFileFromFilePicker(uri: Uri) {
        FileUtils.openFileUsingStorageAccessFramework(activity, activity?.contentResolver, uri)
                .addOnSuccessListener {
                    Log.d(TAG, "openFileFromFilePicker: $it")
                    // FileUtils yields a pair of display name and File; a null File gets the
                    // max-file validation message and nothing is attached.
                    if (it.second != null) {
                        val fileName = it.first
                        val file = it.second!!
                        this.file = file
                        requireView().findViewById<TextView>(R.id.text_attachment_file_name)?.text = fileName
                        requireView().findViewById<TextView>(R.id.text_attachment_file_name)?.visibility =
                                View.VISIBLE
                    } else {
                        showMessageOf(getString(R.string.max_file_validation))
                    }
                }
                .addOnFailureListener { exception ->
                    Log.e(TAG, "Unable to open file from picker.", exception)
                }
    }

}

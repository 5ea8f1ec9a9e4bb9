/*
 * Collects the third registration step: business type, parent category, website, additional info
 * and a logo image, all stored in the host activity's shared registerRequest. Business types and
 * categories are picked from search dialogs built over AllData's mainData lists. The logo comes
 * from a bottom sheet offering gallery or camera, gated on storage permissions; the chosen image
 * returns through onActivityResult, which stores a path and shows it with Glide. On creation,
 * fields are first filled from the activity's myCompany and then overwritten from registerRequest
 * where values exist. The Next button validates everything and only then moves to the fourth step.
 */
package com.garnedex.registerCompany.RegistrationStep3

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.data.syncData.AllData
import com.garnedex.data.syncData.BusinessType
import com.garnedex.data.syncData.Category
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.registerCompany.RegisterCompanyContract
import com.garnedex.utils.ImageUploaderUtils
import com.garnedex.utils.PermissionsUtils
import com.garnedex.utils.customError

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat
import ir.mirrajabi.searchdialog.core.SearchResultListener

import kotlinx.android.synthetic.main.fragment_third_step_registration.*

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Acts as the view for both the step's own contract and the registration contract, so the host
 * activity can call initCompanyData on it as well.
 */
class ThirdStepRegistrationFragment : BaseFragment(), ThirdStepRegistrationContract.View, RegisterCompanyContract.View {

    val TAG = "ThirdStepRegistrationFr"

    private var selectedImageUri: Uri? = null
    /**
     * Target file handed to the camera app. It is saved and restored through the instance state
     * under the "camera" key, so the camera branch of onActivityResult can still find it if the
     * fragment is rebuilt while the camera runs.
     */
    private var generatedFileFromCamera: File? = null

    private var presenter: ThirdStepRegistrationContract.Presenter? = null


    companion object {
        /**
         * Request codes that route results back through onActivityResult and
         * onRequestPermissionsResult; the gallery and camera codes must stay distinct.
         */
        const val SELECT_FILE_GALLERY = 0
        const val SELECT_FILE_CAMERA = 1
        const val APPEND = "file://"
        const val IMAGES_PERMISSION = 111
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_third_step_registration, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only when a camera file exists; File is Serializable, so it can go straight into
        // the bundle.
        if (generatedFileFromCamera != null)
            outState.putSerializable("camera", generatedFileFromCamera)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // With a null bundle the safe call yields null, which fails the is-check, so nothing is
        // restored and the field keeps its current value.
        if (savedInstanceState?.getSerializable(("camera")) is File) {
            generatedFileFromCamera = savedInstanceState.getSerializable("camera") as File
        }
    }

    /**
     * Order matters: initCompanyData fills the texts from myCompany first, then reBindData
     * overwrites them with any ids or path already held in registerRequest. Click listeners are
     * attached only after the views are filled.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initCompanyData()
        reBindData()
        showImageDialogOnClick()
        nextButtonClickListener()
        showBusinessTypesOnClick()
        showCategoriesDialogOnClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {

            // A cancelled pick or a null intent leaves the logo and registerRequest unchanged.
            SELECT_FILE_GALLERY -> if (resultCode == Activity.RESULT_OK) {

                when {
                    data != null -> {

                        val uri = data.data
                        var bitmap: Bitmap? = null
                        try {
                            // A FileNotFoundException is only logged and leaves bitmap null, which
                            // leads to the "select image format" message below.
                            bitmap = ImageUploaderUtils.decodeUri(activity, uri, 500)

                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }


                        if (bitmap != null) {

                            // The decoded bitmap is written out again through getImageUri, and
                            // registerRequest keeps the path of that new copy, not the Uri the
                            // gallery returned.
                            val tempUri = ImageUploaderUtils.getImageUri(activity, bitmap)


                            val file = APPEND + ImageUploaderUtils.getRealPathFromURI(activity, tempUri)

                            selectedImageUri = tempUri

                            if (selectedImageUri != null) {

                                getRegistrationActivity()?.registerRequest?.path = ImageUploaderUtils.getPath(activity, selectedImageUri)
                            }

                            // Marked as changed only once a bitmap was decoded, so a failed pick
                            // does not mark the logo as changed.
                            getRegistrationActivity()?.registerRequest?.imageChanged = true

                            // Clears any "empty entry" error that Next validation put on the logo
                            // field.
                            layoutCompanyLogo.isErrorEnabled = false
                            layoutCompanyLogo.error = null
                                Glide.with(activity!!)
                                            .load(getRegistrationActivity()!!.registerRequest.path)
                                            .apply(RequestOptions().placeholder(R.drawable.upload_default))
                                            .into(imgCompanyLogo)
                        } else {

                            showMessage(getString(R.string.please_select_image_format))
                        }
                    }

                }
            }

            SELECT_FILE_CAMERA -> if (resultCode == Activity.RESULT_OK) {

                // Relies on generatedFileFromCamera having been set by openCamera, or restored
                // from the instance state, before the camera returns.
                val uri = Uri.fromFile(generatedFileFromCamera)
                var bitmap: Bitmap? = null
                var decodedBitmap: Bitmap? = null
                try {
                    decodedBitmap = ImageUploaderUtils.decodeUri(activity, uri, 500)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }

                try {
                    // The photo is rotated as needed before saving. If this throws, bitmap stays
                    // null and is passed on to the following calls as it is.
                    bitmap = ImageUploaderUtils.rotateImageIfRequired(activity, decodedBitmap, uri)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // Logs only the byte size of the compressed encoding; the encoded bytes are not
                // kept.
                Log.d("Image Size:::", ImageUploaderUtils.encodeAndCompressImage(bitmap).size.toString())
                val tempUri = ImageUploaderUtils.getImageUri(activity, bitmap)

                // CALL THIS METHOD TO GET THE ACTUAL PATH
                val file = APPEND + ImageUploaderUtils.getRealPathFromURI(activity, tempUri)

                selectedImageUri = tempUri

                if (selectedImageUri != null) {

                    // As in the gallery branch, the stored path points at the re-saved copy
                    // produced by getImageUri.
                    getRegistrationActivity()?.registerRequest?.path = ImageUploaderUtils.getPath(activity, selectedImageUri)
                }
                getRegistrationActivity()?.registerRequest?.imageChanged = true

                layoutCompanyLogo.isErrorEnabled = false
                layoutCompanyLogo.error = null
                 Glide.with(activity!!)
                                .load(getRegistrationActivity()!!.registerRequest.path)
                                .apply(RequestOptions().placeholder(R.drawable.upload_default))
                                .into(imgCompanyLogo)

            }

        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {

            IMAGES_PERMISSION -> {
                // Only the first entry of grantResults is checked. On a grant the picker sheet
                // opens immediately, so the user does not have to tap the logo again.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDialog()

                }
            }
        }
    }

    override fun setPresenter(presenter: ThirdStepRegistrationContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * These error and message callbacks for the presenter delegate directly to BaseFragment's
     * shared helpers.
     */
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

    private fun nextButtonClickListener() {
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // All error flags are cleared first, so errors from an earlier tap disappear
                // before the checks run again.
                layoutBusinessType.isErrorEnabled = false
                layoutCategory.isErrorEnabled = false
                layoutWebsite.isErrorEnabled = false
                layoutAdditionalInfo.isErrorEnabled = false
                layoutCompanyLogo.isErrorEnabled = false
                val webSite = editWebsite.text.toString()
                val additionalInfo = editAdditionalInfo.text.toString()
                var isValid = true
                // Each check runs on its own, without returning early, so every missing field is
                // flagged in one tap. Additional info is never required.
                if (webSite.isEmpty()) {
                    layoutWebsite.customError(getString(R.string.emptyEntry))
                    isValid = false
                }
                // If the fragment is detached, the safe-call chain yields null, so the field
                // counts as missing.
                if (getRegistrationActivity()?.registerRequest?.parentCategoryId == null) {
                    layoutCategory.customError(getString(R.string.emptyEntry))
                    isValid = false
                }
                if (getRegistrationActivity()?.registerRequest?.businessTypeId == null) {
                    layoutBusinessType.customError(getString(R.string.emptyEntry))
                    isValid = false
                }
                if (getRegistrationActivity()?.registerRequest?.path == null) {
                    layoutCompanyLogo.customError(getString(R.string.emptyEntry))
                    isValid = false
                }

                // Website and additional info are written to registerRequest only when every check
                // passes; the category, business type and logo were already stored when they were
                // picked.
                if (isValid) {
                    getRegistrationActivity()?.registerRequest?.companyWebsite = webSite
                    getRegistrationActivity()?.registerRequest?.companyAdditionalInfo = additionalInfo
                    getRegistrationActivity()?.startFourthStepRegistrationFragment(false)
                }
            }
        })
    }

    /**
     * Restores the displayed names and logo from ids and a path already stored in registerRequest,
     * for example when the user comes back to this step.
     */
    private fun reBindData() {
        Log.d(TAG, "reBindData: ${getRegistrationActivity()?.registerRequest}")
        // Skipped entirely when mainData is not loaded yet or the fragment has no activity.
        if (AllData.getInstance().mainData != null && activity != null) {

            if (getRegistrationActivity()!!.registerRequest.businessTypeId != null) {
                // first() throws NoSuchElementException if no business type in mainData has the
                // stored id.
                txtBusinessType.text =
                        AllData.getInstance().mainData!!.businessTypes.first(predicate = {

                            it.id == getRegistrationActivity()!!.registerRequest.businessTypeId
                        }).businessTypeName
            }
            if(getRegistrationActivity()!!.registerRequest.parentCategoryId != null){

                // Likewise throws if the stored parent category id is not among mainData's
                // categories.
                txtCategory.text = AllData.getInstance().mainData!!.categories.first(predicate = {

                    it.id == getRegistrationActivity()!!.registerRequest.parentCategoryId
                }).categoryName
            }

            if (getRegistrationActivity()!!.registerRequest.path != null) {

                Glide.with(activity!!)
                        .load(getRegistrationActivity()!!.registerRequest.path)
                        .apply(RequestOptions().placeholder(R.drawable.upload_default))
                        .into(imgCompanyLogo)
            }
        }
    }

    private fun showCategoriesDialogOnClick() {
        // Taps do nothing while mainData is null. The dialog receives its own ArrayList copy of
        // the categories.
        layoutCategory.setOnClickListener {

            if (AllData.getInstance().mainData != null) {

                val searchDialogCategories: SimpleSearchDialogCompat<Category> = SimpleSearchDialogCompat(
                        activity!!, getString(R.string.dotted_search),
                        getString(R.string.category),
                        null,
                        ArrayList(AllData.getInstance().mainData!!.categories),
                        object : SearchResultListener<Category> {
                            override fun onSelected(baseSearchDialogCompat: BaseSearchDialogCompat<*>, category: Category, position: Int) {
                                // Only the id is stored in the request; the name is just shown in
                                // the text field.
                                getRegistrationActivity()?.registerRequest?.parentCategoryId = category.id
                                txtCategory.text = category.categoryName
                                layoutCategory.isErrorEnabled = false
                                layoutCategory.error = null

                                // Choosing a parent category resets subCategories to an empty
                                // list, so any sub-categories picked under an earlier parent are
                                // dropped.
                                getRegistrationActivity()?.registerRequest?.subCategories = ArrayList()
                                baseSearchDialogCompat.dismiss()
                            }
                        })

                searchDialogCategories.show()
            }
        }
    }

    private fun showBusinessTypesOnClick() {
        // Works like the category dialog, but choosing a business type resets nothing else in
        // registerRequest.
        layoutBusinessType.setOnClickListener {

            Log.d(TAG, "showBusinessTypesOnClick: ${AllData.getInstance().mainData} ")
            if (AllData.getInstance().mainData != null) {

                val searchDialogBusinessTypes: SimpleSearchDialogCompat<BusinessType> = SimpleSearchDialogCompat(activity!!, getString(R.string.dotted_search),
                        getString(R.string.type_of_business),
                        null,
                        ArrayList(AllData.getInstance().mainData!!.businessTypes),
                        object : SearchResultListener<BusinessType> {
                            override fun onSelected(baseSearchDialogCompat: BaseSearchDialogCompat<*>, businessType: BusinessType, position: Int) {
                                getRegistrationActivity()?.registerRequest?.businessTypeId = businessType.id
                                txtBusinessType.text = businessType.businessTypeName
                                layoutBusinessType.isErrorEnabled = false
                                layoutBusinessType.error = null
                                baseSearchDialogCompat.dismiss()
                            }
                        })

                searchDialogBusinessTypes.show()
            }
        }
    }

    private fun showImageDialogOnClick() {
        // requestPermission runs first. If both storage permissions are already granted, the sheet
        // opens at once; otherwise it opens later from onRequestPermissionsResult after a grant.
        imgCompanyLogo.setOnClickListener {
            requestPermission()

            if (ContextCompat.checkSelfPermission(context!!, android.Manifest.permission
                            .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&

                    ContextCompat.checkSelfPermission(context!!, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                showDialog()
            }
        }

    }

    /**
     * Only the write permission decides whether to ask, but the whole
     * PermissionsUtils.permissionsImage array is requested under IMAGES_PERMISSION.
     */
    private fun requestPermission() {

        if (ContextCompat.checkSelfPermission(context!!, android.Manifest.permission
                        .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(PermissionsUtils.permissionsImage, IMAGES_PERMISSION)
        }
    }

    /**
     * Runs only when the activity has a myCompany. The logo is loaded from registerRequest.path,
     * not from myCompany, and Glide shows the placeholder while that path is null.
     */
    override fun initCompanyData() {
        Log.d(TAG, "initCompanyData: ${getRegistrationActivity()?.myCompany}")
        getRegistrationActivity()?.myCompany?.let {

            txtBusinessType.text = it.businessTypeName
            txtCategory.text = it.parentCategoryName
            editWebsite.setText(it.companyWebsite)
            editAdditionalInfo.setText(it.companyAdditionalInfo)
            Glide.with(activity!!)
                    .load(getRegistrationActivity()!!.registerRequest.path)
                    .apply(RequestOptions().placeholder(R.drawable.upload_default))
                    .into(imgCompanyLogo)
        }
    }

    /**
     * Builds a bottom sheet from a plain Dialog: full width, wrap-content height, anchored to the
     * bottom and dismissable by back or an outside tap.
     */
    private fun showDialog() {
        var bottomSheetView: View? = null
        if (activity != null) {
            val inflater = activity?.layoutInflater
            if (inflater != null) {
                bottomSheetView = inflater.inflate(R.layout.popup_camera_or_gallery, null)
            }
        }
        val mBottomSheetDialog = Dialog(activity, R.style.MaterialDialogSheetAnimation)
        mBottomSheetDialog.setContentView(bottomSheetView)

        mBottomSheetDialog.setCancelable(true)
        mBottomSheetDialog.setCanceledOnTouchOutside(true)
        mBottomSheetDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
        mBottomSheetDialog.window!!.setGravity(Gravity.BOTTOM)
        mBottomSheetDialog.show()
        // The buttons are looked up only when the layout was inflated; without an activity both
        // stay null and the sheet has no handlers.
        var galleryButton: LinearLayout? = null
        if (bottomSheetView != null) {
            galleryButton = bottomSheetView.findViewById<LinearLayout>(R.id.gallery_btn)
        }
        var cameraButton: LinearLayout? = null
        if (bottomSheetView != null) {
            cameraButton = bottomSheetView.findViewById<LinearLayout>(R.id.camera_btn)
        }
        if (galleryButton != null)
            galleryButton.setOnClickListener {
                mBottomSheetDialog.dismiss()

                // Permissions are checked again at tap time; if either one is missing, the tap
                // only dismisses the sheet.
                if (ContextCompat.checkSelfPermission(context!!, android.Manifest.permission
                                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&

                        ContextCompat.checkSelfPermission(context!!, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    openGallery()
                }


            }

        if (cameraButton != null)
            cameraButton.setOnClickListener {
                mBottomSheetDialog.dismiss()

                // Camera taps also require an attached context before the permission checks run.
                if (context != null) {
                    if (ContextCompat.checkSelfPermission(context!!, android.Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&

                            ContextCompat.checkSelfPermission(context!!, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {

                        openCamera()
                    }
                }

            }


    }

    private fun openCamera() {
        // The file name comes from the current time in the pattern yyyyMMdd_HHmmss plus ".jpg",
        // placed in the public Pictures directory; two shots within the same second get the same
        // path.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "$timeStamp.jpg"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val filePath = storageDir.absolutePath + "/" + imageFileName

        // The field is set before launching, because the camera writes to this path through
        // EXTRA_OUTPUT and returns no image data of its own.
        generatedFileFromCamera = File(filePath)
        val photoURI = Uri.fromFile(generatedFileFromCamera)
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Reset the VM policy so the file:// Uri can be handed to the camera app
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        // If no app can handle the capture intent, nothing is launched, but
        // generatedFileFromCamera has still been replaced.
        if (cameraIntent.resolveActivity(activity!!.packageManager) != null) {
            startActivityForResult(cameraIntent, SELECT_FILE_CAMERA)
        }

    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        val mimeTypes = arrayOf("image/jpeg", "image/png")
        if (Build.VERSION.SDK_INT >= 19) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }
        startActivityForResult(intent, SELECT_FILE_GALLERY)
    }

    /**
     * Returns null when detached. The unchecked cast throws ClassCastException if the fragment is
     * hosted by any other activity.
     */
    private fun getRegistrationActivity(): RegisterCompanyActivity? {
        return if (activity != null)
            activity as RegisterCompanyActivity else
            null
    }
}

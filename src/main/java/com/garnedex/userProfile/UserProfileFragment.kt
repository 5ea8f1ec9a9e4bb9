/*
 * Shows and edits the current user's profile (name, job title, read-only email and picture) as the
 * view side of UserProfileContract. Each resume asks the presenter for user data, and the
 * presenter answers through showPersonalView, the loading indicators and the error methods.
 * Changing the picture goes from the edit button through a storage-permission check and a bottom
 * dialog to a gallery or camera intent. onActivityResult then re-encodes the result through
 * ImageUploaderUtils, keeps its Uri in selectedImageUri and previews it with Glide. Submit
 * validates the name through the presenter, then hands it the user id, image path, name and job
 * title, while typed text, the picked Uri and the camera file survive recreation through saved
 * state.
 */
package com.garnedex.userProfile

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.os.StrictMode
import android.provider.MediaStore
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.data.user.User
import com.garnedex.data.user.UserResponse
import com.garnedex.utils.Constants
import com.garnedex.utils.ImageUploaderUtils
import com.garnedex.utils.NoChangingBackgroundTextInputLayout
import com.garnedex.utils.PermissionsUtils

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class UserProfileFragment : BaseFragment(), UserProfileContract.View {

    private val TAG = "UserProfileFragment"

    /**
     * Filled only by showPersonalView, so submitting before the user data has loaded returns early
     * without calling the presenter.
     */
    private var userId: Int? = null
    private var user: User? = null
    private var presenter: UserProfileContract.Presenter? = null
    /**
     * Written by both result branches of onActivityResult and read by submit (converted to a path)
     * and by showPersonalView (shown over the server image); it holds the re-encoded copy, not the
     * Uri the picker returned.
     */
    private var selectedImageUri: Uri? = null
    /**
     * Lets setPresenter tell whether onResume already ran: a presenter set after resume loads data
     * at once, one set before resume is used by onResume instead.
     */
    private var onResume: Boolean = false
    /**
     * Target file that openCamera creates before launching the camera; the camera writes the photo
     * there and the SELECT_FILE_CAMERA result reads it back, so it is saved in the bundle in case
     * the fragment is recreated meanwhile.
     */
    private var generatedFileFromCamera: File? = null

    companion object {
        /**
         * Request codes that onActivityResult uses to tell a gallery result from a camera result;
         * IMAGES_PERMISSION ties the permission callback to requestPermission.
         */
        const val SELECT_FILE_GALLERY = 0
        const val SELECT_FILE_CAMERA = 1
        const val IMAGES_PERMISSION: Int = 111
        const val APPEND = "file://"
        /**
         * Bundle keys shared by onSaveInstanceState and onCreate; both must use the same constants
         * or restored values come back null.
         */
        const val IMAGEURI = "Image URI"
        const val GENERATED_FILE_CAMERA = "Camera File"
        const val EMAIL = "email"
        const val NAME = "name"
        const val PICKING_IMAGE_MESSAGE = "You haven't picked an Image"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        view?.findViewById<RelativeLayout>(R.id.root)?.requestFocus()

        if (savedInstanceState != null) {
            if (savedInstanceState.getString(NAME) != null) {
                view?.findViewById<TextInputEditText>(R.id.edit_text_user_name)?.setText(Editable.Factory.getInstance().newEditable(savedInstanceState.getString(NAME)))
            }
            if (savedInstanceState.getString(EMAIL) != null) {
                view?.findViewById<TextView>(R.id.text_email)?.text = savedInstanceState.getString(EMAIL)
            }
            // The key is absent when no image was picked, leaving selectedImageUri null.
            if (savedInstanceState.getParcelable<Parcelable>(IMAGEURI) != null) {
                selectedImageUri = savedInstanceState.getParcelable(IMAGEURI)
            }
            if (savedInstanceState.getSerializable(GENERATED_FILE_CAMERA) != null) {
                // onSaveInstanceState stores a File under this key, so the cast matches what was
                // written.
                generatedFileFromCamera = savedInstanceState.getSerializable(GENERATED_FILE_CAMERA) as File
            }
        }
    }

    /**
     * Runs on every return to the foreground, including after the gallery or camera activity
     * closes, so user data is reloaded and the click listeners are attached again each time.
     */
    override fun onResume() {
        super.onResume()
        onResume = true
        presenter?.getUserData()
        // view!! throws if the fragment has no view at this point.
        view!!.findViewById<Button>(R.id.btn_submit)?.setOnClickListener { submitBtnClickListener() }
        view!!.findViewById<ImageView>(R.id.btn_edit_image)?.setOnClickListener { editImageClickListener() }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_FILE_GALLERY) {

            if (resultCode == RESULT_OK) {

                if (data != null) {
                    // Content Uri of the picked item as delivered by the picker.
                    val selectedImage: Uri? = data?.data
                    var bitmap: Bitmap? = null
                    try {
                        // A FileNotFoundException leaves bitmap null, which leads to the
                        // image-format message below.
                        bitmap = ImageUploaderUtils.decodeUri(activity, selectedImage, 500)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }

                    if (bitmap != null) {

                        val imageUri = ImageUploaderUtils.getImageUri(activity, bitmap)
                        val url = APPEND + ImageUploaderUtils.getRealPathFromURI(activity, imageUri)
                        selectedImageUri = imageUri

                        if (view!!.findViewById<CircleImageView>(R.id.image_profile_user) != null) {
                            Glide
                                .with(this@UserProfileFragment)
                                .load(url)
                                .apply(RequestOptions()
                                )
                                .into(view!!.findViewById<CircleImageView>(R.id.image_profile_user))
                        }
                    } else {
                        showMessage(getString(R.string.please_select_image_format))
                    }
                } else {
                    // RESULT_OK without an Intent; a cancelled picker (any other result code)
                    // shows nothing.
                    showMessage(PICKING_IMAGE_MESSAGE)
                }

            }

        } else if (requestCode == SELECT_FILE_CAMERA) {
            if (resultCode == RESULT_OK) {
                var bitmap: Bitmap? = null
                // Built from the file chosen in openCamera, or restored from saved state if the
                // fragment was recreated while the camera was open.
                val photoUri = Uri.fromFile(generatedFileFromCamera)
                var decodedBitmap: Bitmap? = null
                try {
                    decodedBitmap = ImageUploaderUtils.decodeUri(activity, photoUri, 500)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace();
                }

                try {
                    // Receives the decoded bitmap together with the file Uri; an IOException here
                    // leaves bitmap null.
                    bitmap = ImageUploaderUtils.rotateImageIfRequired(activity, decodedBitmap, photoUri)
                } catch (e: IOException) {
                    e.printStackTrace();
                }

                // Only logs the compressed byte count; the encoded array is not kept.
                Log.d("Image Size:::", ImageUploaderUtils.encodeAndCompressImage(bitmap).size.toString())

                // Same storing and preview steps as the gallery branch, so submit uploads the
                // rotated copy rather than the raw camera file.
                val imageUri = ImageUploaderUtils.getImageUri(activity, bitmap)
                val url = APPEND + ImageUploaderUtils.getRealPathFromURI(activity, imageUri)
                selectedImageUri = imageUri
                Glide
                    .with(this@UserProfileFragment)
                    .load(url)
                    .into(view!!.findViewById<CircleImageView>(R.id.image_profile_user))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked; the dialog opens when that permission is
        // granted. grantResults is empty when the request is interrupted.
        if (requestCode == IMAGES_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDialog()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Saves the visible texts plus the picked Uri and camera file; the last two are put only when
     * set, matching the null checks in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val name = view!!.findViewById<TextInputEditText>(R.id.edit_text_user_name)
        outState.putString(NAME, name?.text.toString())
        val email = view!!.findViewById<TextView>(R.id.text_email)
        outState.putString(EMAIL, email?.text.toString())

        if (selectedImageUri != null) {
            outState.putParcelable(IMAGEURI, selectedImageUri)
        }

        if (generatedFileFromCamera != null) {
            outState.putSerializable(GENERATED_FILE_CAMERA, generatedFileFromCamera)
        }
    }

    /**
     * When active, the form is made INVISIBLE; turning it off hides only the spinner, and the form
     * becomes visible again in showPersonalView.
     */
    override fun setLoadingIndicator(isActive: Boolean) {
        if (isActive) {
            view!!.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            view!!.findViewById<ScrollView>(R.id.scroll_profile)?.visibility = View.INVISIBLE
        } else {
            view!!.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }
    }

    /**
     * Swaps the submit button for the inline progress bar while an update runs, and back
     * afterwards.
     */
    override fun setEditLoadingIndicator(isActive: Boolean) {
        if (isActive) {
            view!!.findViewById<Button>(R.id.btn_submit)?.visibility = View.GONE
            view!!.findViewById<ProgressBar>(R.id.progress_bar_btn)?.visibility = View.VISIBLE
        } else {
            view!!.findViewById<Button>(R.id.btn_submit)?.visibility = View.VISIBLE
            view!!.findViewById<ProgressBar>(R.id.progress_bar_btn)?.visibility = View.GONE
        }
    }

    /**
     * Loads data at once only if onResume has already run; otherwise the load waits for onResume.
     */
    override fun setPresenter(presenter: UserProfileContract.Presenter) {
        this.presenter = presenter
        if (onResume) {
            presenter.getUserData()
        }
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
     * Fills the form from the server user and remembers userId and user for submit.
     */
    override fun showPersonalView(userResponse: UserResponse) {
        view!!.findViewById<ScrollView>(R.id.scroll_profile)?.visibility = View.VISIBLE
        userId = userResponse.user.id
        user = userResponse.user
        view!!.findViewById<TextInputEditText>(R.id.edit_text_user_name)?.setText(userResponse.user.name)
        view!!.findViewById<TextView>(R.id.text_email)?.text = userResponse.user.email
        // A null job title writes an empty string so earlier text in the field is replaced.
        if (userResponse.user.jobTitle != null) {
            view!!.findViewById<TextInputEditText>(R.id.edit_text_job_title)?.setText(userResponse.user.jobTitle)
        } else {
            view!!.findViewById<TextInputEditText>(R.id.edit_text_job_title)?.setText("")
        }
        // The same placeholder serves while loading and on a failed load.
        val options = RequestOptions().placeholder(R.drawable.profile_placeholder)
            .error(R.drawable.profile_placeholder)
       // Server images are addressed relative to Constants.BASE_URL.
       if (userResponse.user.profileImage?.originalImageUrl != null && activity != null) {
            if (view!!.findViewById<CircleImageView>(R.id.image_profile_user) != null) {

                Glide.with(activity!!)
                    .load(Constants.BASE_URL + userResponse.user.profileImage?.originalImageUrl)
                    .apply(options)
                    .into(view!!.findViewById<CircleImageView>(R.id.image_profile_user))
            }
        }

        // Runs after the server request on the same view, so an image picked but not yet saved
        // stays visible after the reload that follows onResume.
        if (selectedImageUri != null) {
            if (view!!.findViewById<CircleImageView>(R.id.image_profile_user) != null) {

                Glide.with(this)
                    .load(selectedImageUri)
                    .apply(options)
                    .into(view!!.findViewById<CircleImageView>(R.id.image_profile_user))
            }
        }

    }

    override fun showEmptyUsernameFieldMessage() {
        // Error shown on the name field's layout; setValidUsername clears it and also disables the
        // error slot.
        view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layout_user_name)?.error = getString(R.string.empty_username_field_message)
    }

    override fun setValidUsername() {
        view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layout_user_name)?.error = null
        view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layout_user_name)?.isErrorEnabled = false
    }

    override fun finish() {
        activity?.finish()
    }

    private fun submitBtnClickListener() {
        // Both texts are trimmed before use, e.g. "  Ann " becomes "Ann" before validation.
        val name = view!!.findViewById<TextInputEditText>(R.id.edit_text_user_name)?.text?.trim().toString()
        val jobTitle = view!!.findViewById<TextInputEditText>(R.id.edit_text_job_title).text?.trim().toString()

        val isValidUserNameField = presenter?.checkUsernameField(name)
        // The !! throws if no presenter has been set.
        if (isValidUserNameField!!) {
            if (userId == null) {
                return
            }
            val imagePath: String?
            if (selectedImageUri != null) {
                // Converts the picked Uri to a file path; with no picked image the path stays null
                // and the presenter gets null for it.
                imagePath = ImageUploaderUtils.getPath(getContext(), selectedImageUri!!)
            } else {
                imagePath = null
            }
            presenter?.uploadImageAndUpdateAccount(userId!!, imagePath, name, jobTitle)
        }
    }

    /**
     * requestPermission only starts an asynchronous request, so the check below succeeds only if
     * both permissions were already granted; otherwise onRequestPermissionsResult opens the dialog
     * later.
     */
    private fun editImageClickListener() {
        // do all the stuff related with showing the photo picking dialog

        requestPermission()
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            showDialog()
        }
    }

    private fun requestPermission() {

        // Only the write permission is checked before requesting the set in
        // PermissionsUtils.permissionsImage.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(PermissionsUtils.permissionsImage, IMAGES_PERMISSION)
        }

    }

    /**
     * Full-width dialog anchored to the bottom of the screen, dismissed by back or by touching
     * outside.
     */
    private fun showDialog() {
        val alertLayout = activity?.layoutInflater?.inflate(R.layout.popup_camera_or_gallery, null)
        var mBottomSheetDialog = Dialog(context, R.style.MaterialDialogSheetAnimation)
        mBottomSheetDialog.setContentView(alertLayout)
        mBottomSheetDialog.setCancelable(true)
        mBottomSheetDialog.setCanceledOnTouchOutside(true)
        mBottomSheetDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        mBottomSheetDialog.window!!.setGravity(Gravity.BOTTOM)
        mBottomSheetDialog.show()
        val btnGallery = alertLayout?.findViewById<LinearLayout>(R.id.gallery_btn)
        val btnCamera = alertLayout?.findViewById<LinearLayout>(R.id.camera_btn)
        // Each choice dismisses the dialog first, then checks both storage permissions again
        // before starting its intent; if either is missing the tap does nothing more.
        btnGallery?.setOnClickListener {
            mBottomSheetDialog.dismiss()
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            }
        }
        btnCamera?.setOnClickListener {
            mBottomSheetDialog.dismiss()
            if (getContext() != null) {
                if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                }
            }
        }
    }

    private fun openCamera() {

        // File name is the current local time in yyyyMMdd_HHmmss form plus .jpg, inside the public
        // Pictures directory.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "$timeStamp.jpg"

        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val file = File("${storageDir.absolutePath}/$imageFileName")

        generatedFileFromCamera = file

        val photoUri = Uri.fromFile(generatedFileFromCamera)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera app saves the full photo to this file Uri; the result Intent is not used by
        // the camera branch.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        // If no app handles image capture, nothing is launched and no message is shown.
        if (intent.resolveActivity(activity?.packageManager!!) != null) {
            startActivityForResult(intent, SELECT_FILE_CAMERA)
        }
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("image/*")
        val mimeTypes = arrayOf("image/jpeg", "image/png")  //Filter only jpeg, png  images
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }
        startActivityForResult(intent, SELECT_FILE_GALLERY)
    }
}

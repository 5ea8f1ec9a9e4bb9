/*
 * Runs a multi-step flow that registers a new company or edits an existing one, showing one step
 * fragment at a time in a single content frame and pairing each step with a presenter built on
 * demand. An intent extra picks the mode. Edit mode first fetches the company and copies its
 * fields into the shared registerRequest before any step appears. Register mode shows a step when
 * the base class calls startFragment. The company id, the mode and the request go into the saved
 * instance state, so a recreated activity keeps the user's edits, and
 * handleFragmentsOnActivityCreate reattaches a presenter to whatever fragment the fragment manager
 * put back.
 */
package com.garnedex.registerCompany

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import android.widget.Toast
import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.data.company.Company
import com.garnedex.data.company.CreateCompanyRequest
import com.garnedex.data.company.Subcategory
import com.garnedex.data.company.source.CompanyDataSource
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.registerCompany.RegistrationStep1.FirstStepRegistrationFragment
import com.garnedex.registerCompany.RegistrationStep1.FirstStepRegistrationPresenter
import com.garnedex.registerCompany.RegistrationStep2.SecondStepRegistrationFragment
import com.garnedex.registerCompany.RegistrationStep2.SecondStepRegistrationPresenter
import com.garnedex.registerCompany.RegistrationStep3.ThirdStepRegistrationFragment
import com.garnedex.registerCompany.RegistrationStep3.ThirdStepRegistrationPresenter
import com.garnedex.registerCompany.RegistrationStep4.FourthStepRegistrationFragment
import com.garnedex.registerCompany.RegistrationStep4.FourthStepRegistrationPresenter
import com.garnedex.utils.ActivityUtils
import com.garnedex.utils.Constants
import kotlinx.android.synthetic.main.activity_register_company.*
import kotlin.Pair

class RegisterCompanyActivity : BaseActivity() {

    /**
     * Each step keeps one fragment and one presenter in nullable fields. The start methods create
     * them the first time and reuse them on later calls.
     */
    private var firstFragment: FirstStepRegistrationFragment? = null
    private var firstStepRegistrationPresenter: FirstStepRegistrationPresenter? = null

    private var secondFragment: SecondStepRegistrationFragment? = null
    private var secondStepRegistrationPresenter: SecondStepRegistrationPresenter? = null

    private var thirdFragment: ThirdStepRegistrationFragment? = null
    private var thirdStepRegistrationPresenter: ThirdStepRegistrationPresenter? = null

    private var fourthFragment: FourthStepRegistrationFragment? = null
    private var fourthStepRegistrationPresenter: FourthStepRegistrationPresenter? = null

    /**
     * Holds the step last shown. The start methods set it, and handleFragmentsOnActivityCreate
     * reads it back from the fragment manager. onBackPressed uses it to spot the success screen.
     */
    private var currentFragment: Fragment? = null
    private var isEdit: Boolean = false
    private var registerSuccessFragment: RegisterSuccessFragment? = null
    /**
     * When true and the frame is empty, the success screen is shown instead of the first step.
     */
    private var navigateToWaitingAdmin = false
    /**
     * The one request that every step fills in. It is public and Serializable, so the whole
     * request can be stored in the saved state bundle.
     */
    var registerRequest = CreateCompanyRequest()
    var myCompany: Company? = null

    private val companyRepository = CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance())
    private val userRepository = UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance()))

    /**
     * Stays -1 in register mode and is only set from the intent extra or from the saved state.
     */
    private var companyId = -1

    /**
     * True once onRestoreInstanceState has put back a request that holds the user's edits.
     */
    private var requestRestored = false


    /**
     * These keys must match the ones read in onRestoreInstanceState, or the edits are lost on
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState: ")
        outState?.putInt(STATE_COMPANY_ID, companyId)
        outState?.putBoolean(STATE_IS_EDIT, isEdit)
        outState?.putSerializable(STATE_REQUEST, registerRequest)
    }

    /**
     * Android calls this after onCreate. The restored mode and request therefore replace the ones
     * onCreate set up, and that includes the register flag, which comes back inside the restored
     * request.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.d(TAG, "onRestoreInstanceState: ")
        savedInstanceState?.let {
            companyId = it.getInt(STATE_COMPANY_ID, -1)
            isEdit = it.getBoolean(STATE_IS_EDIT, false)
            registerRequest = it.getSerializable(STATE_REQUEST) as CreateCompanyRequest
            // Tells the loadMyCompany callback not to overwrite the restored edits with server
            // values.
            requestRestored = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register_company)

        Log.d(TAG, "onCreate: ")

        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // The presence of the company id extra alone decides edit mode. newIntent adds it only for
        // a non-null id.
        if (intent.hasExtra(EXTRA_COMPANY_ID)) {
            Log.d(TAG, "onCreate: has Intent")
            companyId = intent.getIntExtra(EXTRA_COMPANY_ID, -1)
            isEdit = true
            registerRequest.register = false
            // Loads the company asynchronously. In edit mode no step is shown until this call
            // succeeds.
            loadMyCompany()
            supportActionBar?.title = getString(R.string.edit_company)

        } else {
            isEdit = false
            registerRequest.register = true
            supportActionBar?.title = getString(R.string.register_company)
        }

        // True only when the extra is present and set to true, as companyNotVerifiedIntent does.
        navigateToWaitingAdmin = intent.hasExtra(EXTRA_COMPANY_NOT_VERIFIED) && intent.getBooleanExtra(EXTRA_COMPANY_NOT_VERIFIED, false)
    }

    /**
     * Edit mode shows nothing here, because the success callback in loadMyCompany calls
     * handleFragmentsOnActivityCreate once the data has arrived.
     */
    override fun startFragment() {
        if (!isEdit) {
            handleFragmentsOnActivityCreate()
        }
    }

    /**
     * When add is true, ActivityUtils.addFragmentToActivity is used, as
     * handleFragmentsOnActivityCreate does for an empty frame. Otherwise
     * replaceFragmentToActivityBackStack is used. The presenter is built only once, after the
     * fragment has been placed.
     */
    fun startFirstStepRegistrationFragment(add: Boolean) {

        if (firstFragment == null) {
            firstFragment = FirstStepRegistrationFragment()
        }

        currentFragment = firstFragment
        if (add) {
            ActivityUtils().addFragmentToActivity(supportFragmentManager, firstFragment!!, R.id.contentFrame)
        } else {
            ActivityUtils().replaceFragmentToActivityBackStack(supportFragmentManager, firstFragment!!, R.id.contentFrame)
        }

        if (firstStepRegistrationPresenter == null) {
            // The repositories come from getInstance with the same arguments that initialise the
            // companyRepository and userRepository fields.
            firstStepRegistrationPresenter = FirstStepRegistrationPresenter(currentFragment as FirstStepRegistrationFragment
                    , CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance())
                    , UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
        }
    }

    fun startSecondStepRegistrationFragment(add: Boolean) {

        if (secondFragment == null) {
            secondFragment = SecondStepRegistrationFragment()
        }

        currentFragment = secondFragment
        if (add) {
            ActivityUtils().addFragmentToActivity(supportFragmentManager, secondFragment!!, R.id.contentFrame)
        } else {
            ActivityUtils().replaceFragmentToActivityBackStack(supportFragmentManager, secondFragment!!, R.id.contentFrame)
        }

        if (secondStepRegistrationPresenter == null) {
            secondStepRegistrationPresenter = SecondStepRegistrationPresenter(secondFragment!!
                    , companyRepository, userRepository)
        }
    }

    fun startThirdStepRegistrationFragment(add: Boolean) {

        if (thirdFragment == null) {
            thirdFragment = ThirdStepRegistrationFragment()
        }

        currentFragment = thirdFragment
        if (add) {
            ActivityUtils().addFragmentToActivity(supportFragmentManager, thirdFragment!!, R.id.contentFrame)
        } else {
            ActivityUtils().replaceFragmentToActivityBackStack(supportFragmentManager, thirdFragment!!, R.id.contentFrame)
        }

        if (thirdStepRegistrationPresenter == null) {
            // Unlike the other presenters, the third one takes only its fragment and no
            // repositories.
            thirdStepRegistrationPresenter = ThirdStepRegistrationPresenter(thirdFragment!!)
        }
    }

    fun startFourthStepRegistrationFragment(add: Boolean) {

        if (fourthFragment == null) {
            fourthFragment = FourthStepRegistrationFragment()
        }

        currentFragment = fourthFragment
        if (add) {
            ActivityUtils().addFragmentToActivity(supportFragmentManager, fourthFragment!!, R.id.contentFrame)
        } else {
            ActivityUtils().replaceFragmentToActivityBackStack(supportFragmentManager, fourthFragment!!, R.id.contentFrame)
        }

        if (fourthStepRegistrationPresenter == null) {
            fourthStepRegistrationPresenter = FourthStepRegistrationPresenter(fourthFragment!!, userRepository, companyRepository)
        }
    }

    /**
     * The success screen has no presenter. Once it is current, onBackPressed closes the activity.
     */
    fun startRegistrationSuccessFragment(add: Boolean) {

        if (registerSuccessFragment == null) {
            registerSuccessFragment = RegisterSuccessFragment()
        }

        currentFragment = registerSuccessFragment
        if (add) {
            ActivityUtils().addFragmentToActivity(supportFragmentManager, registerSuccessFragment!!, R.id.contentFrame)

        } else {
            ActivityUtils().replaceFragmentToActivityBackStack(supportFragmentManager, registerSuccessFragment!!, R.id.contentFrame)
        }

    }

    /**
     * Fetches the company being edited and copies its fields into registerRequest, unless that
     * request was restored. The content stays hidden until the details arrive.
     */
    private fun loadMyCompany() {
        Log.d(TAG, "getMyCompany: ")
        // The frame stays invisible until onSuccess. Every error callback only hides the progress
        // bar and shows a toast, so after a failure the content frame remains invisible.
        progressBar.visibility = View.VISIBLE
        contentFrame.visibility = View.INVISIBLE

        // The request is authenticated with the token held by userRepository.
        companyRepository.getCompanyDetails(companyId,
                userRepository.userToken, object : CompanyDataSource.CompanyDetailsCallBack {
            override fun onSuccess(company: Company) {
                Log.d(TAG, "onSuccess: $company")
                progressBar.visibility = View.GONE
                contentFrame.visibility = View.VISIBLE
                myCompany = company
                // A restored request keeps the user's edits; only a new one is filled here.
                if (requestRestored) {
                    handleFragmentsOnActivityCreate()
                    return
                }
                registerRequest.countryCode = company.phoneCountryCode
                registerRequest.countryId = company.countryId
                registerRequest.portId = company.portId
                registerRequest.parentCategoryId = company.parentCategoryId
                registerRequest.businessTypeId = company.businessTypeId
                // Puts BASE_URL in front of the logo image's url so the path can be used as a full
                // address.
                registerRequest.path = Constants.BASE_URL+company.logoImage?.imageUrl
                registerRequest.logoImage = company.logoImage
                // Only the subcategory ids are sent. For example, subcategories with ids 3 and 7
                // become [3, 7].
                registerRequest.subCategories = getIdsFromCategoryList(company.subcategories)
                registerRequest.supportAllPorts = company.supportAllPorts
                // Steps are shown only after the request is filled, so the first step already
                // finds the company's values.
                handleFragmentsOnActivityCreate()
            }

            // A failed load stops the progress bar and says why; no step is shown.
            override fun onAuthenticationError() {
                progressBar.visibility = View.GONE
                Toast.makeText(this@RegisterCompanyActivity, R.string.authenticationError, Toast.LENGTH_LONG).show()
            }

            override fun onServerError() {
                progressBar.visibility = View.GONE
                Toast.makeText(this@RegisterCompanyActivity, R.string.serverError, Toast.LENGTH_LONG).show()
            }

            override fun onConnectionError() {
                progressBar.visibility = View.GONE
                Toast.makeText(this@RegisterCompanyActivity, R.string.connectionError, Toast.LENGTH_LONG).show()
            }

            override fun onCustomError(message: String) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@RegisterCompanyActivity, message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Decides what appears in the frame. An empty frame means a fresh start, so either the success
     * screen or the first step is added. A non-empty frame holds a fragment the fragment manager
     * restored after recreation. The new activity instance has no presenters yet, so only the
     * presenter for that fragment type is built, around the restored fragment. The step fragment
     * fields are not set here.
     */
    private fun handleFragmentsOnActivityCreate() {
        currentFragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (currentFragment == null) {
            if (navigateToWaitingAdmin) {
                startRegistrationSuccessFragment(true)
            } else {
                startFirstStepRegistrationFragment(true)
            }
        } else {
            if (currentFragment is FirstStepRegistrationFragment && firstStepRegistrationPresenter == null)
                firstStepRegistrationPresenter = FirstStepRegistrationPresenter(currentFragment as FirstStepRegistrationFragment
                        , CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance())
                        , UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))

            if (currentFragment is SecondStepRegistrationFragment && secondStepRegistrationPresenter == null)
                secondStepRegistrationPresenter = SecondStepRegistrationPresenter(currentFragment as SecondStepRegistrationFragment
                        , companyRepository, userRepository)

            if (currentFragment is ThirdStepRegistrationFragment && thirdStepRegistrationPresenter == null) {
                thirdStepRegistrationPresenter = ThirdStepRegistrationPresenter(currentFragment as ThirdStepRegistrationFragment)
            }

            if (currentFragment is FourthStepRegistrationFragment && fourthStepRegistrationPresenter == null)
                fourthStepRegistrationPresenter = FourthStepRegistrationPresenter(currentFragment as FourthStepRegistrationFragment, userRepository, companyRepository)
        }
    }

    /**
     * Keeps the order of categoryList and returns an empty list for an empty input.
     */
    private fun getIdsFromCategoryList(categoryList: List<Subcategory>): ArrayList<Int> {
        val ids = ArrayList<Int>()
        for (category: Subcategory in categoryList) ids.add(category.id)
        return ids
    }

    /**
     * On the success screen, back closes the activity instead of returning to an earlier step. Any
     * other step uses the default back behaviour.
     */
    override fun onBackPressed() {
        if (currentFragment != null && currentFragment is RegisterSuccessFragment)
            finish()
        else
            super.onBackPressed()
    }

    /**
     * The key strings for the intent extras and for the saved state.
     */
    companion object {
        private val TAG = "RegisterCompanyActivity"

        private val EXTRA_COMPANY_ID = "extra_company_id"
        private val EXTRA_COMPANY_NOT_VERIFIED = "extra_company_not_verified"
        private val STATE_COMPANY_ID = "state_company_id"
        private val STATE_IS_EDIT = "state_is_edit"
        private val STATE_REQUEST = "state_request"

        /**
         * A null companyId leaves out the extra, which opens register mode. Any other value opens
         * edit mode for that id.
         */
        fun newIntent(context: Context?, companyId: Int?): Intent {
            val intent = Intent(context, RegisterCompanyActivity::class.java)
            if (companyId != null)
                intent.putExtra(EXTRA_COMPANY_ID, companyId)
            return intent
        }

        /**
         * Opens register mode with no company id. When the frame is empty, the success screen is
         * shown first instead of the first step.
         */
        fun companyNotVerifiedIntent(context: Context?): Intent {
            val intent = Intent(context, RegisterCompanyActivity::class.java)
            intent.putExtra(EXTRA_COMPANY_NOT_VERIFIED, true)
            return intent
        }
    }
}

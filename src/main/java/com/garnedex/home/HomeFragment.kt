/*
 * Hosts one child content frame whose first screen is the landing fragment, and swaps other
 * screens into that frame on request. On creation it either installs a new LandingFragment or,
 * when the child manager has restored a fragment into the frame, builds a new presenter for that
 * restored fragment, because the presenter fields start empty on a recreated instance.
 * replaceFragment pushes each new screen onto the child back stack and attaches presenters for the
 * screen types it knows. LandingFragment reaches this class through its parentFragment.
 * clearBackStack empties this stack first and then the landing's own.
 */
package com.garnedex.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.companies.CompaniesFragment
import com.garnedex.companies.CompaniesPresenter
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.landing.LandingFragment
import com.garnedex.landing.LandingPresenter
import com.garnedex.portsFilter.PortsFilterFragment
import com.garnedex.portsFilter.PortsFilterPresenter
import com.garnedex.utils.ActivityUtils

class HomeFragment : BaseFragment(), HomeContract.View {


    private val TAG = "HomeFragment"
    private var landingFragment: LandingFragment? = null
    private var presenter: HomeContract.Presenter? = null
    private var portPresenter: PortsFilterPresenter? = null
    private var companiesPresenter: CompaniesPresenter? = null
    private var onResume: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is read after super.onCreate, which restores child fragments from saved state, so a
        // non-null result means the frame was restored rather than empty.
        val fragmentInstance = childFragmentManager.findFragmentById(R.id.contentFrameHome)
        Log.d(TAG, "onCreate: $fragmentInstance")
        if (fragmentInstance == null) {
            startLandingFragment()
        } else {
            // Each restored type gets a new presenter, built the same way as in replaceFragment;
            // any other type is left without one.
            if (fragmentInstance is LandingFragment) {
                landingFragment = fragmentInstance
                // The result is not stored because the LandingPresenter constructor calls
                // setPresenter on the fragment, and the fragment keeps the reference.
                LandingPresenter(fragmentInstance)
            } else if (fragmentInstance is PortsFilterFragment) {
                portPresenter = PortsFilterPresenter(fragmentInstance)
            } else if (fragmentInstance is CompaniesFragment) {
                companiesPresenter = CompaniesPresenter(fragmentInstance, CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance()), UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
            }


        }


    }

    override fun onResume() {
        super.onResume()
        onResume = true


    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun setLoadingIndicator(isActive: Boolean) {
        TODO("not implemented")
    }

    override fun setPresenter(presenter: HomeContract.Presenter) {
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

    private fun startLandingFragment() {
        // An existing instance is reused; on a fresh onCreate the field is still null, so a new
        // one is made.
        if (landingFragment == null) {
            landingFragment = LandingFragment()
        }
        // This uses replaceFragmentToActivity, not the BackStack variant that replaceFragment
        // uses.
        ActivityUtils().replaceFragmentToActivity(
                childFragmentManager,
                landingFragment!!,
                R.id.contentFrameHome
        )
        LandingPresenter(landingFragment!!)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult: ")
        super.onActivityResult(requestCode, resultCode, data)

        // Forward the result to the fragment currently shown in the content frame
        val instance = (childFragmentManager.findFragmentById(R.id.contentFrameHome))

        Log.d(TAG, "onActivityResult: $instance")
        // The ?. skips forwarding when the frame is empty, and only the fragment currently in the
        // frame receives the result.
        instance?.onActivityResult(requestCode, resultCode, data)


    }

    /**
     * Replaces the content frame with a back stack entry and passes the bundle only when one is
     * given; for example, replaceFragment(PortsFilterFragment()) takes the three-argument call and
     * then stores a PortsFilterPresenter.
     */
    fun replaceFragment(fragment: Fragment, bundle: Bundle? = null) {
        if (bundle != null) {
            ActivityUtils().replaceFragmentToActivityBackStack(
                    childFragmentManager,
                    fragment,
                    R.id.contentFrameHome,
                    bundle
            )
        } else {
            ActivityUtils().replaceFragmentToActivityBackStack(
                    childFragmentManager,
                    fragment,
                    R.id.contentFrameHome
            )
        }

        // Presenters are made after the transaction is requested, and only PortsFilterFragment and
        // CompaniesFragment get one here, so other types arrive without a presenter.
        if (fragment is PortsFilterFragment) {
            portPresenter = PortsFilterPresenter(fragment)
        }
        if (fragment is CompaniesFragment) {
            companiesPresenter = CompaniesPresenter(fragment, CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance()), UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE removes every entry at once; the landing's stack
     * is cleared next, and ?. skips that step when landingFragment was never set, as after
     * restoring a non-landing screen.
     */
    fun clearBackStack() {
        childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        landingFragment?.clearBackStack()
    }


}

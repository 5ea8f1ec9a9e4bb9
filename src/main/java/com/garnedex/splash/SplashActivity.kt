/*
 * Shows the splash screen by inflating its layout and, when startFragment runs, putting a
 * SplashFragment into the content frame with a fade. It then builds a SplashPresenter for that
 * fragment, backed by the repository singleton over the remote data source. If the fragment
 * manager has already restored the fragment, that fragment is reused and only a missing presenter
 * is created.
 */
package com.garnedex.splash

import android.os.Bundle
import android.util.Log
import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.data.syncData.source.MainDataRepository
import com.garnedex.data.syncData.source.remote.MainDataRemoteDataSource
import com.garnedex.utils.ActivityUtils

class SplashActivity : BaseActivity() {

    private final val TAG = "SplashActivity"

    private var splashPresenter: SplashPresenter? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun startFragment() {
        // A fragment restored into contentFrame after recreation is found here, so a second
        // SplashFragment is not added on top of it.
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)

        Log.d(TAG, "fragment "+fragment)
        if (fragment == null) {
            fragment = SplashFragment()
            ActivityUtils().addFragmentToActivityWithFadeAnimation(supportFragmentManager, fragment, R.id.contentFrame)

            // The presenter's init block calls setPresenter on the fragment, so constructing it is
            // enough to link the two.
            splashPresenter = SplashPresenter(fragment,MainDataRepository.getInstance(
                    MainDataRemoteDataSource.getInstance()))
        } else if(splashPresenter == null){
            // Reached when the fragment survived but this activity's presenter field did not. The
            // cast requires contentFrame to hold a SplashFragment.
            splashPresenter = SplashPresenter(fragment as SplashFragment,MainDataRepository.getInstance(
                    MainDataRemoteDataSource.getInstance()))
        }
    }
}

/*
 * Hosts the service-request screen. onCreate sets up a toolbar with an up arrow and a title, and
 * startFragment puts a RequestServiceFragment into content_frame with a fade and builds its
 * RequestServicePresenter. The presenter receives the view and two repositories, all obtained
 * through getInstance calls. The user repository is built from a pair of remote and local user
 * sources, and the company repository uses only a remote source.
 */
package com.garnedex.requestService

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.utils.ActivityUtils

class RequestServiceActivity : BaseActivity() {

    private var requestServicePresenter: RequestServicePresenter? = null
    private val TAG = "RequestServiceActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_request_sevice)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        this.setSupportActionBar(toolbar)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.title = this.getString(R.string.request_service)
    }

    override fun startFragment() {
        val requestServiceFragment = supportFragmentManager.findFragmentById(R.id.content_frame)

        // Logs null on a first start and the restored fragment after recreation.
        Log.d(TAG, "fragment $requestServiceFragment")
        if (requestServiceFragment == null) {
            val fragment = RequestServiceFragment()
            ActivityUtils().addFragmentToActivityWithFadeAnimation(
                supportFragmentManager,
                fragment, R.id.content_frame
            )
            requestServicePresenter = RequestServicePresenter(
                fragment,
                UserRepository.getInstance(
                    Pair(
                        UserRemoteDataSource.getInstance(),
                        UserLocalDataSource.getInstance()
                    )
                ),
                CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance())
            )
        } else {
            // A restored fragment survives recreation, but this activity's presenter field starts
            // null, so the same dependencies are assembled again; the restored fragment must be a
            // RequestServiceFragment or the cast throws.
            if (requestServicePresenter == null) {
                requestServicePresenter = RequestServicePresenter(
                    requestServiceFragment as RequestServiceFragment,
                    UserRepository.getInstance(
                        Pair(
                            UserRemoteDataSource.getInstance(),
                            UserLocalDataSource.getInstance()
                        )
                    ),
                    CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance())
                )
            }
        }
    }

}

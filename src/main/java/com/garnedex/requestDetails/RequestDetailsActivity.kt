/*
 * Shows one Request under a toolbar with an up arrow. newIntent packs the request into the
 * launching intent, onCreate reads it back into the public request property, and startFragment
 * places a RequestDetailsFragment in content_frame and pairs it with a presenter. The fragment
 * reads request straight from this activity, so onCreate must have filled it before the fragment
 * binds its views.
 */
package com.garnedex.requestDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.data.company.Request
import com.garnedex.data.company.RequestType
import com.garnedex.utils.ActivityUtils

class RequestDetailsActivity : BaseActivity() {

    lateinit var request: Request

    private var presenter: RequestDetailsPresenter? = null
    private var fragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.request_details)

        // Retrieving the request
        request = intent.getSerializableExtra(EXTRA_REQUEST) as Request
    }

    override fun startFragment() {
        // Verifying if we are restoring a previously destroyed fragment
        fragment = supportFragmentManager.findFragmentById(R.id.content_frame)

        if (fragment == null) {
            fragment = RequestDetailsFragment()
            ActivityUtils().addFragmentToActivity(
                supportFragmentManager,
                fragment as RequestDetailsFragment,
                R.id.content_frame
            )
            presenter = RequestDetailsPresenter(fragment as RequestDetailsFragment)
        } else {
            // After recreation the framework restores the fragment, but this new activity instance
            // starts with a null presenter, so a fresh one is built and wired to the restored
            // fragment; the null check stops a second presenter being made when both already
            // exist.
            if (presenter == null) {
                presenter = RequestDetailsPresenter(fragment as RequestDetailsFragment)
            }
        }
    }

    companion object {
        private const val TAG = "RequestDetailsActivity"
        private const val EXTRA_REQUEST = "extra_request"
        private const val EXTRA_REQUEST_TYPE = "extra_request_type"

        fun newIntent(context: Context?, request: Request, requestType: RequestType): Intent {
            val intent = Intent(context, RequestDetailsActivity::class.java)
            intent.putExtra(EXTRA_REQUEST, request)
            intent.putExtra(EXTRA_REQUEST_TYPE, requestType)
            return intent
        }
    }
}

/*
 * Hosts the notification settings screen under a toolbar with an up arrow and a title.
 * startFragment reuses the fragment in content_frame or adds a new NotificationsFragment. It then
 * pairs that fragment with a NotificationsPresenter backed by a UserRepository, which it gets from
 * getInstance with the remote and local user sources.
 */
package com.garnedex.notifications

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.util.Log

import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.utils.ActivityUtils

class NotificationsActivity : BaseActivity() {
    override fun startFragment() {
        val notificationsFragment: Fragment? =
            supportFragmentManager.findFragmentById(R.id.content_frame)
        Log.d(TAG, "fragment $notificationsFragment")
        // Nothing is in content_frame yet, so the fragment is added first and then the presenter
        // is created; the presenter's constructor registers itself with the fragment.
        if (notificationsFragment == null) {
            val fragment: NotificationsFragment = NotificationsFragment()
            ActivityUtils().addFragmentToActivity(
                supportFragmentManager,
                fragment,
                R.id.content_frame
            )
            notificationsPresenter = NotificationsPresenter(
                fragment, UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
        } else if (notificationsPresenter == null) {
            // A restored fragment exists, but this activity's presenter field starts null, so a
            // presenter is created for it. The cast throws if content_frame holds another fragment
            // type.
            notificationsPresenter = NotificationsPresenter(notificationsFragment as NotificationsFragment, UserRepository.getInstance(Pair(
                UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        // Set the toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar becomes the action bar, so supportActionBar is non-null for the next two
        // calls.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.notifications))

    }


    private var notificationsPresenter: NotificationsPresenter? = null
    private val TAG: String = "NotificationsActivity"



}

/*
 * Hosts the user profile screen inside a toolbar layout and links a UserProfileFragment to a
 * UserProfilePresenter backed by a UserRepository built from remote and local data sources.
 * startFragment reuses a fragment already in content_frame and builds a presenter only when none
 * is held.
 */
package com.garnedex.userProfile

import android.os.Bundle
import android.util.Log
import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.utils.ActivityUtils

class UserProfileActivity: BaseActivity() {

    /**
     * Tag for the debug log in startFragment.
     */
    private val TAG = "UserProfileActivity"

    /**
     * Kept so that each activity instance builds only one presenter; it is null until
     * startFragment runs.
     */
    private var userProfilePresenter : UserProfilePresenter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This layout supplies the toolbar and the content_frame container that startFragment
        // fills.
        setContentView(R.layout.activity_toolbar)


        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.my_profile))

    }

    override fun startFragment() {

        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        Log.d(TAG,"fragment $fragment")


        // An empty content_frame means a new fragment is added and gets its presenter right away.
        if(fragment == null){
            val userProfileFragment = UserProfileFragment()

            ActivityUtils().addFragmentToActivity(supportFragmentManager, userProfileFragment, R.id.content_frame)

            userProfilePresenter = UserProfilePresenter(userProfileFragment, UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
        }else if(userProfilePresenter == null){

            // The cast throws if content_frame holds any other fragment type.
            userProfilePresenter = UserProfilePresenter(fragment as UserProfileFragment, UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
        }

    }
}

/*
 * Shows the notification popup as a centered, full-width window. startFragment reuses whatever
 * fragment already sits in content_frame, or adds a new NotificationPopupFragment, and in both
 * cases makes sure a NotificationPopupPresenter is attached to it. onResume then sizes the window
 * and gives it a transparent, inset background.
 */
package com.garnedex.notificationPopup

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.Gravity
import android.view.WindowManager

import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.utils.ActivityUtils

class NotificationPopupActivity : BaseActivity() {
    override fun startFragment() {
        val notificationPopupFragment: Fragment? =
            supportFragmentManager.findFragmentById(R.id.content_frame)
        Log.d(TAG, "fragment $notificationPopupFragment")
        // A fragment restored by the fragment manager comes back without a presenter, because the
        // field starts null in each new activity instance, so the else branch builds one.
        if (notificationPopupFragment == null) {
            val fragment: NotificationPopupFragment = NotificationPopupFragment()
            ActivityUtils().addFragmentToActivity(
                supportFragmentManager,
                fragment,
                R.id.content_frame
            )
            notificationPopupPresenter = NotificationPopupPresenter(fragment)
        } else if (notificationPopupPresenter == null) {
            notificationPopupPresenter = NotificationPopupPresenter(notificationPopupFragment as NotificationPopupFragment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onResume() {
        super.onResume()
        // The window spans the screen width, and its height follows the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.attributes.gravity = Gravity.CENTER;
        val drawable = ColorDrawable(Color.TRANSPARENT)
        // The inset of 40 is in pixels on every side, so the content sits inside a transparent
        // margin.
        val insetDrawable = InsetDrawable(drawable, 40)
        window.setBackgroundDrawable(insetDrawable)
        }
    private var notificationPopupPresenter: NotificationPopupPresenter? = null
    private val TAG = "NotificationPopupActivity"
}

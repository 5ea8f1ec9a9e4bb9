/*
 * Shared fragment base offering helpers that guard against being detached: each one checks for a
 * host activity before touching system services, resources or views. It covers hiding the
 * keyboard, checking connectivity, reading the applied locale and showing a blocking offline
 * dialog. It also gives Snackbar or Toast feedback, with the server, authentication and connection
 * errors all funnelled through showMessageOf.
 */
package com.garnedex.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.garnedex.R

import java.util.Locale

abstract class BaseFragment : Fragment() {

    /**
     * Request code for the Wi-Fi settings screen launched from showNotConnectedAlert.
     */
    private var ACTION_WIFI_SETTINGS_REQUEST_CODE: Int = 0

    abstract override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    protected fun hideKeyboardIfShown() {
        if (activity != null) {
            val keyboard = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val focusedView = activity!!.currentFocus

            if (focusedView != null) {
                keyboard.hideSoftInputFromWindow(focusedView.windowToken, 0)
            }
        }
    }

    @SuppressLint("MissingPermission")
    protected fun isNetworkAvailable(): Boolean {
            if (activity != null) {
                val cm = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val activeNetwork = cm.activeNetworkInfo

                // False when no network is active or the active one is not yet connected, and also
                // false when the fragment is detached.
                return activeNetwork != null && activeNetwork.isConnected
            } else {
                return false
            }
        }

    protected fun getCurrentLocale(): Locale {
            val locale: Locale
            // Same API split as BaseActivity.currentLocale: the locale list from API 24, the
            // single field before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = resources.configuration.locales.get(0)
            } else {
                locale = resources.configuration.locale
            }
            return locale
        }

    /**
     * The fragment's view; throws IllegalStateException when it has not been created yet or has
     * been destroyed.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    protected fun showNotConnectedAlert() {
        if (activity != null) {
            // Not cancelable, so the user must either open Wi-Fi settings, with the result
            // returning to this fragment, or cancel, which finishes the host activity.
            AlertDialog.Builder(activity!!)
                    .setTitle(getString(R.string.check_connection))
                    .setMessage(getString(R.string.offline_message))
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                        startActivityForResult(intent, ACTION_WIFI_SETTINGS_REQUEST_CODE)
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, which -> if (activity != null) activity!!.finish() }.setCancelable(false)
                    .setIcon(R.drawable.no_wifi)
                    .show()
        }
    }

    protected fun showServerError() {
        // getString needs an attached fragment, so a detached one shows nothing instead of
        // throwing.
        if (activity == null) return
        showMessageOf(getString(R.string.serverError))
    }

    protected fun showAuthenticationError() {
        if (activity == null) return
        showMessageOf(getString(R.string.authenticationError))
    }

    protected fun showConnectionError() {
        if (activity == null) return
        showMessageOf(getString(R.string.connectionError))
    }

    protected fun showMessageOf(message: String) {
        // An IllegalStateException during lookup or display is swallowed, and the message is
        // simply not shown.
        try {
            // Prefers the first child of the content frame so the Snackbar anchors inside the
            // layout, and falls back to the window's root view when that child is missing.
            val rootView = activity?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
                    ?: activity?.window?.decorView?.rootView

            if (rootView != null) {
                val snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                // The dismiss action lets the user close the Snackbar before the long timeout
                // ends.
                snackbar.setAction(R.string.dismiss) { snackbar.dismiss() }
                snackbar.show()
            }
        } catch (e: java.lang.IllegalStateException) {
        }
    }

    fun showToastMessage(message: String) {
        if (activity != null) {
            // Same pattern as showMessageOf: skipped when detached, and an IllegalStateException
            // drops the toast silently.
            try {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            } catch (e : java.lang.IllegalStateException) {
            }
        }
    }

}

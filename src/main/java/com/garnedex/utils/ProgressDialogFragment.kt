package com.garnedex.utils

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garnedex.R

/**
 * Modal progress shown while a request runs. A screen keeps one instance and shows and dismisses
 * it around each request.
 */
class ProgressDialogFragment : DialogFragment() {

    private val TAG = "ProgressDialogFragment"

    companion object {
        private const val ARG_CANCELABLE = "arg_cancelable"

        /**
         * cancelable: whether Back or a tap outside may close the dialog while the request is
         * still running. It goes through the arguments, so it survives recreation.
         */
        fun newInstance(cancelable: Boolean): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            val arguments = Bundle()
            arguments.putBoolean(ARG_CANCELABLE, cancelable)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the spinner is shown, without a title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        isCancelable = arguments?.getBoolean(ARG_CANCELABLE) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_progress, container, false)
    }
}

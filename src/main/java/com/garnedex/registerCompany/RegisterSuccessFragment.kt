/*
 * Shows the last screen of company registration; its OK button finishes the hosting activity.
 */
package com.garnedex.registerCompany

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garnedex.R
import com.garnedex.base.BaseFragment

class RegisterSuccessFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_success, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view comes from onCreateView, which runs before onActivityCreated, so view!! has a
        // value here. activity?.finish() does nothing if the fragment is already detached.
        view!!.findViewById<MaterialButton>(R.id.btnOk).setOnClickListener {
            activity?.finish()
        }
    }

}

/*
 * Shows a read-only view of one user's basic profile. newInstance stores the MlUser as a
 * Parcelable under "user", parseArguments reads it back, and initializedData writes its fields
 * into the text views.
 */
package com.garrator.sugermarry.ui.dynamic

import android.os.Bundle
import android.view.View
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.MlUser
import kotlinx.android.synthetic.main.fragment_basic_information.*

class BasicInformationFragment : CommonFragment() {
    companion object {
        @JvmStatic
        fun newInstance(user: MlUser): BasicInformationFragment {
            val f = BasicInformationFragment()
            val b = Bundle()
            // The key must match the one read in parseArguments.
            b.putParcelable("user", user)
            f.arguments = b
            return f
        }
    }

    // Stays null when no arguments or no "user" entry were supplied; the text views then keep
    // their layout defaults.
    private var mUser: MlUser? = null

    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mUser = it.getParcelable("user")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        iv_backward.setOnClickListener { pop() }
        tv_title.text = getString(R.string.basic_information)
    }

    override fun initializedData() {
        mUser?.let {
            // "%s" turns a null field into the text "null"; height gets a "cm" suffix, so a height
            // of 170 shows as "170cm".
            tv_account_id.text = String.format("%s", it.uuid)
            tv_nickname.text = String.format("%s", it.userName)
            tv_gender.text = String.format("%s", it.sex)
            tv_birthday.text = String.format("%s", it.birthday)
            tv_height.text = String.format("%scm", it.high)
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_basic_information
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            else -> {
            }
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }
}

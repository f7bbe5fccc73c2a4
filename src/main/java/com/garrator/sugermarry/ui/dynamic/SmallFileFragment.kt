/*
 * Shows a read-only profile for one user handed over in the fragment arguments. newInstance stores
 * the user as a Parcelable under "user", parseArguments reads it back into mUser, and
 * initializedData copies each profile field into its text view. If no user is supplied, every
 * field keeps its layout default.
 */
package com.garrator.sugermarry.ui.dynamic

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.MlUser
import kotlinx.android.synthetic.main.fragment_small_file.*

class SmallFileFragment : CommonFragment() {

    // Null until parseArguments finds a "user" entry; while it stays null, initializedData changes
    // nothing.
    private var mUser: MlUser? = null

    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mUser = it.getParcelable("user")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        iv_backward.setOnClickListener { pop() }
        tv_title.text = "小档案"
    }

    override fun initializedData() {
        mUser?.let {
            // Formatting with "%s" turns a null field into the text "null" rather than a blank
            // view.
            tv_account.text = "%s".format(it.householdRegister)
            tv_nationality.text = "%s".format(it.nation)
            tv_career.text = "%s".format(it.buyCarStatus)
            tv_constellation.text = "%s".format(it.constellation)
            tv_faith.text = "%s".format(it.religion)
            tv_smoking.text = "%s".format(it.smoke)
            tv_drinking.text = "%s".format(it.drink)
            tv_tattoo.text = "%s".format(it.tattoo)
            tv_lifestyle.text = "%s".format(it.lifeSituation)
            tv_marital_status.text = "%s".format(it.marriageHistory)
            // TextUtils.equals compares the value as text: only exactly "2" selects the first
            // label, and any other value, including null, selects the second.
            tv_child_situation.text = "%s".format(if (TextUtils.equals("2", it.children)) "有" else "无")
            tv_purchase_situation.text = "%s".format(it.purchaseSituation)
        }

    }

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {
        /**
         * The "user" key must match the one parseArguments reads; a null user is stored as null
         * and leaves mUser null.
         */
        fun newInstance(user: MlUser?): SmallFileFragment {
            val fragment = SmallFileFragment();
            val bundle = Bundle()
            bundle.putParcelable("user", user)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_small_file
    }
}

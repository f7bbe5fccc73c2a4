/*
 * Shows a static screen titled from the go_to_alipay_account string, with a back button that pops
 * the fragment. It takes no arguments and loads no data.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R

class TransferToAlipayAccountFragment: CommonFragment() {
    companion object {
        fun newInstance(): TransferToAlipayAccountFragment {
            return TransferToAlipayAccountFragment()
        }
    }
    override fun parseArguments(extras: Bundle?) {

    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_transfer_to_alipay_account

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.go_to_alipay_account)
    }

    override fun initializedData() {

    }

    override fun isStatusBarDarkFont(): Boolean = true

    override fun onClick(v: View?) {
        // v!! throws on a null view; no ids are matched, so clicks do nothing.
        when (v!!.id) {

        }
    }
}

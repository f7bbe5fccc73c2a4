/*
 * Lets the user ask to withdraw their available balance to the channel and account passed in as
 * arguments. newInstance stores both in a Bundle that parseArguments reads back. initializedView
 * wires the back button and the two click targets, and initializedData shows the balance and the
 * remaining count from the cached user. A tap on the withdraw button checks the typed amount,
 * posts it as JSON, and returns to IWantToWithdrawFragment once the server reports success.
 */
package com.garrator.sugermarry.ui.personalcentre.myproperty

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.WithdrawEntity
import com.garrator.sugermarry.views.MaxEditTextView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Locale

import okhttp3.MediaType
import okhttp3.RequestBody

class WithdrawFragment : CommonFragment(), View.OnClickListener {

    /**
     * Channel code: only "wx" and "zfb" change the destination label, and the value is sent
     * unchanged as withdrawWay.
     */
    private var mWithdrawWay: String? = ""
    private var mWithdrawAccount: String? = ""
    /**
     * Withdrawable balance set in initializedData; it stays 0.0 when there is no cached user or
     * the balance string is empty, and both the balance label and the withdraw-all action read it.
     */
    private var mBalance = 0.0

    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            mWithdrawWay = extras.getString("withdrawWay")
            mWithdrawAccount = extras.getString("withdrawAccount")
        }
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_my_property_withdraw

    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }

        val tvTitle = view!!.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = getString(R.string.withdraw)

        // Any other code, or a null one, leaves the destination label as the layout defines it.
        mWithdrawWay?.let {
            when(it) {
                "wx" -> {
                    val tvWithdrawTo = view!!.findViewById<TextView>(R.id.tv_withdraw_to)
                    tvWithdrawTo.text = String.format("提现至%s", "微信")
                }
                "zfb" -> {
                    val tvWithdrawTo = view!!.findViewById<TextView>(R.id.tv_withdraw_to)
                    tvWithdrawTo.text = String.format("提现至%s", "支付宝")
                }
            }
        }

        val tvWithdrawAll = view!!.findViewById<TextView>(R.id.tv_withdraw_all)
        tvWithdrawAll.setOnClickListener(this)

        val btnWithdraw = view!!.findViewById<StateButton>(R.id.btn_withdraw)
        btnWithdraw.setOnClickListener(this)
    }

    override fun initializedData() {
        UserViewModel.user?.let {
            // An empty balance string counts as 0.0; otherwise the text is parsed, so "100"
            // becomes 100.0 and the label shows ￥100.0, because %s prints the Double as it is.
            mBalance = if (TextUtils.isEmpty(it.withdrawBalance!!)) 0.0 else it.withdrawBalance!!.toDouble()
            val tvBalance = view!!.findViewById<TextView>(R.id.tv_balance)
            tvBalance.text = String.format("可提现金额￥%s", mBalance)

            val tvCount = view!!.findViewById<TextView>(R.id.tv_count)
            tvCount.text = String.format("今日还可提现%s次", it.withdrawCount!!)

            val edtMoney = view!!.findViewById<MaxEditTextView>(R.id.edt_money)
            edtMoney.setModule(2, mBalance) {

            }
        }
    }

    override fun onClick(v: View?) {
        // Clicks are told apart by comparing the clicked view with freshly looked-up views;
        // withdraw-all writes mBalance.toString(), for example 100.0, into the amount field.
        if (v == view!!.findViewById<TextView>(R.id.tv_withdraw_all)) {
            val edtMoney = view!!.findViewById<MaxEditTextView>(R.id.edt_money)
            edtMoney.setText(mBalance.toString())
        } else if (v == view!!.findViewById<StateButton>(R.id.btn_withdraw)) {
            withdraw()
        }
    }

    private fun withdraw() {
        val edtMoney = view!!.findViewById<MaxEditTextView>(R.id.edt_money)
        // Empty input is caught first, so the user gets its own prompt before the numeric check
        // below.
        if (edtMoney.isEmpty()) {
            showToast(this, "请输入提现金额")
            return
        }

        // Input that is not a number counts as 0 here and is rejected with the amount message.
        if ((edtMoney.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
            showToast(this, "请输入正确的提现金额")
            return
        }

        val w = WithdrawEntity()
        // The timestamp is the device's current local time in yyyy-MM-dd HH:mm:ss form, and the
        // price is sent as the raw typed text rather than the parsed number.
        w.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        w.userId = UserViewModel.user!!.id
        w.withdrawWay = mWithdrawWay
        w.withdrawPrice = edtMoney.text.toString()
        w.withdrawAccount = mWithdrawAccount
        // Both the cached user and the token must exist by now, because these !! calls throw
        // otherwise.
        w.token = UserViewModel.token!!.token!!
        w.withdrawSource = 2
        val json = Gson().toJson(w)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        showLoadingDialog()
        // Results are delivered on the main thread, which the navigation and toast calls in the
        // callbacks need.
        addDisposable(DataManager.getIns().withdraw(body).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
            override fun onSuccess(t: ApiResponse<String>) {
                if (t.isSuccessful()) {
                    popTo(IWantToWithdrawFragment::class.java, false)
                }
                // The server message is shown as a toast on success and on rejection alike; going
                // back happens only when isSuccessful() is true.
                showToast(this@WithdrawFragment, t.message)
            }

            override fun onFailure(errorCode: Int, msg: String) {

            }
        }))
    }

    override fun isStatusBarDarkFont(): Boolean = true

    companion object {
        /**
         * Builds the fragment with the same argument keys that parseArguments reads.
         */
        fun newInstance(withdrawWay: String, withdrawAccount: String): WithdrawFragment {
            val fragment = WithdrawFragment()
            val args = Bundle()
            args.putString("withdrawWay", withdrawWay)
            args.putString("withdrawAccount", withdrawAccount)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Lets the user edit their hobbies text, with a live character counter, prefilled from the cached
 * user's interest once the fragment lazily initialises. Confirm checks the field, writes the
 * trimmed text into the cached user, serialises the whole user with Gson as a JSON body and sends
 * it with the stored token through DataManager. The user is saved via UserViewModel only when the
 * response reports success, and the server message is shown for every response that reaches
 * onSuccess.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.addTextChangedListener
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.User
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class ModifyHobbiesFragment : CommonFragment() {


    override fun getRootViewLayoutId(): Int = R.layout.fragment_modify_hobbies

    override fun parseArguments(extras: Bundle?) {}

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).text =
            this.getString(R.string.modify_hobbies)
        requireView().findViewById<TextView>(R.id.tv_forward).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_forward).text = this.getString(R.string.confirm)
        requireView().findViewById<TextView>(R.id.tv_forward)
            .setOnClickListener { updateUserInfo() }
        // After each change the counter shows the current length over 120, for example "37/120".
        // The 120 is only display text, because this file sets no length filter on the field.
        requireView().findViewById<EditText>(R.id.edt_content).addTextChangedListener {
            it?.run {
                requireView().findViewById<TextView>(R.id.tv_words_count).text =
                    String.format("%s/120", it.length)
            }
        }
    }

    override fun initializedData() {}

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // interest is passed without a null check, and TextView.setText(null) shows an empty
        // field.
        UserViewModel.user?.run {
            requireView().findViewById<EditText>(R.id.edt_content).setText(this.interest)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    private fun updateUserInfo() {
        if (requireView().findViewById<EditText>(R.id.edt_content).isEmpty()) {
            showToast("请填写兴趣爱好")
            return
        }
        // The whole user is sent, so fields other than interest are resent with their cached
        // values.
        val userInfo = UserViewModel.user!!
        userInfo.interest = requireView().findViewById<EditText>(R.id.edt_content).text.toString().trim()
        val jsonObject = Gson().toJson(userInfo)
        val body: RequestBody =
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonObject
            )
        showLoadingDialog()
        // Results are observed on the main thread for the toast and save, and addDisposable takes
        // ownership of the subscription.
        addDisposable(
            DataManager.ins.updateUserInfo(
                UserViewModel.token!!.token!!, body
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<User>>(this) {
                    override fun onSuccess(t: ApiResponse<User>) {
                        if (t.isSuccessful) {
                            UserViewModel.saveUserInfo(userInfo)
                        }
                        showToast(t.message)
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    override fun isStatusBarDarkFont(): Boolean = true

    companion object {
        fun newInstance(): ModifyHobbiesFragment {
            return ModifyHobbiesFragment()
        }
    }

}

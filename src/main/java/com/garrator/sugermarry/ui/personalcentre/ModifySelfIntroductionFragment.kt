/*
 * Lets the user edit their self-introduction and send it to the server. initializedView wires the
 * back arrow, the title, the confirm button and a live character counter. onLazyInitView fills the
 * box from the user cached in UserViewModel. On confirm, updateUserInfo writes the trimmed text
 * into that User object and serializes it to JSON. It posts the JSON with the session token
 * through DataManager, and reacts to the response on the main thread.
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

class ModifySelfIntroductionFragment : CommonFragment() {
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_modify_self_introduction
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedData() {
    }

    override fun parseArguments(bundle: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).text =
            getString(R.string.modify_self_introduction)
        // tv_forward is made visible and becomes the confirm action, so tapping it runs
        // updateUserInfo.
        requireView().findViewById<TextView>(R.id.tv_forward).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_forward).text =
            getString(R.string.confirm)
        requireView().findViewById<TextView>(R.id.tv_forward)
            .setOnClickListener { updateUserInfo() }

        val editText = requireView().findViewById<EditText>(R.id.edt_content)
        // Each edit rewrites the counter as the current length over 120; typing 35 characters
        // shows 35/120. A null Editable is skipped and leaves the counter unchanged.
        editText.addTextChangedListener {
            it ?: return@addTextChangedListener
            requireView().findViewById<TextView>(R.id.tv_words_count).text =
                "${it.length}/120"
        }
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val user = UserViewModel.getUser()
        // With no cached user, the box keeps whatever the layout gives it.
        if (null != user) {
            requireView().findViewById<EditText>(R.id.edt_content).setText(user.introduceOneself)
        }
    }

    private fun updateUserInfo() {
        val edtContent = requireView().findViewById<EditText>(R.id.edt_content)
        // If the isEmpty check on the box is true, a toast is shown and no request is built.
        if (edtContent.isEmpty()) {
            showToast("请填写自我介绍")
            return
        }
        val user = UserViewModel.getUser()!!

        val introduction = requireView().findViewById<EditText>(R.id.edt_content)
        // Only the trimmed text is stored, so "  hi  " becomes "hi". Every other field of the
        // cached user is kept as it was.
        user.introduceOneself = introduction.text.toString().trim()

        // The whole User object is serialized with Gson as the request body, not only the changed
        // introduction.
        val json = Gson().toJson(user)
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )
        // The loading dialog opens before subscribing. The observer is tied to this fragment, and
        // the subscription is handed to addDisposable.
        showLoadingDialog()
        addDisposable(DataManager.ins.updateUserInfo(UserViewModel.getToken()!!.token!!, body)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<User>>(this@ModifySelfIntroductionFragment) {
                override fun onSuccess(result: ApiResponse<User>) {
                    // The edited user is saved locally only when the response reports success. The
                    // server's message is toasted in both cases.
                    if (result.isSuccessful) {
                        UserViewModel.saveUserInfo(user)
                    }
                    showToast(result.message)
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }

            }))
    }


    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    companion object {
        fun newInstance(): ModifySelfIntroductionFragment {
            return ModifySelfIntroductionFragment()
        }
    }
}

/*
 * Lets the user edit their occupation in one filtered text field, prefilled from the cached user
 * when the fragment lazily initialises. Confirm checks the field, writes the trimmed text into the
 * cached user, serialises that whole user with Gson as a JSON body and sends it with the stored
 * token through DataManager. UserViewModel saves the user only when the response reports success,
 * and the server message is shown for every response that reaches onSuccess.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.User
import com.garrator.sugermarry.views.DeleteEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class ModifyCareerFragment : CommonFragment() {


    override fun getRootViewLayoutId(): Int = R.layout.fragment_modify_career

    override fun parseArguments(extras: Bundle?) {}

    /**
     * The back icon pops this fragment, and the right-hand title text becomes a visible confirm
     * button that starts the upload.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).text = "修改职业"
        requireView().findViewById<TextView>(R.id.tv_forward).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_forward).text = this.getString(R.string.confirm)
        requireView().findViewById<TextView>(R.id.tv_forward).setOnClickListener { updateUserInfo() }

        // Only letters, digits, '_' and '-' are accepted
        val filter =
            InputFilter { source, start, end, dest, dstart, dend ->
                for (i in start until end) {
                    // One rejected character discards the whole inserted chunk, not only that
                    // character, so pasting "ab c" inserts nothing because of the space;
                    // isLetterOrDigit accepts letters from any script.
                    if (!Character.isLetterOrDigit(source[i]) && source[i].toString() != "_" && source[i].toString() != "-") {
                        return@InputFilter ""
                    }
                }
                // Returning null tells the framework to keep the inserted text as it is.
                return@InputFilter null
            }
        requireView().findViewById<DeleteEditText>(R.id.edt_career).filters = arrayOf(filter)
    }

    override fun initializedData() {}

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // With no cached user, nothing is prefilled and the field stays empty.
        UserViewModel.user?.run {
            requireView().findViewById<DeleteEditText>(R.id.edt_career).setText(this.occupation!!)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    private fun updateUserInfo() {
        if (requireView().findViewById<DeleteEditText>(R.id.edt_career).isEmpty()) {
            showToast("请填写职业")
            return
        }
        // The entire user object is serialised, so every other field goes back to the server with
        // its cached value alongside the new occupation.
        val userInfo = UserViewModel.user!!
        userInfo.occupation = requireView().findViewById<DeleteEditText>(R.id.edt_career).text.toString().trim()
        val jsonObject = Gson().toJson(userInfo)
        val body: RequestBody =
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonObject
            )
        showLoadingDialog()
        // Results are observed on the main thread so the toast and the save run on the UI thread,
        // and addDisposable takes ownership of the subscription.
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
        fun newInstance(): ModifyCareerFragment {
            return ModifyCareerFragment()
        }
    }

}

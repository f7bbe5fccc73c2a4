/*
 * Lets the user edit their nickname in a field that accepts only letters, digits, '_' and '-' and
 * at most 8 characters, prefilled from the cached user once the fragment lazily initialises.
 * Confirm checks the field, writes the trimmed text into the cached user's userName, serialises
 * the whole user with Gson as a JSON body and sends it with the stored token through DataManager.
 * UserViewModel saves the user only when the response reports success, and the server message is
 * shown for every response that reaches onSuccess.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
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

class ModifyNicknameFragment : CommonFragment() {


    override fun getRootViewLayoutId(): Int = R.layout.fragment_modify_nickname

    override fun parseArguments(extras: Bundle?) {}

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).text = this.getString(R.string.modify_nickname)
        requireView().findViewById<TextView>(R.id.tv_forward).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_forward).text = this.getString(R.string.confirm)
        requireView().findViewById<TextView>(R.id.tv_forward)
            .setOnClickListener { updateUserInfo() }

        // Only letters, digits, '_' and '-' are accepted
        val filter =
            InputFilter { source, start, end, dest, dstart, dend ->
                for (i in start until end) {
                    // One rejected character discards the whole inserted chunk, so the length
                    // filter that follows receives an empty insertion.
                    if (!Character.isLetterOrDigit(source[i]) && source[i].toString() != "_" && source[i].toString() != "-") {
                        return@InputFilter ""
                    }
                }
                return@InputFilter null
            }
        // Android applies the filters in array order, so the character check runs first and the
        // length limit then trims whatever survives it.
        requireView().findViewById<DeleteEditText>(R.id.edt_nickname).filters = arrayOf<InputFilter>(filter, MaxTextLengthFilter(8))
    }

    override fun initializedData() {}

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        UserViewModel.user?.run {
            requireView().findViewById<DeleteEditText>(R.id.edt_nickname).setText(this.userName!!)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    /**
     * Truncates an insertion to the room left under mMaxLength, counted in UTF-16 chars, and shows
     * a toast whenever the insertion has to be cut.
     */
    inner class MaxTextLengthFilter(private val mMaxLength: Int) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Room left equals the limit minus the text that survives the edit. With limit 8 and 6
            // existing chars, typing "xyz" with nothing selected gives keep = 8 - (6 - 0) = 2. If
            // the same insert replaces 2 selected chars, keep = 8 - (6 - 2) = 4.
            val keep: Int = mMaxLength - (dest.length - (dend - dstart))
            // In the first example, 2 < 3, so the toast fires. It also fires when keep is zero or
            // negative and the insertion is dropped entirely.
            if (keep < end - start) {
                showToast("昵称不可以超过8字符")
            }
            return when {
                keep <= 0 -> {
                    ""
                }
                keep >= end - start -> {
                    null // keep original
                }
                else -> {
                    // In the 2-of-3 example, this returns "xy", the first keep chars of the
                    // inserted range.
                    source.subSequence(start, start + keep)
                }
            }
        }
    }

    private fun updateUserInfo() {
        if (requireView().findViewById<DeleteEditText>(R.id.edt_nickname).isEmpty()) {
            showToast("请填写昵称")
            return
        }
        val userInfo = UserViewModel.user!!
        // The text is trimmed before storing, so surrounding spaces never reach userName.
        userInfo.userName = requireView().findViewById<DeleteEditText>(R.id.edt_nickname).text.toString().trim()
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
        fun newInstance(): ModifyNicknameFragment {
            return ModifyNicknameFragment()
        }
    }

}

/*
 * Shows a report form for a reported user and, optionally, a dynamic, and posts it as JSON to the
 * feedback endpoint. The form has the reason passed in, a content box, a phone field and up to
 * four picked images. newInstance packs the ids and reason into arguments, which parseArguments
 * reads back before initializedView puts the reason on screen. Picked images flow from
 * PictureSelector through onActivityResult into selectList and the grid adapter. On submit, each
 * compressed file is uploaded to Qiniu, and the resulting URLs gather in keyList until every
 * upload has succeeded, which triggers publishReport. With no images and non-empty content,
 * publishReportOnlyWords sends the text alone.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.addTextChangedListener
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.FeedbackReportEntity
import com.garrator.sugermarry.ui.dynamic.FullyGridLayoutManager
import com.garrator.sugermarry.utils.ImageKeyUtil
import com.garrator.sugermarry.views.DeleteEditText
import com.garrator.sugermarry.wrapper.qiniuyun.Auth

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import org.json.JSONObject

import okhttp3.MediaType
import okhttp3.RequestBody

class ReportDetailsFragment: CommonFragment() {
    companion object {
        /**
         * The keys here must match those read in parseArguments.
         */
        fun newInstance(bereportedId: Int, dynamicId: Int, reason: String): ReportDetailsFragment {
            val fragment = ReportDetailsFragment()
            val bundle = Bundle()
            bundle.putInt("bereportedId", bereportedId)
            bundle.putInt("dynamicId", dynamicId)
            bundle.putString("reason", reason)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * When extras is null, the fields keep their defaults of 0, 0 and an empty string; getString
     * may still leave mReason null.
     */
    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            mBereportedId = extras.getInt("bereportedId")
            mDynamicId = extras.getInt("dynamicId")
            mReason = extras.getString("reason")
        }
    }

    override fun initializedData() {
    }

    override fun isStatusBarDarkFont(): Boolean = true

    /**
     * These are declared nullable but are assigned only from getInt, so they always hold a number.
     * Both publish methods unwrap them with !!.
     */
    private var mBereportedId: Int?= 0
    private var mDynamicId: Int?= 0
    private var mReason: String? = ""
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: GridImageAdapter4
    /**
     * Each picker result replaces this list rather than appending to it, so it mirrors the last
     * selection. The picker is also seeded with it, so earlier picks stay checked.
     */
    private var selectList: List<LocalMedia> = ArrayList()
    /**
     * Upload callbacks fill this list, and its size reaching selectList's size is the signal to
     * publish.
     */
    private var keyList: MutableList<String> = ArrayList()

    /**
     * Caps both the picker session and the adapter's add slot.
     */
    private val maxSelectNum = 4

    override fun getRootViewLayoutId(): Int = R.layout.fragment_report_details

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).text = "举报"

        requireView().findViewById<StateButton>(R.id.btn_submit).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_report_reason).text = mReason

        recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        val manager = FullyGridLayoutManager(_mActivity, 3, StaggeredGridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = manager
        adapter = GridImageAdapter4(activity, onAddPicClickListener)
        // The adapter receives the current list reference, so when onActivityResult reassigns
        // selectList it must call setList again.
        adapter.setList(selectList)
        adapter.setSelectMax(maxSelectNum)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : GridImageAdapter4.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // Preview opens only when pictureToVideo returns 1 for the tapped item; taps on
                // other types do nothing.
                val mediaType = PictureMimeType.pictureToVideo(selectList[position].pictureType)
                if (mediaType == 1) {
                    PictureSelector.create(_mActivity).externalPicturePreview(position, selectList)
                }
            }

        })


        requireView().findViewById<EditText>(R.id.edt_content).addTextChangedListener {
            if (it != null) {
                // Shows the current length against 120, for example 37 characters gives "37/120";
                // nothing here enforces the 120.
                requireView().findViewById<TextView>(R.id.tv_words_count).text = String.format("%s/120", it.length)
            }
        }
    }

    /**
     * As a property, this is initialised at construction, before initializedView hands it to the
     * adapter.
     */
    private val onAddPicClickListener = object : GridImageAdapter4.onAddPicClickListener {
        override fun onAddPicClick() {
            selectPhoto()
        }
    }

    private fun selectPhoto() {
        // Opens the gallery in multiple-selection mode with compression on, so each result carries
        // the compressPath that the upload reads later.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .selectionMedia(selectList)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(true)
                .compress(true)
                .glideOverride(160, 160)
                .previewEggs(true)
                .isGif(false)
                .openClickSound(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker keeps the previous selection. selectList is replaced for any OK
        // result, but only CHOOSE_REQUEST refreshes the grid.
        if (resultCode == Activity.RESULT_OK) {
            selectList = PictureSelector.obtainMultipleResult(data)
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    adapter.setList(selectList)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }


    override fun onClick(v: View?) {
        when (v) {
            // Matches the clicked view by looking the submit button up again, so only that button
            // is handled.
            requireView().findViewById<StateButton>(R.id.btn_submit) -> {
                // With images, exactly one of the two opposite checks passes, so the upload starts
                // whether or not content is empty. Without images, empty content shows a toast and
                // non-empty content sends a text-only report.
                if (selectList.size > 0) {
                    if (requireView().findViewById<EditText>(R.id.edt_content).isEmpty()) {
                        uploadPictures2Qiniu()
                    }

                    if (!requireView().findViewById<EditText>(R.id.edt_content).isEmpty()) {
                        uploadPictures2Qiniu()
                    }
                } else {
                    if (requireView().findViewById<EditText>(R.id.edt_content).isEmpty()) {
                        showToast("请填写内容")
                    }

                    if (!requireView().findViewById<EditText>(R.id.edt_content).isEmpty()) {
                        publishReportOnlyWords()
                    }
                }
            }
        }
    }

    private fun uploadPictures2Qiniu() {
        // A new UploadManager is made per submit. keyList is cleared first so that URLs from an
        // earlier attempt do not count toward completion.
        val uploadManager = UploadManager()
        showLoadingDialog()
        keyList.clear()
        for (media in selectList) {
            // Each file gets a fresh key from ImageKeyUtil and an upload token built from the
            // configured access key, secret key and bucket. Callbacks return independently, so
            // URLs land in keyList in completion order, not selection order.
            uploadManager.put(File(media.compressPath), ImageKeyUtil.getFkKey(), Auth.create(Configs.QINIU_ACCESSKEY, Configs.QINIU_SECRETKEY).uploadToken(Configs.QINIU_BUCKET), object : UpCompletionHandler {
                override fun complete(key: String?, info: ResponseInfo, response: JSONObject?) {
                    if (info.isOK) {
                        val url = Configs.QINIU_OUTER_CHAIN + key
                        keyList.add(url)
                        // Publishing fires only when the counts match, for example on the third
                        // successful callback for three images. After any failed upload, the count
                        // cannot reach selectList.size in this round, so no report is sent.
                        if (selectList.size == keyList.size) {
                            publishReport()
                        }
                    } else {
                        closeLoadingDialog()
                        showToast("上传失败")
                    }
                }
            }, null)
        }
    }

    /**
     * Builds the entity, joins keyList into one string, serialises it with Gson and posts it with
     * the user's token. The loading dialog was already opened by uploadPictures2Qiniu.
     */
    private fun publishReport() {
        val gson = Gson()
        val feedbackReport = FeedbackReportEntity()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        feedbackReport.addTime = sdf.format(System.currentTimeMillis())

        feedbackReport.content = requireView().findViewById<EditText>(R.id.edt_content).text.toString().trim()

        var feedbackUrl = ""
        // Puts ";" between entries but not after the last one, so [a, b, c] gives "a;b;c" and a
        // single URL gives just that URL.
        keyList.forEachIndexed { index, url ->
            feedbackUrl += if (index == keyList.size - 1) {
                url
            } else {
                url + ";"
            }
        }

        feedbackReport.feedbackUrl = feedbackUrl

        feedbackReport.feedbackPhone = requireView().findViewById<DeleteEditText>(R.id.edt_phone_number).text.toString().trim()

        feedbackReport.bereportedId = mBereportedId!!

        // A dynamicId of 0 gives reportedType 2; any other id gives 1.
        feedbackReport.reportedType = if (mDynamicId!! == 0) 2 else 1

        feedbackReport.dynamicId = mDynamicId!!

        // Requires a logged-in user and token; !! throws if either is null.
        feedbackReport.userId = UserViewModel.getUser()!!.id

        val json = gson.toJson(feedbackReport)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        addDisposable(DataManager.getIns().feedback(UserViewModel.getToken()!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    // On success the fragment pops and then shows a toast. An unsuccessful
                    // response shows the server message and keeps the form open.
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful) {
                            pop()
                            showToast("举报成功")
                        } else {
                            showToast(t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                }))
    }

    /**
     * Sets the same fields as publishReport except feedbackUrl, which keeps the entity's default.
     * Here the loading dialog opens only after the body is built, just before the request.
     */
    private fun publishReportOnlyWords() {
        val feedbackReport = FeedbackReportEntity()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        feedbackReport.addTime = sdf.format(System.currentTimeMillis())

        feedbackReport.content = requireView().findViewById<EditText>(R.id.edt_content).text.toString().trim()

        feedbackReport.feedbackPhone = requireView().findViewById<DeleteEditText>(R.id.edt_phone_number).text.toString().trim()

        feedbackReport.bereportedId = mBereportedId!!

        feedbackReport.reportedType = if (mDynamicId!! == 0) 2 else 1

        feedbackReport.dynamicId = mDynamicId!!

        feedbackReport.userId = UserViewModel.getUser()!!.id

        val json = Gson().toJson(feedbackReport)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        showLoadingDialog()

        addDisposable(DataManager.getIns().feedback(UserViewModel.getToken()!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful) {
                            pop()
                            showToast("举报成功")
                        } else {
                            showToast(t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                }))
    }
}

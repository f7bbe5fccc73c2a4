/*
 * Collects a written feedback message and up to five gallery images, then sends them to the
 * backend as one JSON feedback record. The confirm button picks a path. With no images,
 * publishFeedbackOnlyWords posts the text at once. With images, uploadPictures2Qiniu sends each
 * compressed file to Qiniu storage, collects the public URLs in keyList, and calls publishFeedback
 * once every upload has reported success. selectList is the shared state that ties together the
 * picker result, the grid adapter, the preview and the upload loop.
 */
package com.garrator.sugermarry.ui.personalcentre.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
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
import com.garrator.sugermarry.ui.personalcentre.GridImageAdapter2
import com.garrator.sugermarry.utils.ImageKeyUtil
import com.garrator.sugermarry.wrapper.qiniuyun.Auth
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import okhttp3.MediaType
import okhttp3.RequestBody

class FeedbackFragment : CommonFragment() {

    /**
     * Current picked media. onActivityResult replaces it as a whole, and selectPhoto hands it back
     * to the picker so that earlier picks show as already selected.
     */
    private var selectList: List<LocalMedia> = ArrayList()
    /**
     * Full image URLs from the current upload round. The list is cleared when a round starts, and
     * its size is compared with selectList to tell when the round is done.
     */
    private var keyList: MutableList<String> = ArrayList()
    /**
     * The same cap limits both the picker and the adapter's add cell.
     */
    private val maxSelectNum = 5
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: GridImageAdapter2

    /**
     * The adapter calls this when its add cell is tapped, which reopens the picker.
     */
    private val onAddPicClickListener = object : GridImageAdapter2.onAddPicClickListener {
        override fun onAddPicClick() {
            selectPhoto()
        }
    }

    /**
     * 选择照片
     */
    private fun selectPhoto() {
        // Allows images only, several at a time, with the camera allowed and GIFs excluded;
        // compress(true) supplies the compressPath that the upload reads. The result comes back
        // through onActivityResult under CHOOSE_REQUEST.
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
        // A cancelled picker leaves the previous selection untouched. An OK result replaces
        // selectList before requestCode is checked, and only CHOOSE_REQUEST refreshes the grid.
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data)
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    adapter.setList(selectList)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    companion object {
        fun newInstance(): FeedbackFragment {
            return FeedbackFragment()
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_feedback
    }

    override fun parseArguments(bundle: Bundle?) {

    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.feedback)
        requireView().findViewById<TextView>(R.id.tv_forward).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_forward).text = getString(R.string.confirm)
        requireView().findViewById<TextView>(R.id.tv_forward).setOnClickListener {

            // Four cases cover every combination. No images and empty text shows a toast. No
            // images with text posts text only. Any images, with or without text, goes through the
            // upload path, so content can be sent empty when there is at least one picture.
            if (selectList.size <= 0) {
                if (requireView().findViewById<EditText>(R.id.edt_content).isEmpty()) {
                    showToast(this, "请填写内容")
                    return@setOnClickListener
                }
            }
            if (selectList.size <= 0) {
                if (!requireView().findViewById<EditText>(R.id.edt_content).isEmpty()) {
                    publishFeedbackOnlyWords()
                    return@setOnClickListener
                }
            }
            if (selectList.size > 0) {
                if ((requireView().findViewById<EditText>(R.id.edt_content).isEmpty())) {
                    //上传
                    uploadPictures2Qiniu()
                    return@setOnClickListener
                }
            }
            if (selectList.size > 0) {
                if (!requireView().findViewById<EditText>(R.id.edt_content).isEmpty()) {
                    //上传
                    uploadPictures2Qiniu()
                    return@setOnClickListener
                }
            }
        }

        //选择图片
        recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        /* 第一个参数：上下文。
         第二个参数：每行的个数。
         第三个参数：排列方式。
         第四个参数：列表是否反转显示*/
        val manager: GridLayoutManager = FullyGridLayoutManager(
            activity,
            3, GridLayoutManager.VERTICAL, false
        )
        // The grid has three columns laid out vertically, not reversed.
        recyclerView.layoutManager = manager
        // The adapter receives the add-picture listener here. setSelectMax hides the add cell once
        // maxSelectNum images are shown.
        adapter = GridImageAdapter2(activity, onAddPicClickListener)
        adapter.setList(selectList)
        adapter.setSelectMax(maxSelectNum)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : GridImageAdapter2.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // Preview opens only when pictureToVideo returns 1 for the tapped item's type. It
                // passes the whole selectList so the user can swipe between picks.
                if (PictureMimeType.pictureToVideo(selectList[position].pictureType) == 1) {
                    PictureSelector.create(_mActivity).externalPicturePreview(
                        position, selectList
                    )
                }
            }
        })

        // Refreshes the counter on every edit, so 37 typed characters show "37/120". The 120
        // appears only in this label and is not enforced here.
        requireView().findViewById<EditText>(R.id.edt_content).addTextChangedListener { text: String? ->
            text?.let {
                requireView().findViewById<TextView>(R.id.tv_words_count).text =
                    String.format("%s/120", it.length)
            }
        }
    }

    override fun initializedData() {

    }

    /**
     * The when block has no branches, so clicks routed here do nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    private fun uploadPictures2Qiniu() {
        // Each call makes a new UploadManager. Every file gets a fresh key from ImageKeyUtil and
        // an upload token built from the configured credentials and bucket.
        val uploadManager = UploadManager()
        //压缩后的图片地址
        showLoadingDialog()
        keyList.clear()
        selectList.forEach { item ->
            uploadManager.put(
                File(item.compressPath),
                ImageKeyUtil.getFkKey(),
                Auth.create(Configs.QINIU_ACCESSKEY, Configs.QINIU_SECRETKEY)
                    .uploadToken(Configs.QINIU_BUCKET),
                UpCompletionHandler { key, info, res ->
                    //res包含hash、key等信息，具体字段取决于上传策略的设置。
                    if (info.isOK) {
                        val url: String = Configs.QINIU_OUTER_CHAIN + key
                        keyList.add(url)
                        // Completion is counted rather than tracked per item. With three images,
                        // publishFeedback runs inside the third successful callback, and keyList
                        // follows the order in which the callbacks arrive.
                        if (selectList.size == keyList.size) publishFeedback()
                    } else {
                        // A failed image closes the loading dialog and shows a toast for that
                        // file.
                        closeLoadingDialog()
                        showToast(this, "上传失败")
                    }
                }, null
            )
        }
    }

    private fun publishFeedback() {
        val gson = Gson()
        val entity = FeedbackReportEntity()
        // The timestamp comes from the device clock, formatted as year-month-day
        // hours:minutes:seconds.
        entity.addTime = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.CHINA
        ).format(System.currentTimeMillis())
        entity.content = (requireView().findViewById<EditText>(R.id.edt_content)).text.toString().trim()

        var feedbackUrl = ""
        // Joins the URLs with ';' and no trailing separator: [a, b, c] gives "a;b;c", one URL
        // gives "a", and an empty list gives "".
        keyList.forEachIndexed { index, s ->
            feedbackUrl += if (index == keyList.size - 1) s else "$s;"
        }
        entity.feedbackUrl = feedbackUrl
        // A logged-in user is required, because the !! throws if UserViewModel.user is null. The
        // same holds for the token used below.
        entity.userId = UserViewModel.user!!.id
        entity.reportedType = 3

        val json = gson.toJson(entity)
        // Serialises the entity with Gson and sends it as a UTF-8 JSON request body.
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        // Results are observed on the main thread, so pop and showToast run on the UI thread.
        addDisposable(
            DataManager.ins.feedback(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(response: ApiResponse<String>) {
                        // The page closes only when the response reports success. The toast is
                        // shown on every onSuccess call.
                        if (response.isSuccessful) pop()
                        showToast(this@FeedbackFragment, "反馈成功")
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })
        )
    }

    /**
     * Builds the same record as publishFeedback, including the same reportedType, but leaves
     * feedbackUrl unset.
     */
    private fun publishFeedbackOnlyWords() {
        val entity = FeedbackReportEntity()
        entity.addTime = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.CHINA
        ).format(System.currentTimeMillis())
        entity.content = (requireView().findViewById<EditText>(R.id.edt_content)).text.toString().trim()
        entity.userId = UserViewModel.user!!.id
        entity.reportedType = 3
        val json = Gson().toJson(entity)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        // The loading dialog is shown here because this path has no upload step to show it first.
        showLoadingDialog()
        addDisposable(
            DataManager.ins.feedback(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(response: ApiResponse<String>) {
                        if (response.isSuccessful) pop()
                        showToast(this@FeedbackFragment, "反馈成功")
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })
        )
    }

}

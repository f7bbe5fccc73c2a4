/*
 * Lets a user apply for a refund on one order: it shows the order's summary, collects an
 * explanation and up to six images, and posts a JSON refund request. The order code comes in
 * through newInstance's arguments and is read in parseArguments, and initializedData then calls
 * getData to fill the summary views. Images picked in the picture selector come back through
 * onActivityResult into selectList, which the grid adapter displays. On submit, text alone goes
 * straight to submitOnlyWords; if there are any images, each is uploaded first, its link is
 * collected in keyList, and submit runs once every upload has reported success.
 */
package com.garrator.sugermarry.ui.personalcentre.myorders

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qiniu.android.storage.UploadManager
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.MyOrderList
import com.garrator.sugermarry.data.model.OrderRefundEntity
import com.garrator.sugermarry.ui.dynamic.FullyGridLayoutManager
import com.garrator.sugermarry.ui.personalcentre.GridImageAdapter3
import com.garrator.sugermarry.utils.ImageKeyUtil
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.wrapper.qiniuyun.Auth

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import okhttp3.MediaType
import okhttp3.RequestBody

class RequestRefundFragment :CommonFragment() {
    /**
     * Images currently chosen. onActivityResult replaces this list as a whole, the adapter reads
     * it, and its size picks the submit branch and tells when uploading is complete.
     */
    private var selectList: MutableList<LocalMedia> = ArrayList()
    /**
     * Public links of the images uploaded in the current attempt, in the order the uploads finish
     * rather than the order the images were selected.
     */
    private var keyList: MutableList<String> = ArrayList()
    /**
     * Limits both the selector and the adapter to six images.
     */
    private val maxSelectNum = 6
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: GridImageAdapter3
    /**
     * Order code taken from the arguments. getData asserts it is non-null, and both submit paths
     * send it.
     */
    private var mOrderCode: String? = ""

    companion object{
        /**
         * Stores the code under "orderCode", the same key parseArguments reads back.
         */
        fun newInstance(orderCode:String): RequestRefundFragment {
            val fragment = RequestRefundFragment()
            val bundle = Bundle()
            bundle.putString("orderCode",orderCode)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            mOrderCode = extras.getString("orderCode")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        val mTitle = requireView().findViewById<TextView>(R.id.tv_title)
        mTitle.text = "申请退款"
        requireView().findViewById<StateButton>(R.id.btn_submit).setOnClickListener(this@RequestRefundFragment)
        mRecyclerView = findViewById(R.id.recycler) as RecyclerView
        // Three-column vertical grid that shows the chosen images followed by the adapter's add
        // slot.
        val manager = FullyGridLayoutManager(
            activity,
            3, GridLayoutManager.VERTICAL, false
        )
        mRecyclerView.layoutManager = manager
        // The add-picture listener passed here opens the selector through selectPhoto.
        mAdapter = GridImageAdapter3(activity, onAddPicClickListener)
        // The adapter gets the same list object. Because onActivityResult swaps in a new list, it
        // calls setList again so the adapter and the preview click keep reading the same list.
        mAdapter.setList(selectList)
        mAdapter.setSelectMax(maxSelectNum)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { position, _ ->
            // 预览图片
            if (PictureMimeType.pictureToVideo(selectList[position].pictureType) == 1) {
                PictureSelector.create(_mActivity as Activity?).externalPicturePreview(position, selectList)
            }
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_order_details_request_refund
    }

    override fun initializedData() {
        getData()
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        if(v == requireView().findViewById<StateButton>(R.id.btn_submit)){
            // There are four cases. No images and no text shows a toast; text only goes to
            // submitOnlyWords; images with or without text are uploaded first, and submit then
            // reads the text field, so an empty explanation is sent as an empty string.
            if(selectList.size <= 0 && requireView().findViewById<EditText>(R.id.edt_content).isEmpty()){
                showToast("请填写内容")
                return
            }

            if(selectList.size <= 0 && !requireView().findViewById<EditText>(R.id.edt_content).isEmpty()){
                submitOnlyWords()
                return
            }

            if(selectList.size > 0 && requireView().findViewById<EditText>(R.id.edt_content).isEmpty()){
                uploadPictures2Qiniu()
                return
            }
            if(selectList.size > 0 && !requireView().findViewById<EditText>(R.id.edt_content).isEmpty()){
                uploadPictures2Qiniu()
                return
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result replaces selectList, whatever its request code, but the adapter is
        // refreshed only for CHOOSE_REQUEST.
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data)
            if (requestCode === PictureConfig.CHOOSE_REQUEST) {
                mAdapter.setList(selectList)
                mAdapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * Loads the order's details and fills the image, the title, the buyer count and the price. The
     * refund amount shows the paid price again: an orderPayprice of 99 appears as "99元" in both
     * fields. A failure reported to onFailure changes nothing on screen, while an unsuccessful
     * response shows its message.
     */
    private fun getData() {
        addDisposable(
            DataManager.ins.getOrderFinishDetails(mOrderCode!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<MyOrderList>>(this@RequestRefundFragment) {
                    override fun onFailure(errorCode: Int, msg: String) {}
                    override fun onSuccess(t: ApiResponse<MyOrderList>) {
                        if(t.isSuccessful) {
                            t.data?.apply {
                                val mImage = requireView().findViewById<ImageView>(R.id.iv_img)
                                ImageLoaderUtils.loadImageDEmpty(
                                    this@RequestRefundFragment,
                                    coursePhoto,
                                    mImage
                                )
                                val mCourseTitle = requireView().findViewById<TextView>(R.id.tv_course_title)
                                mCourseTitle.text = courseSynopsis
                                val mCount = requireView().findViewById<TextView>(R.id.tv_count)
                                mCount.text = String.format("%s人", buyCount)
                                val mPrice = requireView().findViewById<TextView>(R.id.tv_price)
                                mPrice.text = String.format("%s元", orderPayprice)
                                val mRefundAmount = requireView().findViewById<TextView>(R.id.tv_refund_amount)
                                mRefundAmount.text = String.format("%s元", orderPayprice)
                            }
                        }else{
                            showToast(t.message)
                        }
                    }
                })
        )
    }
    /**
     * This is a property initializer, so it already holds a value when initializedView passes it
     * to the adapter.
     */
    private val onAddPicClickListener = GridImageAdapter3.onAddPicClickListener {
        selectPhoto()
    }
    private fun selectPhoto(){
        // Opens a multi-select, images-only gallery with selectList preselected, so earlier picks
        // stay checked. The new full selection returns to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_white_style)
            .maxSelectNum(maxSelectNum)
            .minSelectNum(1)// 最小选择数量
            .selectionMedia(selectList)//是否传入已选图片
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(true)// 是否可预览图片
            .isCamera(true)// 是否显示拍照按钮
            .compress(true)// 是否压缩
            .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
            .isGif(false)// 是否显示gif图片
            .openClickSound(false)// 是否开启点击声音
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Uploads each chosen image's compressed file under a fresh key from ImageKeyUtil, with an
     * upload token built for each file.
     */
    private fun uploadPictures2Qiniu() {
        val upLoadManager = UploadManager()
        showLoadingDialog()
        // Clearing the list here stops keys left over from an earlier attempt from counting toward
        // the size match below.
        keyList.clear()
        //图片上传
        for(picture in selectList){
            // Callbacks can arrive in any order. Each success adds the outer-chain prefix plus the
            // key, and submit fires when keyList reaches the size of selectList: with three
            // images, the third success brings both sizes to 3.
            upLoadManager.put(
                File(picture.compressPath),
                ImageKeyUtil.getFkKey(),
                Auth.create(
                    Configs.QINIU_ACCESSKEY,
                    Configs.QINIU_SECRETKEY
                ).uploadToken(Configs.QINIU_BUCKET),
                { key, info, _ ->
                    if (info.isOK) {
                        keyList.add(Configs.QINIU_OUTER_CHAIN + key)
                        if(selectList.size == keyList.size){
                            submit()
                        }
                    } else {
                        // A failed upload closes the dialog and shows a toast, while the other
                        // uploads carry on. Because keyList can then never reach the size of
                        // selectList, submit does not run in this round.
                        closeLoadingDialog()
                        showToast("上传失败")
                    }
                }, null
            )
        }
    }

    private fun submit(){
        val gson = Gson()
        val refund = OrderRefundEntity()
        // The apply time is the device's current time in this pattern, formatted with the China
        // locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val nowDate = sdf.format(System.currentTimeMillis())
        refund.applyTime = nowDate
        refund.refundExplain = requireView().findViewById<EditText>(R.id.edt_content).text.toString().trim()
        var refundUrl = ""
        // Joins the links with semicolons and no trailing separator, so [link1, link2] becomes
        // "link1;link2".
        for((index,value) in keyList.withIndex()){
            refundUrl = "$refundUrl${value}${if(index== keyList.size - 1){""}else{";"}}"
        }
        refund.refundUrl = refundUrl
        // The user and token are asserted non-null, so this path needs a logged-in user.
        refund.userId = UserViewModel.getUser()!!.id
        refund.orderCode = mOrderCode
        refund.token = UserViewModel.getToken()!!.token!!
        val json = gson.toJson(refund)
        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )
        addDisposable(
            DataManager.ins.orderRefund(requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this){
                    override fun onSuccess(t: ApiResponse<String>) {
                        if(t.isSuccessful){
                            // On success this pops the previous fragment and then this one,
                            // returning the user two screens back.
                            preFragment.supportDelegate.pop()
                            pop()
                            showToast("退款申请提交成功")
                        }else{
                            showToast(t.message!!)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    private fun submitOnlyWords() {
        // Builds the same request as submit but leaves refundUrl unset. It opens the loading
        // dialog itself, since no upload step has done so.
        val nerw = OrderRefundEntity()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val nowDate = sdf.format(System.currentTimeMillis())
        nerw.applyTime = nowDate
        nerw.refundExplain = requireView().findViewById<EditText>(R.id.edt_content).text.toString().trim()
        nerw.userId = UserViewModel.getUser()!!.id
        nerw.orderCode = mOrderCode
        nerw.token = UserViewModel.getToken()!!.token!!

        val changeListener = Gson()
        val selectListString = changeListener.toJson(nerw)
        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            selectListString
        )
        showLoadingDialog()
        addDisposable(
            DataManager.ins.orderRefund(requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this){
                    override fun onSuccess(t: ApiResponse<String>) {
                        if(t.isSuccessful){
                            preFragment.supportDelegate.pop()
                            pop()
                            showToast("退款申请提交成功")
                        }else{
                            showToast(t.message!!)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }
}

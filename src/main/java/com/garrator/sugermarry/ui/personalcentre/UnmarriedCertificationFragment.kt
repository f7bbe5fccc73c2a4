/*
 * Lets the user pick a certificate photo, upload it to Qiniu storage and submit the resulting URL
 * as an unmarried certification, after first showing any certificate already on record. When the
 * view is first shown lazily, showMarry fetches the stored record; if it has a picture, the
 * picture is displayed and the submit button is disabled. Tapping the image opens a popup that
 * leads either to the camera through TakePhotoUtil or to the gallery through PictureSelector, and
 * both paths write the chosen file into selectedPath. The submit button reads selectedPath,
 * uploads the file, and on success posts the URL and updates the cached user profile.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.kongzue.takephoto.TakePhotoUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.qiniu.android.storage.UploadManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.ShowMarry
import com.garrator.sugermarry.data.model.ShowMarryEntity
import com.garrator.sugermarry.data.model.UnMarriedEntity
import com.garrator.sugermarry.utils.ImageKeyUtil
import com.garrator.sugermarry.views.widgets.SelectPhotoMenuPopup
import com.garrator.sugermarry.wrapper.qiniuyun.Auth

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Acts as its own click listener for the image and submit button, so onClick must compare the
 * tapped view against both ids.
 */
class UnmarriedCertificationFragment: CommonFragment() {

    /**
     * Holds only the camera-permission subscription, which onDestroy disposes; network calls are
     * tracked separately through addDisposable.
     */
    private var disposable: Disposable? = null
    /**
     * Local path of the chosen image; empty means nothing has been picked yet, and an upload is
     * refused in that state.
     */
    private var selectedPath = ""
    private var mSelectPhotoMenuPopup: SelectPhotoMenuPopup? = null

    /**
     * Recreated on each shoot request rather than reused.
     */
    private var rx: RxPermissions? = null

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedData() {
    }

    /**
     * The camera opens only when CAMERA is granted; a denial and a denial with rationale both show
     * the same toast, and nothing opens.
     */
    private fun requestPermission() {
        rx = RxPermissions(this)
        // Overwrites any earlier subscription reference, so only the latest request is disposed in
        // onDestroy.
        disposable = rx?.requestEach(Manifest.permission.CAMERA)!!
                .subscribe { permission ->
                    if (permission.granted) {
                        TakePhotoUtil.getInstance(_mActivity).doOpenCamera()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showToast("请授予相机权限才能使用相机服务")
                    } else {
                        showToast("请授予相机权限才能使用相机服务")
                    }

                }
    }

    /**
     * Disposes the permission stream so its callback cannot open the camera after the fragment is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed)
            disposable!!.dispose()
    }

    /**
     * The photo callback must be registered here, before any camera shot, because TakePhotoUtil
     * reports captured images only through this listener.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).setText("未婚认证")
        requireView().findViewById<ImageView>(R.id.iv_img).setOnClickListener(this)
        requireView().findViewById<StateButton>(R.id.btn_immediate_certification).setOnClickListener(this)
        TakePhotoUtil.getInstance(_mActivity).setReturnPhoto(object : TakePhotoUtil.ReturnPhoto {
            override fun onGetPhotos(selectImagePaths: Array<out String>) {
                // Only the first returned path is used; a shot is previewed from a bitmap, not
                // through Glide.
                selectedPath = selectImagePaths[0]
                requireView().findViewById<ImageView>(R.id.iv_img).setImageBitmap(TakePhotoUtil.getInstance(_mActivity).getBitmapFromUri(selectImagePaths[0]))
            }

            override fun onError(e: Exception) {
                e.printStackTrace()
            }

        })
    }

    /**
     * Looks each view up again on every click instead of caching references; any other view is
     * ignored.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<ImageView>(R.id.iv_img)){
            showSelectPhotoPopup()
        }else if (v == requireView().findViewById<StateButton>(R.id.btn_immediate_certification)){
            uploadCertificate2Qiniu()
        }
    }

    /**
     * Runs the existing-certificate lookup once the fragment is first made visible, not at view
     * creation.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        showMarry()
    }


    /**
     * The popup and its listener are created on first use and reused on later taps.
     */
    private fun showSelectPhotoPopup() {
        if (mSelectPhotoMenuPopup == null) {
            mSelectPhotoMenuPopup = SelectPhotoMenuPopup(_mActivity)
            mSelectPhotoMenuPopup!!.setOnSelectPhotoMenuClickListener(object : SelectPhotoMenuPopup.OnSelectPhotoMenuClickListener {

                override fun onShootClick() {
                    requestPermission()
                }

                override fun onAlbumClick() {
                    selectPhoto()
                }
            })
        }
        mSelectPhotoMenuPopup!!.showPopupWindow()
    }

    /**
     * Limits the gallery to exactly one still image, with compression on, so the result list holds
     * one entry whose compressPath is used.
     */
    private fun selectPhoto() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(false)
                .compress(true)
                .glideOverride(160, 160)
                .previewEggs(true)
                .isGif(false)
                .openClickSound(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * A gallery pick is handled here and returns early; all other results, including cancelled
     * ones, are passed to TakePhotoUtil so it can finish a camera capture.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            val selectList = PictureSelector.obtainMultipleResult(data)
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    (findViewById(R.id.iv_img) as ImageView).let {
                        Glide.with(this)
                                .asBitmap()
                                .load(File(selectList!![0].compressPath))
                                .into(it)
                    }

                    // The compressed file, not the original, is what gets uploaded.
                    selectedPath = selectList!![0].compressPath
                    return
                }
                else -> {
                }
            }
        }
        // Reached for camera results and for any non-OK result code.
        TakePhotoUtil.getInstance(_mActivity).onActivityResult(requestCode, resultCode, data)
    }

    override fun getRootViewLayoutId() = R.layout.fragment_unmarried_certification

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {
        fun newInstance(): UnmarriedCertificationFragment {
            return UnmarriedCertificationFragment()
        }
    }

    /**
     * Stage one of submission: on a successful upload it chains into unmarried, and on failure it
     * closes the dialog and stops.
     */
    private fun uploadCertificate2Qiniu() {
        if (TextUtils.isEmpty(selectedPath)) {
            showToast("请选择证明图片")
            return
        }
        // A new UploadManager is built for each submission.
        val uploadManager = UploadManager()
        showLoadingDialog()
        // The object key comes from ImageKeyUtil.dtKey, and the upload token is created on the
        // device for the configured bucket; the final null passes no extra upload options.
        uploadManager.put(File(selectedPath), ImageKeyUtil.dtKey, Auth.create(Configs.QINIU_ACCESSKEY,
                Configs.QINIU_SECRETKEY).uploadToken(Configs.QINIU_BUCKET), { key, info, response ->
            if (info.isOK){
                // The public URL is plain concatenation: prefix P and key K give P+K, so the
                // prefix must already end with any separator it needs.
                val path = Configs.QINIU_OUTER_CHAIN + key
                unmarried(path)
            } else {
                closeLoadingDialog()
                showToast("上传失败")
            }
        }, null)
    }

    /**
     * Stage two: sends the token, user id and picture URL as a JSON body, with the loading dialog
     * opened again before the call.
     */
    private fun unmarried(path: String) {
        val unMarriedEntity = UnMarriedEntity()
        // Assumes a logged-in user; a missing token or user throws here.
        unMarriedEntity.token = UserViewModel.getToken()!!.token!!
        unMarriedEntity.userId = UserViewModel.getUser()!!.id
        unMarriedEntity.marryPic = path
        val bodyStr = Gson().toJson(unMarriedEntity)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                bodyStr)
        showLoadingDialog()
        // Tracked through addDisposable so the request is tied to the fragment's lifecycle;
        // results are handled on the main thread.
        addDisposable(DataManager.getIns().unmarried(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object: CustomResourceObserver<ApiResponse<String>>(this){
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful){
                            // Sets unmarried to 2 in the in-memory profile, pushes it to the
                            // shared UserViewModel and persists it, so other screens see the
                            // change without fetching it again.
                            val profile = ViewModelProviders.of(_mActivity).get(UserViewModel::class.java).userProfileValue
                            profile!!.unmarried = 2
                            ViewModelProviders.of(_mActivity).get(UserViewModel::class.java).setUserProfile(profile!!)
                            UserViewModel.saveUserInfo(profile)
                            // The fragment closes only on success, but the server message is
                            // toasted in both cases.
                            pop()
                        }
                        showToast(t.message)
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }

                }))
    }

    /**
     * Asks the server for the stored certificate of the current user; a failure response is only
     * toasted, and transport errors are left to CustomResourceObserver.
     */
    private fun showMarry() {
        val showMarryEntity = ShowMarryEntity()
        showMarryEntity.userId = UserViewModel.getUser()!!.id!!
        val bodyStr = Gson().toJson(showMarryEntity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                bodyStr)
        addDisposable(DataManager.getIns().showMarry(requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<ShowMarry>>(this) {
                    override fun onSuccess(t: ApiResponse<ShowMarry>) {
                        if (t.isSuccessful) {
                            val body = t.data
                            if (body != null){
                                val marry = body.marry
                                // A record with an empty picture is treated as having no
                                // certificate, so the button stays enabled.
                                if (marry != null && !TextUtils.isEmpty(marry.marryPic)){
                                    Glide.with(this@UnmarriedCertificationFragment)
                                            .asBitmap()
                                            .load(marry.marryPic)
                                            .into(findViewById(R.id.iv_img) as ImageView)
                                    // Disabling the button and relabelling it blocks a second
                                    // submission once a certificate exists on the server.
                                    requireView().findViewById<StateButton>(R.id.btn_immediate_certification).isEnabled = false
                                    requireView().findViewById<StateButton>(R.id.btn_immediate_certification).text = "已上传"
                                }
                            }
                        }else{
                            showToast(t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                }))
    }

}

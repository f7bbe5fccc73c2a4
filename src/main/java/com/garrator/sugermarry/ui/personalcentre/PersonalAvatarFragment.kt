/*
 * Lets the user view and replace their avatar. Tapping the avatar opens a popup that offers the
 * camera or the gallery, and either choice ends in a local preview and an upload of the file to
 * Qiniu cloud storage. Camera results arrive in onActivityResult and go to TakePhotoUtil, whose
 * onGetPhotos callback starts the upload; gallery results are handled in onActivityResult itself.
 * A successful upload turns the returned key into a URL and sends it to the server through
 * updateAvatar, which marks the cached user as under review (state 1). The loading dialog opened
 * at the upload's start is closed on upload failure or when the server call ends.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.kongzue.takephoto.TakePhotoUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.ruffian.library.widget.RImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.User
import com.garrator.sugermarry.utils.ImageKeyUtil
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.views.widgets.UploadImageMenuPopup
import com.garrator.sugermarry.wrapper.qiniuyun.Auth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File

class PersonalAvatarFragment : CommonFragment() {
    private var rx: RxPermissions? = null
    /**
     * Holds the camera-permission subscription so onDestroy can dispose of it if it is still
     * active.
     */
    private var disposable: Disposable? = null
    /**
     * Built on the first avatar tap and reused afterwards, so its listener is only registered
     * once.
     */
    private var mUploadImageMenuPopup: UploadImageMenuPopup? = null

    companion object {
        fun newInstance(): PersonalAvatarFragment {
            return PersonalAvatarFragment()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPermission() {
        rx = RxPermissions(this)
        // requestEach emits one result per requested permission, and only CAMERA is requested, so
        // the subscriber runs once per request.
        disposable = rx?.requestEach(Manifest.permission.CAMERA)
                ?.subscribe {
                  if (it.granted) {
                     // The camera opens as a separate activity, so its photo comes back through
                     // onActivityResult at the end of this class.
                     TakePhotoUtil.getInstance(_mActivity).doOpenCamera()
                  } else {
                     // Both branches show the same toast, whether the user can be asked again or
                     // has declined permanently.
                     if (it.shouldShowRequestPermissionRationale) {
                       showToast(this,  "请授予相机权限才能使用相机服务")
                     } else {
                       showToast(this,  "请授予相机权限才能使用相机服务")
                     }
                  }
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops a late permission result from opening the camera after the fragment
        // is destroyed.
        disposable?.run {
           if (!isDisposed) {
               dispose()
           }
        }
    }

    override fun parseArguments(extras:Bundle?){

    }

    override fun getRootViewLayoutId():Int {
        return  R.layout.fragment_personal_avatar
    }

    override fun initializedView(savedInstanceState:Bundle?){
        // 初始化标题
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = "个人头像"

        // Routes avatar taps to onClick below, which matches only this view's id.
        requireView().findViewById<RImageView>(R.id.iv_avatar).setOnClickListener(this)

        val tp = TakePhotoUtil.getInstance(_mActivity)
        // The callback is set on the instance for this activity, and onActivityResult hands camera
        // results to that same instance.
        tp.setReturnPhoto(object:TakePhotoUtil.ReturnPhoto{
            override fun onGetPhotos(selectImagePaths:Array<String>) {
                // Only the first returned path is used, both for the instant preview and for the
                // upload.
                requireView().findViewById<RImageView>(R.id.iv_avatar).setImageBitmap(TakePhotoUtil.getInstance(_mActivity).getBitmapFromUri(selectImagePaths[0]))
                uploadAvatar2Qiniu(selectImagePaths[0])
            }

            override fun onError(e:Exception) {
                e.printStackTrace()
            }
        })
    }

    override fun initializedData() {

    }

    override fun onLazyInitView(savedInstanceState:Bundle?){
        super.onLazyInitView(savedInstanceState)
        // With no cached user, nothing loads and the review badge keeps its layout default.
        UserViewModel.getUser()?.let {
            // State 1 means the avatar is under review, so the pending pic is shown instead of the
            // approved photoUrl.
            if (it.state == 1) {
                requireView().findViewById<ImageView>(R.id.iv_under_review).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_under_review).visibility = View.VISIBLE
                // 加载认证图片
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this, it.pic, requireView().findViewById<RImageView>(R.id.iv_avatar))

            } else {
                requireView().findViewById<ImageView>(R.id.iv_under_review).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_under_review).visibility = View.GONE

                // 加载真实用户头像
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this, it.photoUrl, requireView().findViewById<RImageView>(R.id.iv_avatar))

            }
        }
    }

    override fun isStatusBarDarkFont():Boolean = true

    override fun onClick(v:View?) {
        when(v!!.id) {
            R.id.iv_avatar -> {
                showSelectPhotoPopup()
            }
        }
    }

    private fun showSelectPhotoPopup() {
        if (mUploadImageMenuPopup == null) {
            mUploadImageMenuPopup = UploadImageMenuPopup(_mActivity!!)
            mUploadImageMenuPopup!!.setOnSelectPhotoMenuClickListener(object:UploadImageMenuPopup.OnSelectPhotoMenuClickListener {
                override fun onShootClick() {
                    requestPermission()
                }

                override fun onAlbumClick() {
                    // 显示相册图片
                    selectPhoto()
                }
            })
        }
        mUploadImageMenuPopup!!.showPopupWindow()

    }

    /**
     * 选择图片
     */
    private fun selectPhoto() {
        // Exactly one compressed image can be picked, and the result returns to onActivityResult
        // with CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)     // 主题样式设置
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(false)
                .compress(true)
                .glideOverride(160, 160)
                .previewEggs(true)
                .isGif(false)
                .openClickSound(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }
    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful gallery pick is handled here and returns early. Cancelled results and
        // camera results fall through to TakePhotoUtil below.
        if (resultCode == Activity.RESULT_OK) {
            lateinit var pictureSelected:List<LocalMedia>

                    when(requestCode) {
                        PictureConfig.CHOOSE_REQUEST -> {  // 选择图片
                            pictureSelected = PictureSelector.obtainMultipleResult(data)
                            Glide.with(this)
                                    .asBitmap()
                                    .load(File(pictureSelected[0].compressPath))
                                    .into(requireView().findViewById<RImageView>(R.id.iv_avatar))

                            // compressPath is read because compression is turned on in
                            // selectPhoto. Index 0 is valid because minSelectNum is 1.
                            val compressPath = pictureSelected[0].compressPath
                            uploadAvatar2Qiniu(compressPath)
                            return
                        }

                    }
        }
        // TakePhotoUtil reads camera results here and then calls the onGetPhotos callback
        // registered in initializedView.
        TakePhotoUtil.getInstance(_mActivity).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 上传图片至七牛云
     */
    private fun uploadAvatar2Qiniu(filePath: String) {
        // The dialog stays open across both the upload and the server update. Each path that ends
        // the chain closes it.
        showLoadingDialog()
        val uploadManager = UploadManager()
        // The file is stored under a key from ImageKeyUtil, with an upload token built for the
        // configured bucket. The final null means no extra upload options.
        uploadManager.put(File(filePath), ImageKeyUtil.getTxKey(), Auth.create(Configs.QINIU_ACCESSKEY, Configs.QINIU_SECRETKEY).uploadToken(Configs.QINIU_BUCKET), object : UpCompletionHandler{
            override fun complete(key: String?,info: ResponseInfo?,response: JSONObject?){
               if (info!!.isOK) {
                   // 保存文件路径到服务器上
                   val avatarPath = Configs.QINIU_OUTER_CHAIN + key
                   updateAvatar(avatarPath)
               } else {
                   // updateAvatar will not run after a failed upload, so this is the only place
                   // the dialog can be closed.
                   closeLoadingDialog()
               }

            }

        }, null)
    }

    private fun updateAvatar(avatarPath: String) {
        addDisposable(DataManager.getIns().updateAvatar(avatarPath, UserViewModel.getToken()!!.token!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    closeLoadingDialog()
                }
                .subscribeWith(object:CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t:ApiResponse<String>) {
                        // On success, the cached user's pic and state change but photoUrl does
                        // not. onLazyInitView then shows this pending image with the review badge.
                        if (t.isSuccessful) {
                            val user = UserViewModel.getUser()!!
                            user.pic = avatarPath
                            user.state = 1       // 用户头像状态：1审核中
                            UserViewModel.saveUserInfo(user)

                            requireView().findViewById<ImageView>(R.id.iv_under_review).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_under_review).visibility = View.VISIBLE
                            ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@PersonalAvatarFragment, avatarPath, requireView().findViewById<RImageView>(R.id.iv_avatar))

                        }
                        // The server's message is shown whether or not the update succeeded.
                        showToast(this@PersonalAvatarFragment, t.message)
                    }

                    override fun onFailure(errorCode:Int, msg:String) {
                    }

                })
        )
    }



    /**
     * Puts the new path in photoUrl and sends the whole user object as JSON. The cached user is
     * saved only when the server reports success.
     */
    private fun updateUserInfo(avatarPath: String) {
        // 更新当前用户的图像
        val user = UserViewModel.getUser()
        user!!.photoUrl = avatarPath

        val json = Gson().toJson(user)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                json)
        addDisposable(DataManager.getIns().updateUserInfo(UserViewModel.getToken()!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Closes the loading dialog after either outcome of the request, as
                    // updateAvatar does.
                    closeLoadingDialog()
                }
                .subscribeWith(object:CustomResourceObserver<ApiResponse<User>>(this) {
                    override fun onSuccess(t:ApiResponse<User>) {
                        if (t.isSuccessful) {
                            UserViewModel.saveUserInfo(user)
                        }
                        showToast(this@PersonalAvatarFragment, t.message)
                    }

                    override fun onFailure(errorCode:Int, msg:String) {
                    }

                })
        )
    }

}

/*
 * Lets a user pick one life photo from the gallery or the camera, uploads it to cloud storage, and
 * records its URL on the server before opening the main screen. The token and module from
 * newInstance are read in parseArguments. The token authorises the server update and is saved as
 * the login token only after that update succeeds. Tapping the image opens a popup: the album
 * choice starts PictureSelector, and the shoot choice asks for camera permission before
 * TakePhotoUtil opens the camera. Both paths store the chosen file in selectedPath, and tapping
 * enter uploads it through uploadAvatar2Qiniu and then updateAvatar.
 */
package com.garrator.sugermarry.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.kongzue.takephoto.TakePhotoUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.Login
import com.garrator.sugermarry.data.model.UserXXXX
import com.garrator.sugermarry.event.EventSetAlias
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.utils.ImageKeyUtil
import com.garrator.sugermarry.views.widgets.UploadImageMenuPopup
import com.garrator.sugermarry.wrapper.qiniuyun.Auth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import kotlinx.android.synthetic.main.fragment_upload_one_life_photo.*
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.json.JSONObject

/**
 * 上传生活照
 */
class UploadOneLifePhotoFragment : CommonFragment() {
	companion object {
		/**
		 * module defaults to an empty string and may be null; updateAvatar passes it to
		 * onProfileSignIn as the sign-in provider whenever it is not null.
		 */
		fun newInstance(module: String? = "", token: String): UploadOneLifePhotoFragment {
			val fragment = UploadOneLifePhotoFragment()
			val args = Bundle()
			args.putString("module", module)
			args.putString("token", token)
			fragment.arguments = args
			return fragment
		}
	}

	private var mUploadImageMenuPopup: UploadImageMenuPopup? = null
	private var disposable: Disposable? = null
	private lateinit var rx: RxPermissions
	/**
	 * Each call creates a new RxPermissions and replaces disposable, so onDestroy disposes only
	 * the latest subscription. The camera opens only when permission is granted, and both kinds of
	 * denial show the same toast.
	 */
	private fun requestPermission() {
		rx = RxPermissions(this)
		disposable = rx.requestEach(Manifest.permission.CAMERA)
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

	override fun onDestroy() {
		super.onDestroy()
		disposable?.apply {
			if (!isDisposed) {
				dispose()
			}
		}
	}

	/**
	 * With a null bundle both fields keep their empty-string defaults. A missing key sets the
	 * field to null, and updateAvatar requires mToken to be non-null.
	 */
	override fun parseArguments(extras: Bundle?) {
		if (extras != null) {
			mModule = extras.getString("module")
			mToken = extras.getString("token")
		}
	}

	private var mModule: String? = ""
	private var mToken: String? = ""

	override fun initializedView(savedInstanceState: Bundle?) {
		iv_img.setOnClickListener(this)
		iv_enter.setOnClickListener(this)
		val takePhotoUtil = TakePhotoUtil.getInstance(_mActivity)
		// The listener is set on the TakePhotoUtil instance that onActivityResult forwards camera
		// results to, and only the first returned path is used.
		takePhotoUtil.setReturnPhoto(object : TakePhotoUtil.ReturnPhoto {
			override fun onError(e: Exception) {
				e.printStackTrace()
			}

			override fun onGetPhotos(selectImagePaths: Array<String>) {
				val bitmap = TakePhotoUtil.getInstance(_mActivity).getBitmapFromUri(selectImagePaths[0])
				val imageView = iv_img
				imageView.setImageBitmap(bitmap)
				selectedPath = selectImagePaths[0]
			}
		})
	}

	/**
	 * Empty means no photo has been chosen yet, and onClick checks this before uploading. The
	 * camera callback and the gallery result both overwrite it with the latest choice.
	 */
	private var selectedPath: String = ""

	override fun initializedData() {

	}

	override fun onClick(v: View?) {
		when (v!!.id) {
			R.id.iv_enter -> {
				if (!TextUtils.isEmpty(selectedPath)) {
					uploadAvatar2Qiniu(selectedPath)
				} else {
					showToast("请先上传照片")
				}
			}
			R.id.iv_img -> {
				showSelectPhotoPopup()
			}
		}
	}

	private fun showSelectPhotoPopup() {
		// The popup and its listener are created on the first tap and reused on later taps.
		if (mUploadImageMenuPopup == null) {
			mUploadImageMenuPopup = UploadImageMenuPopup(_mActivity)
			mUploadImageMenuPopup!!.setOnSelectPhotoMenuClickListener(object : UploadImageMenuPopup.OnSelectPhotoMenuClickListener {
				override fun onAlbumClick() {
					selectPhoto()
				}

				override fun onShootClick() {
					requestPermission()
				}
			})
		}
		mUploadImageMenuPopup!!.showPopupWindow()
	}

	//选择照片
	private fun selectPhoto() {
		// 进入相册
		PictureSelector.create(this)
				.openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
				.theme(R.style.picture_white_style)// 主题样式设置
				.maxSelectNum(1)// 最大图片选择数量 int
				.minSelectNum(1)// 最小选择数量 int
				.selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
				.previewImage(true)// 是否可预览图片 true or false
				.isCamera(false)// 是否显示拍照按钮 true or false
				.compress(true)
				.glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
				.previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
				.isGif(false)//是否显示gif
				.openClickSound(false)// 是否开启点击声音 true or false
				.forResult(PictureConfig.CHOOSE_REQUEST)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		val selectList: List<LocalMedia>?
		if (resultCode == Activity.RESULT_OK) {
			// 图片选择结果回调
			selectList = PictureSelector.obtainMultipleResult(data)
			// 例如 LocalMedia 里面返回三种path
			// 1.media.getPath(); 为原图path
			// 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true  注意：音视频除外
			// 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true  注意：音视频除外
			if (requestCode == PictureConfig.CHOOSE_REQUEST) {
				val ivImg = findViewById(R.id.iv_img) as ImageView
				// compressPath is used because selectPhoto sets compress(true), and single
				// selection means index 0 is the only entry.
				Glide.with(this).asBitmap().load(File(selectList!![0].compressPath)).into(ivImg)
				selectedPath = selectList[0].compressPath
				return
			}
		}
		TakePhotoUtil.getInstance(_mActivity).onActivityResult(requestCode, resultCode, data)
	}

	private fun uploadAvatar2Qiniu(filePath: String) {
		// The loading dialog stays open through both the upload and the server call. It is closed
		// below on upload failure, or by doFinally in updateAvatar.
		showLoadingDialog()
		val uploadManager = UploadManager()
		val key = ImageKeyUtil.txKey
		val auth = Auth.create(Configs.QINIU_ACCESSKEY, Configs.QINIU_SECRETKEY)
		// The upload token for the configured bucket is built on the device from the configured
		// keys and passed to put together with the key.
		val token = auth.uploadToken(Configs.QINIU_BUCKET)
		uploadManager.put(File(filePath), key, token, object : UpCompletionHandler {
			override fun complete(key: String?, info: ResponseInfo, response: JSONObject?) {
				if (info.isOK) {
					//到这一步代表图片上传成功，会返回一个key（文件名）到回调里
					val path = Configs.QINIU_OUTER_CHAIN + key
					updateAvatar(path)
				} else {
					closeLoadingDialog()
					showToast("上传失败")
				}
			}
		}, null)
	}

	private fun updateAvatar(avatarPath: String) {
		// The request is registered through addDisposable and observed on the main thread, so the
		// UI work in onSuccess and the dialog closing in doFinally run there.
		addDisposable(DataManager.ins.updateAvatar(avatarPath, mToken!!)
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally {
					closeLoadingDialog()
				}
				.subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
					override fun onFailure(errorCode: Int, msg: String) {
					}

					override fun onSuccess(t: ApiResponse<String>) {
						if (t.isSuccessful) {
							val user = UserViewModel.getUser() as UserXXXX
							// A non-null module, including the empty default, is passed as the
							// provider; only a null module uses the single-argument sign-in.
							if (mModule != null) MobclickAgent.onProfileSignIn(mModule, user.id.toString())
							else MobclickAgent.onProfileSignIn(user.id.toString())
							// The token from the arguments is stored only after the server accepts
							// the photo.
							UserViewModel.saveTokenInfo(Login(mToken!!))
							EventBusActivityScope.getDefault(_mActivity).postSticky(EventSetAlias())
							// Opens MainFragment on tab 0 and pops back to InitPageFragment,
							// including it, so the login screens leave the back stack.
							startWithPopTo(
									MainFragment.newInstance(0),
									InitPageFragment::class.java,
									true
							)
							showToast("上传成功")
						} else {
							showToast(t.message)
						}
					}

				}))
	}

	override fun getRootViewLayoutId(): Int {
		return R.layout.fragment_upload_one_life_photo
	}

	override fun isStatusBarDarkFont() = true
}

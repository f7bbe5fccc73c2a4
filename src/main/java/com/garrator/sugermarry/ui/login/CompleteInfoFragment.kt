/*
 * Collects a new user's profile (avatar, nickname, gender, marriage status, city, height,
 * birthday, education, income), uploads the avatar to Qiniu and then saves the profile on the
 * server. Pickers and radio groups write each choice straight into one shared UserXXXX entity and
 * update the matching label. The next-step button checks every field in a fixed order and starts
 * the upload only when all are set. Server work then runs in sequence: the upload callback calls
 * submit, which saves the avatar URL, then posts the whole entity as JSON, then caches the token
 * and opens the main screen.
 */
package com.garrator.sugermarry.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.kongzue.takephoto.TakePhotoUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qiniu.android.storage.UploadManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.Login
import com.garrator.sugermarry.data.model.User
import com.garrator.sugermarry.data.model.UserXXXX
import com.garrator.core.net.AppException
import com.garrator.sugermarry.event.EventSetAlias
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.utils.ImageKeyUtil
import com.garrator.sugermarry.views.widgets.UploadImageMenuPopup
import com.garrator.sugermarry.views.widgets.completeinfo.BottomBirthdayPopup
import com.garrator.sugermarry.views.widgets.completeinfo.BottomCityPopup
import com.garrator.sugermarry.views.widgets.completeinfo.BottomEducationPopup
import com.garrator.sugermarry.views.widgets.completeinfo.BottomHeightPopup
import com.garrator.sugermarry.views.widgets.completeinfo.BottomIncomePopup
import com.garrator.sugermarry.wrapper.qiniuyun.Auth

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_complete_info.*

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Uses one click listener for every field row and the next-step button, and keeps the form state
 * in fields rather than in views, so a value exists only once its picker has been confirmed.
 */
class CompleteInfoFragment : CommonFragment(), View.OnClickListener {
    private lateinit var rx: RxPermissions
    private var disposable: Disposable? = null
    private var mBottomCityPopup: BottomCityPopup? = null
    private var mBottomEducationPopup: BottomEducationPopup? = null
    private var mBottomIncomePopup: BottomIncomePopup? = null
    private var mBottomBirthdayPopup: BottomBirthdayPopup? = null
    private var mBottomHeightPopup: BottomHeightPopup? = null
    private var mUploadImageMenuPopup: UploadImageMenuPopup? = null
    /**
     * Filled piece by piece by the radio groups, pickers and nickname field, stamped with addTime
     * in submit, then sent whole as the JSON body of updateUserInfo.
     */
    private var mRegisterEntity = UserXXXX()
    /**
     * An empty value means no avatar has been chosen yet and blocks submission; it is set either
     * by the camera callback or by the gallery result.
     */
    private var selectedPath = ""
    private var mModule: String? = ""
    /**
     * Read from the arguments; submit and onSuccess dereference it with !!, so a null here would
     * throw there.
     */
    private var mToken: String? = ""

    companion object {
        /**
         * The "module" and "token" keys must match the ones parseArguments reads back.
         */
        fun newInstance(module: String? = "", token: String = ""): CompleteInfoFragment {
            val fragment = CompleteInfoFragment()
            val bundle = Bundle()
            bundle.putString("module", module)
            bundle.putString("token", token)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Asks for the camera permission each time the shoot option is tapped; when granted it opens
     * the camera, and the photo comes back through the ReturnPhoto callback registered in
     * initializedView.
     */
    private fun requestPermission() {
        rx = RxPermissions(this);
        disposable = rx.requestEach(Manifest.permission.CAMERA)
                .subscribe {
                    if (it.granted) {
                        TakePhotoUtil.getInstance(_mActivity).doOpenCamera()
                    } else if (it.shouldShowRequestPermissionRationale) {
                        showToast("\u8bf7\u6388\u4e88\u76f8\u673a\u6743\u9650\u624d\u80fd\u4f7f\u7528\u76f8\u673a\u670d\u52a1")
                    } else {
                        showToast("\u8bf7\u6388\u4e88\u76f8\u673a\u6743\u9650\u624d\u80fd\u4f7f\u7528\u76f8\u673a\u670d\u52a1")
                    }
                }
    }

    /**
     * With no extras both fields keep their initial empty strings.
     */
    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            mModule = extras.getString("module")
            mToken = extras.getString("token")
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_complete_info
    }

    /**
     * Registers the camera result callback first, so that a photo taken later from the popup has a
     * handler, then wires every click, checked-change, filter and text listener of the form.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        TakePhotoUtil
                .getInstance(_mActivity)
                .setReturnPhoto(object : TakePhotoUtil.ReturnPhoto {

                    // Only the first returned path is used; it is both decoded into the avatar
                    // view and kept as selectedPath for the upload.
                    override fun onGetPhotos(selectImagePaths: Array<String?>) {
                        iv_avatar.setImageBitmap(
                                TakePhotoUtil.getInstance(_mActivity)
                                        .getBitmapFromUri(selectImagePaths[0] as String))
                        selectedPath = selectImagePaths[0] as String
                    }

                    override fun onError(e: Exception) {
                        e.printStackTrace()
                    }

                })

        iv_backward.setOnClickListener {
            pop()
        }

        iv_avatar.setOnClickListener(this)

        lyt_city.setOnClickListener(this)
        lyt_height.setOnClickListener(this)
        lyt_birthday.setOnClickListener(this)
        lyt_education.setOnClickListener(this)
        lyt_income.setOnClickListener(this)

        btn_next_step.setOnClickListener(this)


        // Until one button is checked, sex stays unset and the next-step validation stops with a
        // toast.
        rgp_gender.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtn_male -> {
                    mRegisterEntity.sex = "\u7537"
                }
                R.id.rbtn_female -> {
                    mRegisterEntity.sex = "\u5973"
                }
            }
        }

        // Writes one of three fixed strings into marriageHistory; the validation in onClick
        // requires one of them.
        rgp_marriage.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtn_unmarried -> {
                    mRegisterEntity.marriageHistory = "\u672a\u5a5a"
                }
                R.id.rbtn_divorced -> {
                    mRegisterEntity.marriageHistory = "\u79bb\u5f02"
                }
                R.id.rbtn_widowed -> {
                    mRegisterEntity.marriageHistory = "\u4e27\u5076"
                }
            }
        }

        // 设置edittext过滤，过滤除数字、字母、中文、_和- 以外的所有其他符号
        edt_nickname.filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            for (i in start until end) {
                // If any inserted character is not a letter, digit, underscore or hyphen, the
                // whole insertion is dropped, so pasting "ab!" adds nothing;
                // Character.isLetterOrDigit also accepts CJK characters.
                if (!Character.isLetterOrDigit(source[i]) && source[i].toString() != "_"
                        && source[i].toString() != "-") {
                    return@InputFilter ""
                }
            }
            // Returning null accepts the input unchanged, and it then passes to
            // MaxTextLengthFilter, the second filter in the array.
            null
        }, MaxTextLengthFilter(8))

        edt_nickname.addTextChangedListener(object : TextWatcher {
            // Uses 14sp while there is text and 12sp when the field is empty; setEditTextSize
            // gives the same 12sp for a null Editable.
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (s.isNotEmpty()) {
                        edt_nickname.textSize = 14f
                    } else {
                        edt_nickname.textSize = 12f
                    }
                } else {
                    setEditTextSize()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }

    private fun setEditTextSize() {
        edt_nickname.textSize = 12f
    }

    /**
     * Caps the field at mMaxLength characters, counting text that is being replaced as free room,
     * and shows a toast whenever input is cut.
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
            // Room left after the edit: the selected range dstart..dend is replaced, so it is not
            // counted. Example: max 8, dest holds 6 chars with no selection, so keep is 8 - 6 = 2;
            // pasting "xyz" (length 3) shows the toast and inserts only "xy".
            val keep: Int = mMaxLength - (dest.length - (dend - dstart))
            val sourceLength = end - start
            if (keep < sourceLength) {
                this@CompleteInfoFragment.showToast("\u6635\u79f0\u4e0d\u53ef\u4ee5\u8d85\u8fc78\u5b57\u7b26")
            }
            return when {
                // The field is already full, so nothing is inserted; the toast above has already
                // fired because 0 is less than any non-empty source length.
                keep <= 0 -> {
                    ""
                }
                keep >= sourceLength -> {
                    null // keep original
                }
                else -> {
                    source.subSequence(start, start + keep)
                } // cut source
            }
        }
    }

    /**
     * Field rows open their pickers; the next-step button runs validation and, if it passes, the
     * upload.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_avatar -> {
                showSelectPhotoPopup()
            }
            R.id.lyt_city -> {
                showCityPopup()
            }
            R.id.lyt_height -> {
                showHeightPopup()
            }
            R.id.lyt_birthday -> {
                showBirthdayPopup()
            }
            R.id.lyt_education -> {
                showEducationPopup()
            }
            R.id.lyt_income -> {
                showIncomePopup()
            }
            // Checks run in this order, and the first missing value shows its toast and returns:
            // avatar, nickname, gender, marriage, city (province and city both needed), height,
            // birthday, education, income.
            R.id.btn_next_step -> {
                if (TextUtils.isEmpty(selectedPath)) {
                    showToast("\u8bf7\u4e0a\u4f20\u60a8\u7684\u5934\u50cf")
                    return
                }
                if (edt_nickname.isEmpty()) {
                    showToast("\u8bf7\u8f93\u5165\u60a8\u7684\u6635\u79f0")
                    return
                }
                // The trimmed nickname is copied into the entity only here, so edits made after
                // submission are not in the entity until the button is pressed again.
                mRegisterEntity.userName = edt_nickname.text.toString().trim()
                if (TextUtils.isEmpty(mRegisterEntity.sex)) {
                    showToast("\u8bf7\u9009\u62e9\u60a8\u7684\u6027\u522b")
                    return
                }
                if (TextUtils.isEmpty(mRegisterEntity.marriageHistory)) {
                    showToast("\u8bf7\u9009\u62e9\u60a8\u7684\u5a5a\u59fb\u72b6\u51b5")
                    return
                }

                if (TextUtils.isEmpty(mRegisterEntity.workProvince) || TextUtils.isEmpty(mRegisterEntity.workCity)) {
                    showToast("\u8bf7\u9009\u62e9\u60a8\u6240\u5728\u7684\u57ce\u5e02")
                    return
                }

                // A height of 0 counts as not chosen; in this class only the height picker assigns
                // it.
                if (mRegisterEntity.high == 0) {
                    showToast("\u8bf7\u9009\u62e9\u60a8\u7684\u8eab\u9ad8")
                    return
                }

                if (TextUtils.isEmpty(mRegisterEntity.birthday)) {
                    showToast("\u8bf7\u9009\u62e9\u60a8\u7684\u751f\u65e5")
                    return
                }

                if (TextUtils.isEmpty(mRegisterEntity.educational)) {
                    showToast("\u8bf7\u9009\u62e9\u60a8\u7684\u5b66\u5386")
                    return
                }

                if (TextUtils.isEmpty(mRegisterEntity.annualIncome)) {
                    showToast("\u8bf7\u9009\u62e9\u60a8\u7684\u6708\u6536\u5165")
                    return
                }

                // The next steps continue from the upload callback into submit; the loading dialog
                // opened inside stays up until that chain ends or fails.
                uploadAvatar2Qiniu(selectedPath)

            }
        }
    }

    /**
     * Disposes the camera-permission subscription if it is still active.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    /**
     * The popup is created and given its listener only on first use, then reused; the other picker
     * methods below follow the same pattern.
     */
    private fun showSelectPhotoPopup() {
        if (mUploadImageMenuPopup == null) {
            mUploadImageMenuPopup = UploadImageMenuPopup(_mActivity)
            mUploadImageMenuPopup!!.setOnSelectPhotoMenuClickListener(object :
                    UploadImageMenuPopup.OnSelectPhotoMenuClickListener {
                override fun onShootClick() {
                    requestPermission()
                }

                override fun onAlbumClick() {
                    selectPhoto()
                }
            })
        }
        mUploadImageMenuPopup!!.showPopupWindow()
    }

    /**
     * Opens the gallery for exactly one compressed image; the pick comes back to onActivityResult
     * with request code PictureConfig.CHOOSE_REQUEST.
     */
    private fun selectPhoto() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_white_style)// 主题样式设置
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮
                .compress(true)// 是否压缩
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .isGif(false)// 是否显示gif图片
                .openClickSound(false)// 是否开启点击声音
                .forResult(PictureConfig.CHOOSE_REQUEST)// 结果回调onActivityResult code
    }

    /**
     * Gallery picks are handled here and return early. Any other result, including camera results,
     * is passed to TakePhotoUtil so its ReturnPhoto callback can fire.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val list: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
            // compressPath is used because the gallery was opened with compress(true); the same
            // path becomes selectedPath for the upload.
            if (list != null && requestCode == PictureConfig.CHOOSE_REQUEST) {
                Glide.with(this)
                        .asBitmap() //强制转换 Bitmap
                        .load(File(list[0].compressPath))
                        .into(iv_avatar)
                selectedPath = list[0].compressPath
                return
            }
        }
        TakePhotoUtil.getInstance(_mActivity).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds an upload token from the configured access key, secret key and bucket, then uploads
     * the file under the key from ImageKeyUtil.txKey.
     */
    private fun uploadAvatar2Qiniu(filePath: String) {
        showLoadingDialog() // 提交之前，显示等待Dialog

        val uploadManager = UploadManager()
        // key
        val key = ImageKeyUtil.txKey
        // token
        val uploadToken = Auth.create(Configs.QINIU_ACCESSKEY, Configs.QINIU_SECRETKEY).uploadToken(Configs.QINIU_BUCKET)
        val file = File(filePath)

        // The callback receives the stored key, the response info and the response body. On
        // success, QINIU_OUTER_CHAIN plus the key becomes the avatar URL passed to submit. On
        // failure the dialog is closed and the upload error is shown.
        uploadManager.put(file, key, uploadToken, { s, info, _ ->
            if (info.isOK) {
                submit(Configs.QINIU_OUTER_CHAIN + "$s")
            } else {
                closeLoadingDialog()
                showToast(info.error)
            }
        }, null)
    }

    /**
     * Runs two requests in sequence through concatMap. updateAvatar must succeed before
     * updateUserInfo is called; otherwise an AppException with the server code and message ends
     * the stream without the second request.
     */
    private fun submit(avatarPath: String) {
        addDisposable(
                DataManager.ins
                        .updateAvatar(avatarPath, mToken!!)
                        .concatMap {
                            if (it.isSuccessful()) {
                                // Stamps the entity with the current time in "yyyy-MM-dd HH:mm:ss"
                                // form just before it is serialized, so each submit sends a fresh
                                // time.
                                mRegisterEntity.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                                        .format(System.currentTimeMillis())
                                // Gson serializes every field set on the entity so far, so all the
                                // validated form values go in one JSON request body.
                                val requestBody = RequestBody.create(
                                        MediaType.parse("application/json; charset=utf-8"),
                                        Gson().toJson(mRegisterEntity))
                                return@concatMap DataManager
                                        .ins
                                        .updateUserInfo(mToken!!, requestBody)
                            } else {
                                Observable.error<ApiResponse<User>>(AppException(it.code, it.message))
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { closeLoadingDialog() }
                        .doFinally { closeLoadingDialog() }
                        .subscribeWith(object : CustomResourceObserver<ApiResponse<User>>(this) {
                            // Runs on the main thread. When the profile save succeeds, it
                            // registers the analytics sign-in with the current user's id, caches
                            // the token, posts a sticky EventSetAlias, and replaces the stack up
                            // to and including InitPageFragment with MainFragment.
                            override fun onSuccess(t: ApiResponse<User>) {
                                if (t.isSuccessful()) {
                                    val userXXXX = UserViewModel.getUser() as UserXXXX
                                    // 友盟的统计帐号
                                    if (mModule != null) {
                                        // Uses mModule as the sign-in provider when it is
                                        // non-null. An absent or null "module" argument makes
                                        // parseArguments store null, which falls to the
                                        // one-argument form.
                                        MobclickAgent.onProfileSignIn(mModule, userXXXX.id.toString())
                                    } else {
                                        MobclickAgent.onProfileSignIn(userXXXX.id.toString())
                                    }
                                    // The token is cached only after both requests have succeeded.
                                    UserViewModel.saveTokenInfo(Login(mToken!!))// 添加TOKEN缓存
                                    // 设置极光别名
                                    EventBusActivityScope.getDefault(_mActivity).postSticky(EventSetAlias())
                                    // 跳转到主界面
                                    startWithPopTo(MainFragment.newInstance(0), InitPageFragment::class.java, true)
                                    // Shown after navigation has been requested, using the
                                    // fragment's own showToast.
                                    this@CompleteInfoFragment.showToast("\u63d0\u4ea4\u8d44\u6599\u6210\u529f")
                                } else {
                                    // The save request returned a response that is not successful;
                                    // its message is shown and the user stays on the form.
                                    this@CompleteInfoFragment.showToast(t.message)
                                }
                            }

                            override fun onFailure(errorCode: Int, msg: String) {
                            }

                        })
        )
    }

    /**
     * The label shows province, city and area joined together, but only province and city are
     * stored; the validation needs both.
     */
    private fun showCityPopup() {
        if (mBottomCityPopup == null) {
            mBottomCityPopup = BottomCityPopup(_mActivity)
            mBottomCityPopup!!.setOnClickListener(object : BottomCityPopup.OnClickListener {
                override fun onConfirmClick(province: String?, city: String?, area: String?) {
                    tv_city.text = (province + city + area)
                    tv_city.textSize = 14f
                    mRegisterEntity.workProvince = province
                    mRegisterEntity.workCity = city
                }

                override fun onCancelClick() {

                }
            })
        }
        mBottomCityPopup!!.showPopupWindow()
    }

    /**
     * The picked string is shown as is and parsed to an Int for the entity, so a confirmed value
     * also satisfies the non-zero height check.
     */
    private fun showHeightPopup() {
        if (mBottomHeightPopup == null) {
            mBottomHeightPopup = BottomHeightPopup(_mActivity)
            mBottomHeightPopup!!.setOnClickListener(object : BottomHeightPopup.OnClickListener {
                override fun onConfirmClick(value: String?) {
                    tv_height.text = value
                    tv_height.textSize = 14f
                    mRegisterEntity.high = value!!.toInt()
                }

                override fun onCancelClick() {
                }
            })
        }
        mBottomHeightPopup!!.showPopupWindow()
    }

    /**
     * Appends " 00:00:00" to the picked value, so the stored birthday is a date-time string while
     * the label shows only the picked value.
     */
    private fun showBirthdayPopup() {
        if (mBottomBirthdayPopup == null) {
            mBottomBirthdayPopup = BottomBirthdayPopup(_mActivity)
            mBottomBirthdayPopup!!.setOnClickListener(object : BottomBirthdayPopup.OnClickListener {
                override fun onConfirmClick(value: String?) {
                    tv_birthday.text = value
                    tv_birthday.textSize = 14f
                    mRegisterEntity.birthday = "$value 00:00:00"
                }

                override fun onCancelClick() {

                }
            })
        }
        mBottomBirthdayPopup!!.showPopupWindow()
    }

    /**
     * Stores the picked education string as shown; the listener has only a confirm callback.
     */
    private fun showEducationPopup() {
        if (mBottomEducationPopup == null) {
            mBottomEducationPopup = BottomEducationPopup(_mActivity)
            mBottomEducationPopup!!.setOnClickListener(object : BottomEducationPopup.OnClickListener {
                override fun onConfirmClick(value: String?) {
                    tv_education.text = value
                    tv_education.textSize = 14f
                    mRegisterEntity.educational = value
                }
            })
        }
        mBottomEducationPopup!!.showPopupWindow()
    }

    /**
     * The picked value fills annualIncome, which the validation checks last before the upload
     * starts.
     */
    private fun showIncomePopup() {
        if (mBottomIncomePopup == null) {
            mBottomIncomePopup = BottomIncomePopup(_mActivity)
            mBottomIncomePopup!!.setOnClickListener(object : BottomIncomePopup.OnClickListener {
                override fun onConfirmClick(value: String?) {
                    tv_income.text = value
                    tv_income.textSize = 14f
                    mRegisterEntity.annualIncome = value
                }
            })
        }
        mBottomIncomePopup!!.showPopupWindow()
    }

    override fun initializedData() {

    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }
}

/*
 * Composes a post from text, up to nine images and an optional location, then sends it to the
 * server. Images are picked through PictureSelector, kept in selectList and shown in a
 * three-column grid through GridImageAdapter. Tapping publish first checks the user's
 * realnameState, and users in any state other than 3 are sent to RealNameVerifiedFragment. With
 * images, each compressed file is uploaded to Qiniu and its public URL is collected in keyList;
 * once every file has a URL, publishDynamic sends a JSON CreateDynamicEntity. Without images,
 * publishDynamicOnlyWords sends the text alone. A location chosen in LocationFragment comes back
 * through onFragmentResult and is stored as the tv_location tag, which both publish methods read.
 */
package com.garrator.sugermarry.ui.dynamic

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
import com.garrator.sugermarry.data.model.CreateDynamicEntity
import com.garrator.sugermarry.data.model.UserXXXX
import com.garrator.sugermarry.ui.personalcentre.RealNameVerifiedFragment
import com.garrator.sugermarry.utils.ImageKeyUtil
import com.garrator.sugermarry.wrapper.qiniuyun.Auth
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.MediaType
import okhttp3.RequestBody

class PublishDynamicFragment : CommonFragment() {
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_dynamic_publish_dynamic
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun parseArguments(bundle: Bundle?) {

    }

    override fun initializedData() {

    }


    /**
     * Set up in initializedView; onActivityResult and publishDynamic call it, so they rely on the
     * view having been built.
     */
    private lateinit var adapter: GridImageAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * The images currently chosen. It is handed to the grid adapter and to the picker as the
     * pre-selection, and onActivityResult replaces it with a new list object.
     */
    private var selectList: MutableList<LocalMedia> = ArrayList()
    /**
     * Public URLs of uploaded images, added in the order their upload callbacks run. It is cleared
     * before each upload round and again after a publish request finishes.
     */
    private val keyList = ArrayList<String>()
    /**
     * Caps both the picker's selection and the grid adapter's add slot.
     */
    private val maxSelectNum = 9
    /**
     * Called by the grid's add cell to open the picker.
     */
    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            selectPhoto()
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        // Both views route to this fragment's onClick below.
        requireView().findViewById<TextView>(R.id.btn_publish).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_location).setOnClickListener(this)
        recyclerView = findViewById(R.id.rv_album) as RecyclerView
        // Three columns, laid out vertically.
        val manager = FullyGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = manager
        adapter = GridImageAdapter(activity, onAddPicClickListener)
        adapter.setList(selectList)
        adapter.setSelectMax(maxSelectNum)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                // A preview opens only when pictureToVideo returns 1 for the tapped item's
                // pictureType; for any other value the tap does nothing.
                if (PictureMimeType.pictureToVideo(selectList[position].pictureType) == 1) {
                    //预览图片
                    PictureSelector.create(_mActivity).externalPicturePreview(position, selectList)
                }
            }

        })
    }

    /**
     * 打开相册或者相机
     */
    private fun selectPhoto() {
        // The current selectList is passed in as selectionMedia, so the picker returns the full
        // new selection, not just the additions. The compress(true) setting produces the
        // compressPath that uploadPictures2Qiniu reads. The result arrives in onActivityResult
        // under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())//全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .theme(R.style.picture_white_style)
            .maxSelectNum(maxSelectNum)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .selectionMedia(selectList)// 是否传入已选图片
            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
            .previewImage(true)// 是否可预览图片
            .isCamera(true)// 是否显示拍照按钮
            .compress(true)// 是否压缩
            .glideOverride(160, 160)// int glide加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
            .isGif(false)// 是否显示gif图片
            .openClickSound(false)// 是否开启点击声音
            .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Any OK result replaces selectList before the request code is checked. Only
            // CHOOSE_REQUEST then hands the new list to the adapter and redraws the grid.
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
        // Assumes a non-null view, as the click listeners registered in initializedView always
        // supply one.
        when (v!!.id) {
            R.id.btn_publish -> {
                val user: UserXXXX? = UserViewModel.user
                // With no logged-in user, the publish tap does nothing.
                if (user != null) {
                    // A value of 3 is the only one that allows publishing; 1 and every other value
                    // show the same verification toast and open RealNameVerifiedFragment.
                    when (user.realnameState) {
                        3 -> {
                            // There are four cases. No images and empty text shows a toast asking
                            // for content. No images with text sends text only. Images go through
                            // the upload path whether or not there is text, and publishDynamic
                            // then sends whatever text is present, possibly empty.
                            if (selectList.size <= 0 && requireView().findViewById<EditText>(R.id.edt_content)
                                    .isEmpty()
                            ) {
                                showToast("请填写这一刻的想法")
                                return
                            }
                            if (selectList.size <= 0 && !requireView().findViewById<EditText>(R.id.edt_content)
                                    .isEmpty()
                            ) {
                                publishDynamicOnlyWords()
                                return
                            }
                            if (selectList.size > 0 && requireView().findViewById<EditText>(R.id.edt_content)
                                    .isEmpty()
                            ) {
                                uploadPictures2Qiniu()
                                return
                            }
                            if (selectList.size > 0 && !requireView().findViewById<EditText>(R.id.edt_content)
                                    .isEmpty()
                            ) {
                                uploadPictures2Qiniu()
                            }
                        }
                        1 -> {
                            showToast("您还未进行实名认证，不能发表动态")
                            jump2Page(
                                RealNameVerifiedFragment.newInstance()
                            )
                        }
                        else -> {
                            showToast("您还未进行实名认证，不能发表动态")
                            jump2Page(
                                RealNameVerifiedFragment.newInstance()
                            )
                        }
                    }
                }
            }
            R.id.tv_location -> {
                // The request code 100 is matched in onFragmentResult below.
                jump2Page(LocationFragment.newInstance(), requestCode = 100)
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (data != null) {
            when (requestCode) {
                // Only the title is shown. It is also stored as the view's tag, which the publish
                // methods send as the position.
                100 -> {
                    val title = data.getString("title")
                    val address = data.getString("address")
                    val lat = data.getDouble("lat")
                    val lng = data.getDouble("lng")
                    val tv_location = requireView().findViewById<TextView>(R.id.tv_location)
                    tv_location.text = title
                    tv_location.tag = title
                }
            }
        }
    }

    /**
     * Each selected image is uploaded with a key from ImageKeyUtil.dtKey and a fresh upload token
     * built from the Configs credentials. The loading dialog shown here is closed by a failed
     * upload or by the publish request.
     */
    private fun uploadPictures2Qiniu() {
        val uploadManager = UploadManager()
        keyList.clear()
        showLoadingDialog()
        // Uploads run asynchronously, so this loop only starts them, and the callbacks may finish
        // in any order.
        for (media in selectList) {
            uploadManager.put(
                File(media.compressPath),
                ImageKeyUtil.dtKey,
                Auth.create(Configs.QINIU_ACCESSKEY, Configs.QINIU_SECRETKEY)
                    .uploadToken(Configs.QINIU_BUCKET),
                { key, info, response ->
                    if (info.isOK) {
                        // The public URL is the configured prefix followed by the key the upload
                        // returned.
                        val pictureUrl = Configs.QINIU_OUTER_CHAIN + key
                        keyList.add(pictureUrl)
                        // Publish once every selected image has been uploaded
                        if (selectList.size == keyList.size) {
                            publishDynamic()
                        }
                    } else {
                        // Each failed file closes the dialog and shows its own toast.
                        closeLoadingDialog()
                        showToast("上传失败")
                    }
                }, null
            )
        }

    }

    /**
     * Builds the post from the text, location tag and uploaded URLs, then sends it with the stored
     * token.
     */
    private fun publishDynamic() {
        val gson = Gson()
        val entity = CreateDynamicEntity()
        entity.addTime =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        entity.content =
            requireView().findViewById<EditText>(R.id.edt_content).text.toString().trim()
        entity.position =
            requireView().findViewById<TextView>(R.id.tv_location).tag.toString()
        var url = ""
        // Joins the URLs with semicolons and no trailing separator. Example: [u1, u2, u3] becomes
        // "u1;u2;u3", and a single URL stays as "u1".
        keyList.forEachIndexed { index, s ->
            url += s
            if (index != keyList.size - 1) {
                url += ";"
            }
        }
        entity.picUrl = url
        // Non-null here because onClick only reaches the upload path after checking the user.
        entity.userId = UserViewModel.user!!.id
        val json = gson.toJson(entity)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        addDisposable(
            DataManager.ins
                .dynamicCreate(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    selectList.clear()
                    keyList.clear()
                    adapter.notifyDataSetChanged()
                }
                .subscribeWith(object :
                    CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onFailure(errorCode: Int, msg: String) {
                    }

                    override fun onSuccess(t: ApiResponse<String>) {

                        // On success, the caller receives RESULT_OK with an empty bundle and the
                        // screen closes. The server message is shown in both cases.
                        if (t.isSuccessful) {
                            setFragmentResult(Activity.RESULT_OK, Bundle())
                            pop()
                        }
                        showToast(t.message)
                    }

                })
        )
    }

    /**
     * Sends the same request as publishDynamic but without a picUrl. It is reached only when no
     * images are selected.
     */
    private fun publishDynamicOnlyWords() {
        val entity = CreateDynamicEntity()
        entity.addTime =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        entity.content =
            requireView().findViewById<EditText>(R.id.edt_content).text.toString().trim()
        entity.position =
            requireView().findViewById<TextView>(R.id.tv_location).tag.toString()
        // Non-null because onClick checked the user before calling this.
        entity.userId = UserViewModel.user!!.id
        val json = Gson().toJson(entity)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        showLoadingDialog()
        addDisposable(
            DataManager.ins
                .dynamicCreate(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onFailure(errorCode: Int, msg: String) {
                    }

                    override fun onSuccess(t: ApiResponse<String>) {
                        // On success, the caller receives RESULT_OK and the screen closes. The
                        // server message is toasted in both cases.
                        if (t.isSuccessful) {
                            setFragmentResult(Activity.RESULT_OK, Bundle())
                            pop()
                        }
                        showToast(t.message)
                    }

                })
        )
    }

    companion object {
        fun newInstance(): PublishDynamicFragment {
            return PublishDynamicFragment()
        }
    }

}

/*
 * Shows the user's album photos in a three-column grid and lets them preview, add or delete them.
 * New photos are chosen with PictureSelector and uploaded one by one to Qiniu storage. Once every
 * upload has succeeded, the collected URLs go to the backend in one JSON request. Deletion gathers
 * the items checked in edit mode and posts their ids as a comma-separated string. The grid is
 * filled from UserViewModel profile data, and both upload and delete ask the view model to fetch
 * the profile again afterwards.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.deadline.statebutton.StateButton
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.ruffian.library.widget.RImageView
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.PhotoPersonal
import com.garrator.sugermarry.data.model.UploadPhotoToAlbumEntity
import com.garrator.sugermarry.utils.ImageKeyUtil
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.ImagePreviewUtil
import com.garrator.sugermarry.views.CustomDividerItemDecoration
import com.garrator.sugermarry.wrapper.qiniuyun.Auth

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import net.lucode.hackware.magicindicator.buildins.UIUtil

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Fragment that owns the album grid; the shared isEdit flag links the header button, the adapter's
 * drawing and the item click handler.
 */
class AlbumManagementFragment : CommonFragment() {

    /**
     * Photos returned by the picker for the current upload batch; it is replaced on each
     * successful picker result.
     */
    private var selectList: MutableList<LocalMedia> = ArrayList()
    /**
     * Public URLs of files already uploaded in the current batch; its size is compared with
     * selectList to detect when the batch is done.
     */
    private var keyList: MutableList<String> = ArrayList()
    private lateinit var mAdapter: BaseQuickAdapter<PhotoPersonal, BaseViewHolder>


    /**
     * Passed to the picker as the upper bound on how many images can be chosen at once.
     */
    private var maxSelectNum = 10
    /**
     * True while the grid is in selection mode, where taps toggle check marks instead of opening
     * the preview.
     */
    private var isEdit = false

    override fun getRootViewLayoutId(): Int = R.layout.fragment_album_management

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.album_management)
        requireView().findViewById<TextView>(R.id.tv_forward).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_forward).text = "编辑"
        // Toggles edit mode. Entering it hides the upload button and shows the delete bar; leaving
        // it does the reverse. Check marks on items are not cleared here, so they survive a
        // toggle.
        requireView().findViewById<TextView>(R.id.tv_forward).setOnClickListener {
            isEdit = if (isEdit) {
                requireView().findViewById<TextView>(R.id.tv_forward).text = "编辑"
                requireView().findViewById<StateButton>(R.id.btn_upload_photos).visibility = View.VISIBLE
                requireView().findViewById<AppBarLayout>(R.id.lyt_delete).visibility = View.GONE
                false
            } else {
                requireView().findViewById<TextView>(R.id.tv_forward).text = "取消"
                requireView().findViewById<StateButton>(R.id.btn_upload_photos).visibility = View.GONE
                requireView().findViewById<AppBarLayout>(R.id.lyt_delete).visibility = View.VISIBLE
                true
            }
            // Redraws every cell so convert() shows or hides the check icons according to the new
            // isEdit value.
            mAdapter.notifyDataSetChanged()
        }

        // Both buttons route to onClick, which tells them apart by comparing the clicked view with
        // the view found by id.
        requireView().findViewById<StateButton>(R.id.btn_upload_photos).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_delete).setOnClickListener(this)


        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(CustomDividerItemDecoration(UIUtil.dip2px(context, 10.0), Color.parseColor("#f9f9f9")))
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(hostActivity, 3)

        // Each cell loads the photo URL. Its check icon is visible only in edit mode, and the
        // icon's image reflects the item's isChecked flag.
        mAdapter = object : BaseQuickAdapter<PhotoPersonal, BaseViewHolder>(R.layout.list_item_album_management) {
            override fun convert(helper: BaseViewHolder?, item: PhotoPersonal?) {
                ImageLoaderUtils.loadImage(helper!!.getView<RImageView>(R.id.rimg).context, item!!.url, helper.getView(R.id.rimg))
                if (isEdit) {
                    helper.setVisible(R.id.iv_check, true)
                } else {
                    helper.setVisible(R.id.iv_check, false)
                }
                if (item.isChecked) {
                    helper.setImageResource(R.id.iv_check, R.mipmap.kuang_xz)
                } else {
                    helper.setImageResource(R.id.iv_check, R.mipmap.kuang_wxz)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        // In edit mode a tap flips the item's isChecked flag and redraws the grid. Otherwise, it
        // opens a preview of all photos starting at the tapped one.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as PhotoPersonal
            if (isEdit) {
                item.isChecked = !item.isChecked
                mAdapter.notifyDataSetChanged()
            } else {
                // Builds the preview list from every item's URL in adapter order, so the tapped
                // position indexes the same photo in the list.
                val images = (adapter.data as ArrayList<PhotoPersonal>).run {
                    ArrayList<String>(size).apply {
                        this@run.forEach { add(it.url!!) }
                    }
                }
                ImagePreviewUtil.startPreview(hostActivity, position, images, view!!)
            }
        }
    }

    /**
     * Opens a multi-select gallery for still images only. The camera option is included and
     * compression is enabled. The result comes back through onActivityResult under CHOOSE_REQUEST.
     */
    private fun selectPhoto() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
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
        if (resultCode == Activity.RESULT_OK) {
            // The picker result is read for any OK result before the request code is checked.
            selectList = PictureSelector.obtainMultipleResult(data)
            requestCode.takeIf { it == PictureConfig.CHOOSE_REQUEST }?.let {
                // An empty selection shows a prompt instead of starting an upload.
                if(selectList.size<=0){
                    showToast(msg = "请选择至少一张图片")
                }else {
                    uploadPictures2Qiniu()
                }
            }
        }
    }

    override fun initializedData() { }

    /**
     * When a profile is already cached, the fragment observes the view model's profile LiveData.
     * Otherwise it observes the result of a fresh fetch, and only a successful response fills the
     * grid.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        ViewModelProviders.of(_mActivity as FragmentActivity)
                .get(UserViewModel::class.java)
                .run {
                    if (userProfileValue != null) {
                        userProfile.observe(this@AlbumManagementFragment, androidx.lifecycle.Observer {
                            if(it!=null)
                                mAdapter.setNewData(it.photoPersonalList)
                        })
                    } else {
                        fetchUser2().observe(this@AlbumManagementFragment,
                                Observer {
                                    if (it != null && it.isSuccessful) it.data?.run {
                                        mAdapter.setNewData(photoPersonalList)
                                    }
                                })
                    }
                }
    }

    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<StateButton>(R.id.btn_upload_photos) -> {
                selectPhoto()
            }
            requireView().findViewById<RelativeLayout>(R.id.btn_delete) -> {
                // Collects the checked photos in their current grid order.
                val list = mAdapter.data.run {
                    ArrayList<PhotoPersonal>().apply {
                        this@run.forEach {
                            if (it.isChecked) add(it)
                        }
                    }
                }
                if (list.isEmpty()) {
                    showToast(msg = "请选择您需要删除的图片")
                } else {
                    // Joins ids with commas and no trailing comma. For example, ids 3, 7 and 9
                    // give "3,7,9".
                    val ids = list.foldIndexed("") { index: Int, acc: String, photoPersonal: PhotoPersonal ->
                        acc + if (index == list.size - 1) photoPersonal.id else "${photoPersonal.id}," }
                    delete(ids)
                }
            }
        }
    }

    /**
     * 上传所选图片到七牛云
     */
    private fun uploadPictures2Qiniu() {
        // Each selected file is uploaded under a newly generated key, with an upload token created
        // from the configured keys and bucket. The compressed path is used because the picker was
        // asked to compress.
        UploadManager().run {
            showLoadingDialog()
            // Clears URLs left over from an earlier batch so the size check below counts only this
            // batch.
            keyList.clear()
            selectList.forEach {
                put(
                        File(it.compressPath),
                        ImageKeyUtil.getXcKey(),
                        Auth.create(Configs.QINIU_ACCESSKEY, Configs.QINIU_SECRETKEY).uploadToken(Configs.QINIU_BUCKET),
                        UpCompletionHandler { key, info, _ ->
                            if (info.isOK) {
                                // URLs are appended in the order the completion callbacks arrive,
                                // which may differ from the selection order.
                                val finalUrl: String = Configs.QINIU_OUTER_CHAIN + key
                                keyList.add(finalUrl)
                                // The backend request is sent only when every selected file has
                                // reported success. If one upload fails, keyList never reaches the
                                // full size and nothing is sent.
                                if (selectList.size==keyList.size) {
                                    uploadPhoto()
                                }
                            } else {
                                // On a failed upload the loading dialog is closed and a failure
                                // toast is shown.
                                closeLoadingDialog()
                                showToast(msg = "上传失败")
                            }
                        }, null)
            }
        }
    }

    /**
     * Sends the uploaded URLs to the backend as a single album entry. The loading dialog opened
     * before the Qiniu uploads is closed in doFinally, whatever the outcome.
     */
    private fun uploadPhoto() {
        val json = UploadPhotoToAlbumEntity().run {
            // The timestamp is formatted as a date and time down to seconds, using the China
            // locale.
            addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
            // Joins URLs with semicolons and no trailing separator. For example, two URLs a and b
            // give "a;b".
            url = keyList.foldIndexed("") { index, acc, s -> acc + if (index != keyList.size - 1) "$s;" else s }
            // Requires both a cached user and a token, because the non-null assertions here and
            // below throw if either is missing.
            userId = UserViewModel.user!!.id
            useState = 1
            Gson().toJson(this)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        addDisposable(DataManager.ins.uploadImage(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }
                .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<PhotoPersonal>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<PhotoPersonal>>) {
                        if(t.isSuccessful){
                            showToast(msg = "上传成功")
                            // Asks the view model to fetch the profile again; the returned value
                            // is not observed here.
                            ViewModelProviders.of(_mActivity as FragmentActivity)
                                    .get(UserViewModel::class.java).fetchUser2()
                            selectList.clear()
                            keyList.clear()
                            // Runs after keyList has been cleared, so maxSelectNum is reset to 10.
                            maxSelectNum = 10 - keyList.size
                        }else{
                            showToast(msg = "上传失败")
                        }
                    }

                    // On a network or server failure the error message is shown and the batch
                    // state is discarded.
                    override fun onFailure(errorCode: Int, msg: String) {
                        showToast(msg = msg)
                        selectList.clear()
                        keyList.clear()
                    }
                }))
    }

    /**
     * Posts the comma-separated id string as a raw body with no media type.
     */
    private fun delete(ids: String) {
        val body = RequestBody.create(null, ids)
        showLoadingDialog()
        addDisposable(DataManager.ins.imageDelete(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    // The server message is shown whether or not the delete succeeded. The profile
                    // is fetched again only on success.
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful) {
                            ViewModelProviders.of(_mActivity as FragmentActivity)
                                    .get(UserViewModel::class.java).fetchUser2()
                        }
                        showToast(msg = t.message)
                    }

                    override fun onFailure(errorCode: Int, msg: String) {}
                }))
    }

    override fun parseArguments(extras: Bundle?) {
    }

    companion object {
        /**
         * Creates the fragment with no arguments; parseArguments reads nothing.
         */
        fun newInstance(): AlbumManagementFragment {
            return AlbumManagementFragment()
        }
    }
}

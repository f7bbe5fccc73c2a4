/*
 * Shows the app's About screen: the installed version, links to feedback, the user agreement and
 * the privacy policy, and an update check. When the view loads, a lazy fetch compares the server's
 * version with the installed one and sets a status label. Tapping the update row runs a second
 * check through UpdateAppManager, which asks for storage permission before it shows its dialog. On
 * one build channel a debug entry appears. Repeated taps on the company name open a base-URL
 * picker, whose result comes back through onActivityResult and is saved to shared preferences.
 */
package com.garrator.sugermarry.ui.personalcentre.settings

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.UpdateCallback
import com.vector.update_app.listener.IUpdateDialogFragmentListener
import com.garrator.android.dynamicurl.BaseUrlManagerActivity
import com.garrator.android.dynamicurl.bean.UrlInfo
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.router.RRequest
import com.garrator.basic.router.SimpleRouter
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.App
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.model.CheckUpdate
import com.garrator.sugermarry.data.model.VersionUpdate
import com.garrator.sugermarry.utils.OkGoUpdateHttpUtil
import com.garrator.sugermarry.utils.PackageUtil
import com.garrator.sugermarry.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.json.JSONException

/**
 * @说明: 关于我们页面
 */
class AboutUsFragment : CommonFragment() {

    /**
     * Starts as the app's current base URL and is replaced by the URL picked in
     * BaseUrlManagerActivity, which is also written to the "_app_info" preferences under
     * "_base_url".
     */
    private var mUrl:String?=null

    /**
     * Counts taps on the company name and is never reset. Taps 1 to 5 raise it from 0 to 5, tap 6
     * opens the picker, and every later tap opens it again because it stays at 5.
     */
    private var clickCount = 0
    /**
     * Passed to startActivityForResult and matched in onActivityResult, so that only the picker's
     * result is handled.
     */
    private val SET_BASE_URL_REQUEST_CODE: Int = 1

    companion object {
        fun newInstance(): AboutUsFragment {
            return AboutUsFragment()
        }
    }

    override fun parseArguments(extras: Bundle?) {

    }

    /**
     * Registers this fragment as the click listener for every row, so onClick dispatches by view
     * id.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_app_version).text =
            String.format(getString(R.string.version_x), PackageUtil.getAppVersionName(_mActivity))

        requireView().findViewById<RelativeLayout>(R.id.lyt_new_version_update)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_feedback).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_debug).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_company).setOnClickListener(this)

        mUrl = App.app.baseUrl
        // The debug entry and its divider are shown only when the channel name equals this
        // literal. On any other channel both are GONE and take no space.
        if (TextUtils.equals(
                "developer_default",
                PackageUtil.getChannelName(Utils.getApp())
            )
        ) {
            requireView().findViewById<View>(R.id.view_debug).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_debug).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.view_debug).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_debug).visibility = View.GONE
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedData() {
    }

    /**
     * Runs the status fetch once, on lazy init, rather than in initializedData.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        getData()
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_about_us
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_feedback -> jump2Page(FeedbackFragment.newInstance())
            R.id.tv_debug -> jump2Page(DebugFragment.newInstance())
            R.id.lyt_new_version_update -> updateVersion()
            R.id.tv_user_agreement -> {
                SimpleRouter.navigation(
                    getHostActivity(),
                    RRequest.create().action("https://api.example/app/agreement/user")
                )
            }
            R.id.tv_privacy_policy -> {
                SimpleRouter.navigation(
                    getHostActivity(),
                    RRequest.create().action("https://api.example/app/agreement/agreementPrivacy")
                )
            }
            // Opening the picker depends only on the counter, so the same tap that reaches the
            // threshold does not open it.
            R.id.tv_company -> {
                // 连续点击公司名称后打开 BaseUrl 设置页
                if (5 == clickCount) {
                    val intent = Intent(_mActivity, BaseUrlManagerActivity::class.java)
                    startActivityForResult(intent, SET_BASE_URL_REQUEST_CODE)
                } else {
                    clickCount++
                }
            }
        }
    }

    /**
     * Assigned in hasNewApp before it is subscribed, so it is never read uninitialised.
     */
    private lateinit var rx:RxPermissions
    /**
     * Each hasNewApp call replaces it, so onDestroy disposes only the most recent permission
     * subscription.
     */
    var disposable:Disposable?=null

    override fun onDestroy() {
        super.onDestroy()
        disposable?.let {
            if (!it.isDisposed){
                it.dispose()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the result code and the request code must match. A cancelled picker leaves mUrl and
        // the stored preference unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == SET_BASE_URL_REQUEST_CODE) {
            data?.let {
                val dynamicUrlInfo = it.getParcelableExtra<Parcelable>("key_url_info") as UrlInfo
                mUrl = dynamicUrlInfo.baseUrl
                _mActivity.getSharedPreferences("_app_info", Context.MODE_PRIVATE).edit().putString("_base_url", mUrl).apply()
            }
        }
    }


    /**
     * Uses the same type values as the appType and appUserType parameters in updateVersion.
     * Results are observed on the main thread because the callback writes to a view.
     */
    private fun getData() {
        DataManager.ins.getUpdateAppData("android", "2")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                CustomResourceObserver<ApiResponse<VersionUpdate>>(this@AboutUsFragment) {
                override fun onSuccess(t: ApiResponse<VersionUpdate>) {
                    // If the response is unsuccessful, has null data or fails, the label keeps its
                    // layout text.
                    if (t.isSuccessful) {
                        t.data?.let {
                            val versionName = PackageUtil.getAppVersionName(_mActivity)
                            // Removes the dots and compares the rest as integers, so "1.2.3"
                            // becomes 123. A part that is not a digit makes toInt throw
                            // NumberFormatException.
                            val localVersion = versionName.replace(".", "").toInt()
                            val netVersion = it.version!!.replace(".", "").toInt()
                            // The label says a new version exists only when the server number is
                            // greater and updateStatus is 1. A greater version with any other
                            // status still shows "latest".
                            if (netVersion>localVersion){
                                if (it.updateStatus != null && it.updateStatus == 1) {
                                    requireView().findViewById<TextView>(R.id.tv_new_version_update).text=
                                        "有新版本"
                                }else{
                                    requireView().findViewById<TextView>(R.id.tv_new_version_update).text=
                                        "已是最新版本"
                                }
                            }else{
                                requireView().findViewById<TextView>(R.id.tv_new_version_update).text=
                                    "已是最新版本"
                            }
                        }
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }

            })
    }

    /**
     * Builds a GET request (setPost(false)) to the current base URL plus the version path.
     * checkNewApp then passes the response text to parseJson, and the bean it returns decides
     * between hasNewApp and noNewApp.
     */
    private fun updateVersion() {
        val params: MutableMap<String, String> =
            HashMap()
        params["appType"] = "android"
        params["appUserType"] = "2"
        val updateAppManager: UpdateAppManager = UpdateAppManager.Builder()
                .setActivity(_mActivity)
                .setHttpManager(OkGoUpdateHttpUtil())
                .setUpdateUrl(App.app.baseUrl + "mlapp/version/getAppVersion")
                .handleException { it.printStackTrace() }
                .setPost(false)
                .setParams(params)
                //更新弹窗取消时不做处理
                .setUpdateDialogFragmentListener(IUpdateDialogFragmentListener { updateAppBean: UpdateAppBean? -> })
                .build()

        updateAppManager.checkNewApp(object : UpdateCallback(){
            // The bean is filled only when the server version is newer. Otherwise, or after a
            // JSONException, the bean is returned empty.
            override fun parseJson(json: String): UpdateAppBean {
                val bean = UpdateAppBean()
                try {
                    val updateInfo = Gson().fromJson(json, CheckUpdate::class.java)
                    updateInfo?.let {

                        val versionName = PackageUtil.getAppVersionName(_mActivity)
                        val localVersion = versionName.replace(".", "").toInt()
                        val netVersion = it.data!!.version!!.replace(".", "").toInt()
                        if (netVersion>localVersion){
                            // Update is "Yes" only when updateStatus is 1. The constraint flag is
                            // true only when stronger is 1. For example, server "2.0.0" (200)
                            // against local "1.9.9" (199) with updateStatus 1 gives "Yes".
                            bean.setUpdate(if (it.data!!.updateStatus!=null && it.data!!.updateStatus==1) "Yes" else "No")
                                .setNewVersion(it.data!!.version)
                                .setApkFileUrl(it.data!!.downLink)
                                .setUpdateDefDialogTitle(String.format("是否升级到%s版本？", it.data!!.version))
                                .setUpdateLog(it.data!!.udpateMsg)
                                .setConstraint(if (it.data!!.stronger!=null && it.data!!.stronger==1) true else false)
                        }



                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return bean
            }

            // Storage permission is requested each time. The dialog appears only after a grant,
            // and the denied and never-ask-again cases show the same toast.
            override fun hasNewApp(updateApp: UpdateAppBean?, updateAppManager: UpdateAppManager) {
                rx = RxPermissions(_mActivity)
                disposable = rx
                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { permission ->
                        if (permission.granted) {
                            updateAppManager.showDialogFragment()
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            showToast(this@AboutUsFragment,"请授予存储权限才能使用应用更新服务")
                        } else {
                            showToast(this@AboutUsFragment,"请授予存储权限才能使用应用更新服务")
                        }
                    }

            }

            // Nothing happens when no update is found, so the tap gives no feedback in that case.
            override fun noNewApp(error: String?) {
            }

            override fun onBefore() {

            }

            override fun onAfter() {
            }
        })
    }
}

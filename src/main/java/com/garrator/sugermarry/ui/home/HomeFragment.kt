/*
 * Shows up to 20 members the server recommends in a list and, once per fragment, a dialog of the
 * day's recommended members. initializedView wires the list, the pull-to-refresh, the three entry
 * buttons and a Gloading holder whose retry runs getData again. initializedData shows the loading
 * page and calls getData. A successful answer fills the list, keeps the response in recommend and
 * calls showRecommendDialog, which onSupportVisible also calls. The dialog appears only while
 * mFrom is 0, recommendUser is not empty and the fragment is visible, and it sets mFrom to 2
 * before showing.
 */
package com.garrator.sugermarry.ui.home

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.ResponseHomeData
import com.garrator.sugermarry.data.model.UserX
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.timmy.tdialog.TDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The home tab: the members the server recommends, and the ways into filtering, more
 * recommendations and top placement.
 */
class HomeFragment : CommonFragment() {

    /** 1 once the day's recommendation dialog has been closed. */
    var mFrom: Int = 0

    /**
     * Latest successful answer, kept so that onSupportVisible can offer the dialog later when the
     * data arrived while this page was hidden.
     */
    private var recommend: ResponseHomeData? = null
    /**
     * Null until initializedView wraps the refresh layout, hence the safe calls everywhere.
     */
    private var holder: Gloading.Holder? = null

    /**
     * Built with the fragment rather than the view, so the same adapter is attached again if the
     * view is recreated.
     */
    private val mAdapter = object : BaseQuickAdapter<UserX, BaseViewHolder>(R.layout.list_item_home_featured) {
        override fun convert(helper: BaseViewHolder, item: UserX) {
            ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@HomeFragment, item.photoUrl, helper.getView<ImageView>(R.id.iv_avatar))
            helper.setText(R.id.tv_nickname, item.userName)
            // Each %s takes the value as it stands, so age 28, income "20-30万" and city "上海" give
            // "28岁 . 20-30万 . 上海", and a null value prints "null".
            helper.setText(R.id.tv_personal_message, String.format("%s岁 . %s . %s", item.age, item.annualIncome, item.workCity))
            helper.setText(R.id.tv_content, item.introduceOneself)
            // The card's like, chat and menu buttons belong to the search results; here a tap opens the homepage.
            intArrayOf(R.id.lyt_like, R.id.lyt_chat, R.id.iv_more).forEach { helper.getView<View>(it).visibility = View.GONE }
        }
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_home

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(hostActivity)
            adapter = mAdapter
        }
        // The member id must be non-null; the !! throws on a row without one.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as UserX
            jump2Page(PersonalHomepageFragment.newInstance(item.id!!, position), true)
        }
        // A pull re-requests page 1; getData's doFinally ends the spinner whether the request
        // succeeds or fails.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener { getData() }
        intArrayOf(R.id.tv_filter, R.id.tv_more_recommend, R.id.tv_top_service).forEach {
            requireView().findViewById<TextView>(it).setOnClickListener(this)
        }
        // The retry shows the loading page again before requesting, just as initializedData does.
        holder = Gloading.getDefault().wrap(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)).withRetry {
            holder?.showLoading()
            getData()
        }
    }

    override fun initializedData() {
        holder?.showLoading()
        getData()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_filter -> jump2Page(FilterFragment.newInstance(), true)
            R.id.tv_more_recommend -> jump2Page(MoreRecommendFragment.newInstance(), true)
            R.id.tv_top_service -> jump2Page(ApplyForTopServiceFragment.newInstance(), true)
        }
    }

    private fun getData() {
        // The body is fixed: always page 1 with 20 rows, so this screen never pages.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"pageNo\":1,\"pageSize\":20}")
        // Needs a signed-in member: the !! on both levels throws before any request if the token
        // or its value is null.
        addDisposable(DataManager.ins.getIndexData(UserViewModel.token!!.token!!, body)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh() }
            .subscribeWith(object : CustomResourceObserver<ApiResponse<ResponseHomeData>>(this) {
                override fun onSuccess(t: ApiResponse<ResponseHomeData>) {
                    val data = t.data
                    // A refused answer or a missing payload shows the same load-failed page as a
                    // network error, but without a toast.
                    if (!t.isSuccessful || data == null) {
                        holder?.showLoadFailed()
                        return
                    }
                    // The comment switch is saved from every successful home answer, before the
                    // list is shown.
                    UserViewModel.saveCommentSwitch(data.commentSwich)
                    mAdapter.setNewData(data.userList)
                    // A null or empty userList shows the empty page instead of an empty list.
                    if (data.userList.isNullOrEmpty()) holder?.showEmpty() else holder?.showLoadSuccess()
                    // Stored before showRecommendDialog runs, because that method reads recommend
                    // rather than taking the data.
                    recommend = data
                    showRecommendDialog()
                }

                override fun onFailure(errorCode: Int, msg: String) {
                    holder?.showLoadFailed()
                    showToast(msg)
                }
            }))
    }

    /**
     * Coming back to this page retries the dialog; it shows only if data arrived while hidden and
     * mFrom is still 0.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        showRecommendDialog()
    }

    /** Today's recommended members, once; closing it may lead to the newcomer package. */
    private fun showRecommendDialog() {
        val users = recommend?.recommendUser
        // The isVisible check defers an answer that lands behind another tab to onSupportVisible.
        if (mFrom != 0 || users.isNullOrEmpty() || !isVisible) return
        // Set before the dialog shows, so a second call from getData or onSupportVisible cannot
        // stack another dialog.
        mFrom = 2
        TDialog.Builder(hostActivity.supportFragmentManager)
            .setLayoutRes(R.layout.dialog_home_recommend)
            .setScreenWidthAspect(activity, 0.8f)
            .setGravity(Gravity.CENTER)
            .setDialogAnimationRes(R.style.animate_dialog)
            .setOnBindViewListener {
                // One line per member, for example "小王  28岁  20-30万".
                it.setText(R.id.tv_content, users.joinToString("\n") { u -> String.format("%s  %s岁  %s", u.userName, u.age, u.annualIncome) })
            }
            .addOnClickListener(R.id.iv_close)
            .setOnViewClickListener { _, _, tDialog -> tDialog.dismiss() }
            .setOnDismissListener(HomeSupportVisibleDismissListener(this))
            .create()
            .show()
    }
}

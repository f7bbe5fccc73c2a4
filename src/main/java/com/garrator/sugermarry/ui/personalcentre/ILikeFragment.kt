/*
 * Shows a titled, pull-to-refresh list of users the current user has liked, fetched through
 * DataManager.getLikeList with the stored token and the argument 2. The list loads on lazy first
 * display, on pull-to-refresh, on the Gloading retry, and when an activity-scoped EventRefreshList
 * with code 100 arrives. A Gloading holder wrapped around the refresh layout switches between
 * loading, empty, failed and success views from each response. Tapping a row opens that user's
 * homepage with the row position, and a returned like of 0 removes that row.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RImageView
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.ResponseILike
import com.garrator.sugermarry.data.model.UserX
import com.garrator.sugermarry.event.EventRefreshList
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_list_with_title.view.*
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.greenrobot.eventbus.Subscribe

class ILikeFragment : CommonFragment() {
    /**
     * Assigned in initializedView; getData and onFragmentResult read it, so they rely on that
     * having run first.
     */
    private lateinit var mAdapter: BaseQuickAdapter<ResponseILike, BaseViewHolder>
    override fun getRootViewLayoutId() = R.layout.fragment_list_with_title

    override fun parseArguments(bundle: Bundle?) {
    }

    override fun isStatusBarDarkFont() = true


    override fun initializedData() {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().iv_backward.setOnClickListener {
            pop()
        }
        requireView().tv_title.text = "我喜欢"
        requireView().mSmartRefreshLayout.setOnRefreshListener {

            getData()
        }
        // Only refresh is enabled: each fetch replaces the whole list through setNewData rather
        // than appending pages.
        requireView().mSmartRefreshLayout.setEnableLoadMore(false)
        requireView().mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        mAdapter = object : BaseQuickAdapter<ResponseILike, BaseViewHolder>(R.layout.list_item_i_like) {
            override fun convert(helper: BaseViewHolder, item: ResponseILike) {

                val imageView :RImageView= helper.getView(R.id.iv_head_portrait)
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                    this@ILikeFragment,
                    item.photoUrl,
                    imageView
                )
                helper.setText(R.id.tv_nick_name, item.userName)
                helper.setText(R.id.tv_like, String.format("你对%s心动啦", item.userName))
                helper.setText(
                    R.id.tv_time,
                    if (TextUtils.isEmpty(item.addTime)) item.addTime else TimeUtils.getFriendlyTimeSpanByNow(
                        item.addTime
                    )
                )
                // Gold shows its badge and a red name, platinum shows its badge with the default
                // name color, and an empty grade hides the badge; any other value, null included,
                // matches no branch and this call leaves the badge and name color unchanged.
                when (item.vipGrade) {
                    "黄金会员" -> {
                        helper.setVisible(R.id.tv_vip, true)
                        helper.setImageResource(R.id.tv_vip, R.mipmap.viphuangjin)
                        helper.setTextColor(
                            R.id.tv_nick_name,
                            resources.getColor(R.color.color_gold_member_red)
                        )

                    }
                    "白金会员" -> {
                        helper.setVisible(R.id.tv_vip, true)
                        helper.setImageResource(R.id.tv_vip, R.mipmap.vipbaijin)
                        helper.setTextColor(R.id.tv_nick_name, resources.getColor(R.color.color_454545))

                    }
                    "" -> {
                        helper.setVisible(R.id.tv_vip, false)
                        helper.setTextColor(R.id.tv_nick_name, resources.getColor(R.color.color_454545))
                    }
                }
                helper.setVisible(R.id.iv_lock,false)

            }
        }
        requireView().mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
           val item = mAdapter.getItem(position) as ResponseILike
            // The position is passed along so the homepage can return it in onFragmentResult; a
            // null userId throws here.
            jump2Page( PersonalHomepageFragment.newInstance(item.userId!!, position))
        }
        // Retry shows the loading view again and repeats the same request.
        holder = Gloading.getDefault().wrap(requireView().mSmartRefreshLayout).withRetry {
            holder?.showLoading()
            getData()
        }
        holder?.showLoading()
        // Registration here is paired with unregistering in onDestroyView, so events arrive only
        // while the view exists.
        EventBusActivityScope.getDefault(_mActivity).register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    @Subscribe
    fun onRefreshListEvent(event: EventRefreshList) {
        // Any other code is ignored by this list.
        if (100 == event.code) {
            getData()
        }
    }
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        holder?.showLoading()
        getData()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only results for request code 200 with a bundle are handled; a missing like reads as -1
        // and a missing position as 0.
        if (data != null && requestCode == 200) {
            val like = data.getInt("like", -1)
            val position = data.getInt("position")
            val love = (mAdapter.getItem(position) as? UserX)?.love
            // When the row already holds the returned like value, nothing changed and the row
            // stays.
            if(love != null && love == like){
               return
            }
            // Only like == 0 removes the row; for example like 0 with position 3 removes row 3 and
            // later rows shift up by one.
            if (like == 0) {
                //取消喜欢
                mAdapter.remove(position)
            }
        }

    }

    private fun getData() {
        // The token is force-unwrapped, so calling this with no stored token throws before any
        // request is made.
        addDisposable(
            DataManager.ins.getLikeList(
                UserViewModel.getToken()!!.token!!,
                2
            )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view?.mSmartRefreshLayout?.finishRefresh() }
                .doOnError {
                    // The doFinally above ends the refresh spinner on both success and error, and
                    // skips it when the view is gone.
                    holder?.showLoadFailed()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<ResponseILike>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<ResponseILike>>) {
                        // A successful response with null data changes nothing, so the holder
                        // keeps its current view.
                        if (t.isSuccessful) {
                            t.data?.let { likedUsers ->
                                mAdapter.setNewData(likedUsers)
                                if (likedUsers.isEmpty()) {

                                    holder?.showEmpty()
                                } else {
                                    holder?.showLoadSuccess()

                                }
                            }
                        } else {

                            // On a server-side failure the failed view appears and the response
                            // message is shown as a toast.
                            holder?.showLoadFailed()
                            this@ILikeFragment.showToast(t.message)
                        }
                    }

                })
        )
    }

    /**
     * Created in initializedView; until then every holder call is skipped by the safe call.
     */
    private var holder: Gloading.Holder? = null

    companion object {
        fun newInstance(): ILikeFragment {
            return ILikeFragment()
        }
    }

}

/*
 * Shows a paged list of users that the server returns for list type 2, with pull-to-refresh,
 * load-more, opening a user's homepage on tap and removing an entry through its delete button.
 * initializedView wires the refresh layout, the RecyclerView adapter and a Gloading holder wrapped
 * around the refresh layout, and onSupportVisible loads the first page each time the fragment
 * becomes visible. getData builds a JSON request from the shared PagingBean and the user token,
 * then replaces or appends adapter data and advances the page index. delete posts the entry id
 * with the same type and, on success, drops the row by its adapter position.
 */
package com.garrator.sugermarry.ui.personalcentre.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.BlackUserEntity
import com.garrator.sugermarry.data.model.DeleteBlackUserEntity
import com.garrator.sugermarry.data.model.ResponseBlockUserList
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class UninterestedPersonFragment : CommonFragment() {
    /**
     * Created in initializedView; getData and delete both use it, so they rely on initializedView
     * having run first.
     */
    private lateinit var mAdapter: BaseQuickAdapter<ResponseBlockUserList, BaseViewHolder>
    /**
     * Page number and size shared by refresh and load-more; getData resets mPageIndex to 1 on
     * refresh and calls addIndex only after a non-empty page arrives.
     */
    private val mPagingBean: PagingBean = PagingBean()
    /**
     * Switches the wrapped refresh layout between loading, empty, failed and success views; null
     * until initializedView assigns it, hence the safe calls everywhere.
     */
    private var holder: Gloading.Holder? = null

    companion object {
        fun newInstance(): UninterestedPersonFragment {
            return UninterestedPersonFragment()
        }
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_with_title

    override fun isStatusBarDarkFont(): Boolean = true

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.uninterested_person)

        /**动态刷新监听器*/
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            // Refresh restarts from page 1 and replaces the adapter contents.
            getData(true)
        }
        //上拉加载监听器
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            // Load-more keeps the current page index, which addIndex advanced after the last
            // non-empty page, and appends the results.
            getData(false)
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity)
        //设置适配器
        mAdapter = object : BaseQuickAdapter<ResponseBlockUserList, BaseViewHolder>(R.layout.list_item_blacklist) {
            override fun convert(helper: BaseViewHolder, item: ResponseBlockUserList) {
                helper.apply {
                    ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@UninterestedPersonFragment, item.photoUrl,
                            getView<RImageView>(R.id.iv_avatar))
                    setText(R.id.tv_name, item.userName)

                    // Joins work city and age with a space and adds the 岁 suffix; an age of 28
                    // ends the text with "28岁".
                    setText(R.id.tv_age, String.format("%s %s岁", item.workCity, item.age))
                    setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow2(item.addTime))
                    //设置会员图标
                    when {
                        item.vip == 0 -> {
                            //不是会员 隐藏控件
                            setVisible(R.id.iv_vip, false)
                            setTextColor(R.id.tv_name, resources.getColor(R.color.color_454545))
                        }
                        item.vip == 1 -> {
                            //普通会员
                            setVisible(R.id.iv_vip, true)
                            setImageResource(R.id.iv_vip, R.mipmap.vipbaijin)
                            setTextColor(R.id.tv_name, resources.getColor(R.color.color_454545))
                        }
                        item.vip == 2 -> {
                            //高级会员
                            setVisible(R.id.iv_vip, true)
                            setImageResource(R.id.iv_vip, R.mipmap.viphuangjin)
                            setTextColor(R.id.tv_name, resources.getColor(R.color.color_gold_member_red))
                        }
                    }
                    // Registers the delete button so its taps reach the item-child listener below
                    // rather than the whole-row listener.
                    addOnClickListener(R.id.tv_delete)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as ResponseBlockUserList
            // tv_delete is the only registered child view, so this is the single case; the row
            // position is passed on so delete can remove that row once the server confirms.
            when (view!!.id) {
                R.id.tv_delete -> {
                    delete(item.id!!, position)
                }
            }
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as ResponseBlockUserList
            // A tap elsewhere on the row opens the homepage of the listed user by id.
            jump2Page(PersonalHomepageFragment.newInstance(item.id!!))
        }
        // Retry shows the loading view again and reloads page 1; the showLoading below covers the
        // gap until onSupportVisible fetches data.
        holder = Gloading.getDefault().wrap(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
                .withRetry { holder?.showLoading();getData(true) }
        holder?.showLoading()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        holder?.showLoading()
        // Reloads from page 1 every time the fragment becomes visible, so returning from a
        // homepage shows a current list.
        getData(true)
    }

    override fun initializedData() {

    }

    private fun getData(refresh: Boolean) {
        if (refresh) mPagingBean.mPageIndex = 1
        val blacklistEntity = BlackUserEntity()
        // Both the token holder and its token are force-unwrapped, so this throws when no user
        // token is stored.
        blacklistEntity.token = UserViewModel.token!!.token!!
        //2不感兴趣[这里只用到2]
        blacklistEntity.type = 2
        blacklistEntity.pageNo = mPagingBean.mPageIndex
        blacklistEntity.pageSize = mPagingBean.mPageSize
        val json = Gson().toJson(blacklistEntity)
        // The entity is serialised with Gson and posted as a UTF-8 JSON body.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        addDisposable(DataManager.ins.getBlackList(requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs after success or error and ends whichever indicator this call belongs
                    // to, refresh or load-more.
                    if (refresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }
                .doOnError { error ->
                    if (refresh) holder?.showLoadFailed()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<ResponseBlockUserList>>>(this) {
                    override fun onSuccess(response: ApiResponse<ArrayList<ResponseBlockUserList>>) {
                        // A failed response shows its message and the failed view; a successful
                        // one with null data changes nothing beyond ending the indicator.
                        if (response.isSuccessful) {
                            val data = response.data
                            if (data != null) {
                                //添加数据
                                if (refresh) {
                                    // setNewData replaces the list, and an empty first page
                                    // switches to the empty view instead of the list.
                                    mAdapter.setNewData(data)
                                    if (data.isEmpty()) {
                                        holder?.showEmpty()
                                    }else{
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    mAdapter.addData(data)
                                }
                                // The index advances only when rows arrived, so an empty load-more
                                // page asks for the same page next time: after full pages 1 and 2
                                // and an empty page 3, the index stays at 3.
                                if (data.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            if (!refresh) mAdapter.loadMoreFail()
                            showToast(this@UninterestedPersonFragment, response.message)
                            holder?.showLoadFailed()
                        }
                    }
                }))
    }
    /**
     * 删除
     */
    private fun delete(id:Int, position:Int) {
        val entity = DeleteBlackUserEntity()
        // Same type value as the list request, so the removal targets the list this screen shows;
        // id is the listed user's id.
        entity.type = 2
        entity.id = id
        entity.token = UserViewModel.token!!.token!!
        val json = Gson().toJson(entity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        // Shows a loading dialog while the delete request runs.
        showLoadingDialog()
        addDisposable(DataManager.ins.deleteBlackUser(requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(response: ApiResponse<String>) {
                        if (response.isSuccessful) {
                            //删除数据
                            mAdapter.data.removeAt(position)
                            mAdapter.notifyDataSetChanged()
                            if (mAdapter.data.size <= 0) holder?.showEmpty()
                        }
                        // The server message is shown whether or not the removal succeeded.
                        showToast(this@UninterestedPersonFragment, response.message)
                    }

                    override fun onFailure(code: Int, msg: String) {

                    }
                }))
    }
}

/*
 * Hosts the VIP purchase pages as a tab strip over a ViewPager, built from the server's VIP list.
 * initializedView finds the views and registers on the activity-scoped event bus. initializedData
 * then fetches the list, and a successful answer gives the pager its adapter and the strip its
 * titles in the same order. The bus links this fragment to its child pages in the same activity: a
 * page posts EventOpenUpgrade, and this fragment asks for confirmation and posts
 * EventConfirmOpenUpgrade back.
 */
package com.garrator.sugermarry.ui.personalcentre.membercentre

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.ResponseVIPList
import com.garrator.sugermarry.event.EventConfirmOpenUpgrade
import com.garrator.sugermarry.event.EventOpenUpgrade
import com.lxj.xpopup.XPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.greenrobot.eventbus.Subscribe

/**
 * 会员中心: one tab per VIP level the server lists (Platinum first, then Gold), each page the
 * purchase page of that level. It also confirms a Gold page's upgrade request.
 */
class MemberCentreFragment : CommonFragment() {

    companion object {
        /**
         * The code handed to the pages, which post EventRefreshList with it after a purchase
         * unless it is 0; this centre is opened from pages that need no refresh.
         */
        private const val CODE_NONE = 0

        /**
         * Takes no arguments, so parseArguments has nothing to read.
         */
        fun newInstance(): MemberCentreFragment {
            return MemberCentreFragment()
        }
    }

    /**
     * Assigned in initializedView and read by bindPages and the tab listeners, so neither may run
     * before it.
     */
    private lateinit var viewpager: ViewPager

    override fun getRootViewLayoutId(): Int = R.layout.fragment_member_centre

    override fun isStatusBarDarkFont(): Boolean = true

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<View>(R.id.iv_backward).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.member_centre)
        viewpager = requireView().findViewById(R.id.viewpager)
        // Registers on the bus of the host activity, not the global one, so only events posted
        // within this activity arrive; a view rebuilt later registers again here.
        EventBusActivityScope.getDefault(_mActivity).register(this)
    }

    override fun initializedData() {
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the registration in initializedView; without it the popped fragment would
        // stay subscribed and keep receiving EventOpenUpgrade.
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_backward -> pop()
        }
    }

    /**
     * A Platinum member asked the Gold page to upgrade: the remaining days and what they become
     * are shown, and only a confirmation lets the Gold page go on to payment.
     */
    @Subscribe
    fun onOpenUpgradeEvent(event: EventOpenUpgrade) {
        // The message string is formatted with event.surplusDay first and event.day second, and
        // the string resource must take them in that order; cancelling posts nothing back.
        XPopup.Builder(_mActivity)
            .asConfirm(
                getString(R.string.member_upgrade_title),
                getString(R.string.member_upgrade_confirm, event.surplusDay, event.day)
            ) {
                EventBusActivityScope.getDefault(_mActivity).post(EventConfirmOpenUpgrade())
            }
            .show()
    }

    private fun getData() {
        showLoadingDialog()
        // The request needs the logged-in token, as both UserViewModel.token and its token field
        // are asserted non-null. Results are observed on the main thread because bindPages sets
        // the adapter and builds views.
        addDisposable(DataManager.ins.getVipList(UserViewModel.token!!.token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<ResponseVIPList>>>(this) {
                override fun onSuccess(data: ApiResponse<ArrayList<ResponseVIPList>>) {
                    if (data.isSuccessful) {
                        // A successful answer with no data binds nothing and leaves the pager
                        // empty; a refused one shows the server's message instead.
                        data.data?.let { bindPages(it) }
                    } else {
                        showToast(this@MemberCentreFragment, data.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                    showToast(this@MemberCentreFragment, msg)
                }
            })
        )
    }

    private fun bindPages(list: ArrayList<ResponseVIPList>) {
        // The adapter and the tab titles both come from this one list, so tab i and page i are the
        // same VIP level, for example Platinum at 0 and Gold at 1.
        viewpager.adapter = MemberCentreFragmentAdapter(childFragmentManager, list, CODE_NONE)
        initMagicIndicator(list.map { it.vipGrade })
    }

    private fun initMagicIndicator(titles: List<String>) {
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.magic_indicator)
        val commonNavigator = CommonNavigator(_mActivity)
        // The tabs share the width evenly.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.text = titles[index]
                titleView.textSize = 16f
                titleView.normalColor = Color.parseColor("#999999")
                titleView.selectedColor = Color.parseColor("#333333")
                // Tapping a title moves the pager, and the pager in turn moves the highlight
                // through the binding below.
                titleView.setOnClickListener { viewpager.currentItem = index }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#00C1C1"))
                // The line is as wide as the title text, 3dp high with 1.5dp round ends; at
                // density 2 that is 6px and 3px.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        // Forwards the pager's scrolls and page changes to the strip, so the colour transition and
        // the line follow a swipe.
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // The binding passes on only later changes, so the page already shown is reported once
        // here to highlight its tab at start.
        magicIndicator.onPageSelected(viewpager.currentItem)
    }
}

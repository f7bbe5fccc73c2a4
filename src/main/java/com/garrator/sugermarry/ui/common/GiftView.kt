/*
 * Shows a bottom popup with two pager pages of gifts, switched through a tab indicator, plus a
 * balance line and a send button. A caller gets an instance from build, then sets the balance and
 * callback through chainable setters before the popup is shown. onCreate fills the balance text
 * and wires the send button. Each onShow builds a fresh pager adapter and tab navigator, and the
 * pages report choices through the selectResult lambda into the selection fields. Send passes
 * those fields to the callback and dismisses the popup, and onDismiss detaches the adapter and
 * views.
 */
package com.garrator.sugermarry.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.garrator.core.ext.dp2px
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.SystemGiftList
import com.garrator.sugermarry.views.ScaleTransitionPagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

@SuppressLint("ViewConstructor")
class GiftView private constructor(
    private val ctx: Context,
    private val childFragmentManager: FragmentManager
) : BottomPopupView(ctx) {

    override fun onShow() {
        super.onShow()
        initMagicIndicator()
    }

    companion object {
        /**
         * The constructor is private, so this is the way to create the popup; asCustom returns the
         * popup wrapped for XPopup, which is cast back to GiftView.
         */
        fun build(ctx: Context, childFragmentManager: FragmentManager): GiftView {
            return XPopup.Builder(ctx)
                .hasShadowBg(false)
                .asCustom(GiftView(ctx, childFragmentManager)) as GiftView
        }
    }

    private var mBalance: Int = 0
    /**
     * The balance is read only in onCreate, so it must be set before that runs.
     */
    fun setBalance(balance: Int): GiftView {
        mBalance = balance
        return this
    }

    private var mCallback: ((SystemGiftList, BagList, Int, Boolean) -> Unit)? = null
    /**
     * The stored callback is invoked only when the send button is pressed.
     */
    fun setClickCallback(block: (SystemGiftList, BagList, Int, Boolean) -> Unit): GiftView {
        this.mCallback = block
        return this
    }

    private lateinit var viewpager: ViewPager

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_bottom_dynamic_send_gift
    }

    override fun getMaxHeight(): Int {
        // Caps the popup height at 390dp, converted to pixels for this context.
        return dp2px(ctx, 390)
    }

    // Supplies the pages with a callback that stores the current selection
    private val selectResult = {
        { gift: SystemGiftList, bag: BagList?, type: Int, enough: Boolean ->
            this.selectSystemGiftList = gift
            this.selectBagList = bag
            this.mType = type
            this.mEnough = enough
        }
    }


    override fun onCreate() {
        super.onCreate()
        viewpager = findViewById<ViewPager>(R.id.viewpager2)
        // An unset balance shows as 0, the field's initial value.
        findViewById<TextView>(R.id.tv_balance).text = String.format("余额：%s钻", mBalance)
        findViewById<TextView>(R.id.btn_send).setOnClickListener {
            // The send button passes the stored selection; empty gift and bag objects stand in
            // for any part that no page has reported yet.
            mCallback?.let {
                it.invoke(
                    selectSystemGiftList ?: SystemGiftList(), selectBagList ?: BagList(), mType, mEnough
                )
            }
            // Dismisses the popup whether or not a callback was set.
            dismiss()
        }
    }

    override fun onDismiss() {
        // Because the adapter is cleared here, initMagicIndicator must create a new one on every
        // show, which onShow does.
        viewpager.adapter = null
        viewpager.removeAllViews()
        removeAllViewsInLayout()
        removeCallbacks {
            mCallback
        }
        super.onDismiss()
    }

    private fun initMagicIndicator() {
        // selectResult() is invoked to produce the inner lambda, and the pages call that lambda to
        // report a selection.
        viewpager.adapter = GiftFragmentAdapter(
            childFragmentManager, arrayOf("礼物", "背包"), selectResult()
        )
        // The tab count and labels come from this list, so its order must match the titles given
        // to the adapter for tab N to map to page N.
        val list = listOf("礼物", "背包")
        val indicator = findViewById<MagicIndicator>(R.id.magic_indicator)
        val commonNavigator = CommonNavigator(ctx)
        // Adjust mode spreads the tabs evenly across the full width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = list[index]
                simplePagerTitleView.textSize = 18f
                simplePagerTitleView.normalColor = Color.parseColor("#CCCCCC")
                simplePagerTitleView.selectedColor = Color.parseColor("#FFFFFF")
                // Tapping a tab moves the pager to the page at that same index.
                simplePagerTitleView.setOnClickListener { viewpager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#fcc861"))
                indicator.roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.lineHeight = context.resources.getDimension(R.dimen.small_navigator_height)
                return null
            }
        }
        indicator.navigator = commonNavigator
        // Binding keeps the tab highlight in step with pager swipes and page changes.
        ViewPagerHelper.bind(indicator, viewpager)
        // Marks the first tab as selected before any page change event arrives.
        indicator.onPageSelected(0)
    }

    /**
     * These fields are null or default until a page reports a choice, and onDismiss does not clear
     * them.
     */
    private var selectBagList: BagList? = null
    private var selectSystemGiftList: SystemGiftList? = null
    private var mType: Int = 0
    private var mEnough = false

}

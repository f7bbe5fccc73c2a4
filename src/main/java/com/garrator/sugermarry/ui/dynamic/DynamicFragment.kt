package com.garrator.sugermarry.ui.dynamic

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.aries.ui.view.radius.RadiusTextView
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.utils.convertDpToPx
import com.garrator.sugermarry.R
import com.garrator.sugermarry.event.EventShowUnreadMsg
import com.garrator.sugermarry.views.ScaleTransitionPagerTitleView
import me.jessyan.autosize.internal.CustomAdapt
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.greenrobot.eventbus.Subscribe

class DynamicFragment : CommonFragment(), CustomAdapt {

    private lateinit var viewpager: ViewPager

    private var mIndex =0

    companion object {
        fun newInstance(): DynamicFragment {
            return DynamicFragment()
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_dynamic
    }

    override fun initializedData() {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.iv_forward).setOnClickListener(this)
        viewpager = requireView().findViewById(R.id.viewpager)
        viewpager.adapter = DynamicFragmentAdapter(
            childFragmentManager,
            arrayOf(
                getString(R.string.all),
                getString(R.string.the_same_city)
            )
        )
        viewpager.currentItem=0
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                mIndex = position
            }

        })
        initMagicIndicator()
        //注册eventclass
        EventBusActivityScope.getDefault(_mActivity).register(this)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when(mIndex){
            0->{
                val fragment=viewpager.adapter?.instantiateItem(viewpager, 0)  as DynamicAllFragment
                fragment.onFragmentResult(requestCode, resultCode, data)
            }
            1->{
                val fragment=viewpager.adapter?.instantiateItem(viewpager, 1)  as DynamicSameCityFragment
                fragment.onFragmentResult(requestCode, resultCode, data)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        //反注册eventclass
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }


    @Subscribe
    fun onShowUnreadMsgEvent(eventShowUnreadMsg: EventShowUnreadMsg){
        requireView().findViewById<RadiusTextView>(R.id.tv_unread_msg).visibility= View.VISIBLE
    }

    private fun initMagicIndicator() {
        val DATA_TITLES =
            listOf(
                getString(R.string.all),
                getString(R.string.the_same_city)
            )
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.magic_indicator)
        val commonNavigator = CommonNavigator(_mActivity)
        commonNavigator.setSkimOver(true)
        commonNavigator.adapter = object : net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return DATA_TITLES.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                    simplePagerTitleView.text = DATA_TITLES[index] + ""
                    simplePagerTitleView.textSize = 20f
                    simplePagerTitleView.normalColor = Color.parseColor("#999999")
                    simplePagerTitleView.selectedColor = Color.parseColor("#333333")
                    simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            mIndex =index
                            viewpager.currentItem = index
                        }

                    })
                    return simplePagerTitleView
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    val indicator = LinePagerIndicator(context)
                    indicator.setColors(Color.parseColor("#00C1C1"))
                    indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                    indicator.mode = LinePagerIndicator.MODE_EXACTLY
                    indicator.lineHeight = _mActivity.convertDpToPx(4f).toFloat()
                    indicator.lineWidth = _mActivity.convertDpToPx(6f).toFloat()
                    return indicator
                }
            }
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewpager)
        magicIndicator.onPageSelected(0)
    }

    /**
     * 设计图尺寸（dp）
     */
    override fun getSizeInDp(): Float {
        return 700f
    }

    /**
     * 是否以宽度为基准适配
     */
    override fun isBaseOnWidth(): Boolean {
        return false
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_camera -> {
                jump2Page(PublishDynamicFragment.newInstance(), true,requestCode = 3000)


            }
            R.id.iv_forward -> {
                requireView().findViewById<RadiusTextView>(R.id.tv_unread_msg).visibility= View.GONE
                jump2Page(LikeCommentListFragment.newInstance(), true)
            }

        }
    }
    override fun isStatusBarDarkFont(): Boolean {
        return true
    }


}

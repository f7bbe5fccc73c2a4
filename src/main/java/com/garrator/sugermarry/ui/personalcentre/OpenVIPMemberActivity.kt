/*
 * Shows the VIP membership promotion as a standalone activity. The string array array_open_vip
 * supplies the pages of a ViewPager through OpenVipMemberPagerAdapter. A CircleNavigator in the
 * MagicIndicator draws one dot per entry of that same array, so dots and pages stay equal in
 * number. ViewPagerHelper.bind keeps the indicator in step with swipes. Both the open-member
 * button and the learn-more link start OpenVipMemberFragment, which inflates the same layout.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.deadline.statebutton.StateButton
import com.gyf.immersionbar.ImmersionBar
import com.garrator.core.basic.BaseActivity
import com.garrator.sugermarry.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

class OpenVIPMemberActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_open_vip_member
    }

    override fun initializedData() {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        // The activity is the click listener for both controls, and onClick routes them by view
        // id.
        findViewById<StateButton>(R.id.btn_open_member).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_learn_more_about_benefits).setOnClickListener(this)
        val listData = resources.getStringArray(R.array.array_open_vip);
        initMagicIndicator(listData.size)
        val adapter = OpenVipMemberPagerAdapter(listData.toList())
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_learn_more_about_benefits -> {
                start(OpenVipMemberFragment.newInstance())
            }
            R.id.btn_open_member -> {
                start(OpenVipMemberFragment.newInstance())
            }
        }
    }

    private fun initMagicIndicator(dataSize: Int) {
        val magicIndicator: MagicIndicator = findViewById<MagicIndicator>(R.id.magic_indicator)

        val circleNavigator = CircleNavigator(this).apply {
            circleCount = dataSize  //页面数据量
            circleColor = Color.parseColor("#725128") //设置小圆圈颜色
            // A dot tap jumps the pager to that dot's index. With three array entries, tapping the
            // last dot sets currentItem to 2.
            setCircleClickListener {
                findViewById<ViewPager>(R.id.view_pager).currentItem = it //设置点击事件
            }
        }
        magicIndicator.navigator = circleNavigator
        //ViewPager ;  MagicIndicator 绑定
        ViewPagerHelper.bind(magicIndicator, findViewById(R.id.view_pager))
    }
}

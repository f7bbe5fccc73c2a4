/*
 * The fragment form of the VIP membership promotion page, with a dark status-bar font. Entries
 * from array_open_vip feed both OpenVipMemberPagerAdapter and the CircleNavigator dot count, so
 * each page gets exactly one dot. ViewPagerHelper.bind then keeps the dots in step with swipes.
 * Both clickable controls lead to MemberCentreFragment through startWithPop.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.deadline.statebutton.StateButton
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.ui.personalcentre.membercentre.MemberCentreFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

class OpenVipMemberFragment : CommonFragment() {
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_open_vip_member
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedData() {
    }

    override fun parseArguments(bundle: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // The fragment itself listens for clicks, so both controls pass through onClick and are
        // told apart by view id.
        requireView().findViewById<StateButton>(R.id.btn_open_member).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_learn_more_about_benefits)
            .setOnClickListener(this)
        val listData = resources.getStringArray(R.array.array_open_vip);
        initMagicIndicator(listData.size)
        val adapter = OpenVipMemberPagerAdapter(listData.toList())
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_learn_more_about_benefits -> {
                // Both branches open the same destination. Here startWithPop is used, where the
                // activity uses start.
                startWithPop(MemberCentreFragment.newInstance())
            }
            R.id.btn_open_member -> {
                startWithPop(MemberCentreFragment.newInstance())
            }
        }
    }

    private fun initMagicIndicator(dataSize: Int) {
        val magicIndicator: MagicIndicator = findViewById(R.id.magic_indicator) as MagicIndicator

        // The navigator takes _mActivity as its Context. dataSize must equal the adapter's page
        // count, which initializedView passes from the same array.
        val circleNavigator = CircleNavigator(_mActivity).apply {
            circleCount = dataSize  //页面数据量
            circleColor = Color.parseColor("#725128") //设置小圆圈颜色
            // Tapping a dot selects the matching page. With four entries, the last dot sets
            // currentItem to 3.
            setCircleClickListener {
                requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = it //设置点击事件
            }
        }
        magicIndicator.navigator = circleNavigator
        //ViewPager ;  MagicIndicator 绑定
        ViewPagerHelper.bind(magicIndicator, requireView().findViewById(R.id.view_pager))
    }

    companion object {
        fun newInstance(): OpenVipMemberFragment {
            return OpenVipMemberFragment()
        }
    }
}

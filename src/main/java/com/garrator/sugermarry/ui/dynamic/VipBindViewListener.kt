/*
 * Fills the VIP purchase dialog when it is bound. The dialog holds a swipeable set of pages built
 * from the array_open_member strings, with a circle indicator, and a three-column grid of VIP
 * packages. The grid adapter is created here and stored on the fragment as mAdapter2. Other code,
 * such as the dialog's click listener, reads the chosen package through the items' isChecked
 * flags. bindView must therefore run before anything touches mAdapter2. The packages are taken
 * from fragment.mResponseVIPPackageList at bind time.
 */
package com.garrator.sugermarry.ui.dynamic

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.aries.ui.view.radius.RadiusRelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.ResponseVIPPackageList
import com.garrator.sugermarry.views.CustomDividerItemDecoration
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

class VipBindViewListener(private val fragment: PersonalHomepageFragment) : OnBindViewListener {


    override fun bindView(viewHolder: BindViewHolder) {
        val resources = fragment.resources
        val array = resources.getStringArray(R.array.array_open_member)
        val magicIndicator = viewHolder.getView<MagicIndicator>(R.id.magic_indicator)
        val viewPager = viewHolder.getView<ViewPager>(R.id.view_pager)
        val mRecyclerView2 = viewHolder.getView<RecyclerView>(R.id.mRecyclerView2)
        val circleNavigator = CircleNavigator(fragment._mActivity)
        // The indicator gets one circle per string, which matches the pager's page count because
        // both come from the same array.
        circleNavigator.circleCount = array.size
        circleNavigator.setStrokeWidth(4)
        circleNavigator.circleColor = Color.parseColor("#ffffff")
        circleNavigator.setCircleClickListener(object : CircleNavigator.OnCircleClickListener {
            override fun onClick(index: Int) {
                viewPager.currentItem = index
            }
        })
        magicIndicator.navigator = circleNavigator
        // This binding moves the indicator on swipes, and the circle click listener above moves
        // the pager on taps, so the two stay in step both ways.
        ViewPagerHelper.bind(magicIndicator, viewPager)
        viewPager.adapter = OpenMemberPagerAdapter(array.toList())
        mRecyclerView2.addItemDecoration(
            CustomDividerItemDecoration(
                UIUtil.dip2px(fragment.context, 12.0).toFloat(), Color.parseColor("#ffffff")
            )
        )

        mRecyclerView2.setHasFixedSize(true)
        mRecyclerView2.layoutManager = GridLayoutManager(fragment.hostActivity, 3)

        fragment.mAdapter2 =
            object : BaseQuickAdapter<ResponseVIPPackageList, BaseViewHolder>(R.layout.layout_gold_member_s) {
                override fun convert(helper: BaseViewHolder, item: ResponseVIPPackageList) {
                    // Labels depend only on adapter position. Only positions 0 to 2 get a label
                    // here; an item at position 3 or beyond keeps whatever text its layout or
                    // recycled view already holds.
                    when (helper.adapterPosition) {
                        0 -> helper.setText(R.id.tv_long, "年卡")
                        1 -> helper.setText(R.id.tv_long, "季卡")
                        2 -> helper.setText(R.id.tv_long, "月卡")
                    }
                    helper.setText(R.id.tv_money, item.priceSum)
                    val money = (item.originalPrice.toDouble() - item.priceSum.toDouble()).toInt()
                    helper.setText(R.id.tv_open, String.format("立省%s元", money))
                    val itemBg = helper.getView<RadiusRelativeLayout>(R.id.item_bg)
                    // Both branches set fill, stroke colour and stroke width, so a recycled view
                    // never keeps the previous item's look.
                    if (item.isChecked) {
                        itemBg.delegate.setBackgroundColor(Color.parseColor("#FAF2DF"))
                        itemBg.delegate.strokeColor = Color.parseColor("#E8CF9F")
                        itemBg.delegate.strokeWidth = 4
                    } else {
                        itemBg.delegate.setBackgroundColor(Color.parseColor("#EFEFF1"))
                        itemBg.delegate.strokeColor = Color.parseColor("#EFEFF1")
                        itemBg.delegate.strokeWidth = 4
                    }
                }
            }
        mRecyclerView2.adapter = fragment.mAdapter2

        fragment.mAdapter2.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {

                // The cast expects the adapter's list to be an ArrayList of packages.
                val data = adapter.data as ArrayList<ResponseVIPPackageList>
                // Clearing every flag and then toggling the tapped item always leaves exactly that
                // item checked. Toggling a freshly cleared false gives true, so tapping the
                // already selected cell keeps it selected.
                data.forEach {
                    it.isChecked = false
                }
                val responseVIPPackageList = adapter.getItem(position) as ResponseVIPPackageList
                responseVIPPackageList.isChecked = !responseVIPPackageList.isChecked

                // A full refresh is needed because the previously checked cell, wherever it sits
                // in the grid, must also be redrawn.
                fragment.mAdapter2.notifyDataSetChanged()

            }
        })

        // Items keep whatever isChecked values they already carry in mResponseVIPPackageList;
        // nothing here preselects one.
        fragment.mAdapter2.setNewData(fragment.mResponseVIPPackageList)


    }
}

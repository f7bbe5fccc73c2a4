/*
 * Shows one page of bag items as a four-column grid and tracks a single selected cell by its
 * adapter position. newInstance stores the items in the arguments, parseArguments reads them back,
 * and initializedData gives them to the adapter that initializedView built, so the view setup must
 * come first. Tapping a cell marks it, redraws the grid and posts a DynamicAllEvent to the
 * activity-scoped event bus. clearSelect lets the parent pager remove the mark from outside.
 */
package com.garrator.sugermarry.ui.common

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RRelativeLayout
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.dp2px
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.SystemGiftList
import com.garrator.sugermarry.ui.common.event.DynamicAllEvent
import com.garrator.sugermarry.utils.GridDividerItemDecoration
import com.garrator.sugermarry.utils.ImageLoaderUtils
import kotlinx.android.synthetic.main.fragment_single_list_without_title.*
import me.yokeyword.eventbusactivityscope.EventBusActivityScope

class PackageListFragment : CommonFragment() {
    private lateinit var mAdapter: BaseQuickAdapter<BagList, BaseViewHolder>
    private var mData: ArrayList<BagList>? = null
    private var mCallback: ((SystemGiftList, BagList, Int, Boolean) -> Unit)? = null

    fun setClickCallback(block: ((SystemGiftList, BagList, Int, Boolean) -> Unit)?) {
        mCallback = block
    }

    override fun parseArguments(extras: Bundle?) {
        extras?.run { mData = getParcelableArrayList("data") }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        mRecyclerView.addItemDecoration(GridDividerItemDecoration(hostActivity, hostActivity.dp2px(10), hostActivity.dp2px(10), true, true, Color.parseColor("#000000")))
        mRecyclerView.setHasFixedSize(true) //让RecyclerView避免重新计算大小。
        // Four columns with pages of eight from PackageAdapter give two rows per page.
        mRecyclerView.layoutManager = GridLayoutManager(hostActivity.applicationContext, 4)
        mAdapter = object : BaseQuickAdapter<BagList, BaseViewHolder>(R.layout.list_item_send_gift) {
            override fun convert(helper: BaseViewHolder, item: BagList) {
                ImageLoaderUtils.loadImage(this@PackageListFragment, item.productUrl, helper.getView<View>(R.id.iv_avatar) as ImageView)
                helper.setText(R.id.tv_gift_name, item.productName)
                helper.setText(R.id.tv_gift_price, String.format("%s个", item.productNum))
                // The cell whose position equals index gets the highlight border; every other cell
                // gets colour 0, which is fully transparent, so it shows no border.
                helper.getView<RRelativeLayout>(R.id.lyt_check).helper.setBorderColorNormal(if (index == helper.adapterPosition) Color.parseColor("#00C1C1") else 0)
            }
        }
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)!!
            index = position
            // Rebinds every row, not only the tapped one, so the cell that was selected before
            // loses its border.
            mAdapter.notifyDataSetChanged()
            EventBusActivityScope.getDefault(_mActivity).post(DynamicAllEvent(item.productId!!, 0, item.productName, 1))
        }
    }

    fun clearSelect() {
        // -1 matches no adapter position, so after the rebind no cell is highlighted.
        index = -1
        mAdapter.notifyDataSetChanged()
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_single_list_without_title
    }

    override fun initializedData() {
        // Reads mAdapter, which is lateinit and is only assigned in initializedView.
        mAdapter.setNewData(mData)
    }

    fun setNewData(data: ArrayList<BagList>) {
        mAdapter.setNewData(data)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
        }
    }

    private var index = -1

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view starts with no selection instead of highlighting a stale position.
        index = -1
    }

    companion object {
        fun newInstance(data: ArrayList<BagList>): PackageListFragment {
            return PackageListFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("data", data)
                }
            }

        }
    }

    override fun isStatusBarDarkFont() = true

}

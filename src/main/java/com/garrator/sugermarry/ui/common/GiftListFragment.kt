/*
 * Shows a list of gifts in a four-column grid and lets the user pick one of them. The list arrives
 * through newInstance in an arguments bundle; parseArguments reads it back into mData,
 * initializedView sets up the grid and adapter, and initializedData hands the list to the adapter.
 * The index field holds the one selected position. The click listener sets it, convert reads it to
 * draw the border, and clearSelect and onDestroyView reset it. Each tap also posts a
 * DynamicAllEvent on the host activity's event bus.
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

class GiftListFragment : CommonFragment() {

    /**
     * Assigned only in initializedView, so initializedData and clearSelect must not run before it.
     */
    private lateinit var mAdapter: BaseQuickAdapter<SystemGiftList, BaseViewHolder>

    /**
     * Stays null when no arguments bundle was supplied.
     */
    private var mData: ArrayList<SystemGiftList>? = null

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_single_list_without_title
    }

    companion object {
        fun newInstance(data: ArrayList<SystemGiftList>): GiftListFragment {
            val fragment = GiftListFragment()
            val bundle = Bundle()
            // This key must match the one read in parseArguments.
            bundle.putParcelableArrayList("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mData = it.getParcelableArrayList("data")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Spacing between grid cells is 10dp in both directions.
        mRecyclerView.addItemDecoration(
            GridDividerItemDecoration(
                getHostActivity(),
                dp2px(getHostActivity(), 10),
                dp2px(getHostActivity(), 10),
                true,
                true,
                Color.parseColor("#000000")
            )
        )
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager =
            GridLayoutManager(getHostActivity(), 4)
        mAdapter = object : BaseQuickAdapter<SystemGiftList, BaseViewHolder>(R.layout.list_item_send_gift) {

            override fun convert(helper: BaseViewHolder, item: SystemGiftList) {
                helper.run {
                    val mImage = getView<ImageView>(R.id.mImage)
                    ImageLoaderUtils.loadImage(this@GiftListFragment, item.url, mImage)
                    setText(R.id.tv_gift_name, item.vipGrade)
                    setText(R.id.tv_gift_price, String.format("%s钻", item.price))
                    // Highlight the border of the selected gift
                    val lyt_check = helper.getView<RRelativeLayout>(R.id.lyt_check)
                    // Only the position equal to index gets a coloured border; 0 is a fully
                    // transparent colour, so every other cell shows none. With index 2, only the
                    // third cell is outlined.
                    lyt_check.helper.borderColorNormal =
                        if (index == adapterPosition) Color.parseColor("#00C1C1") else 0

                }
            }
        }
        mRecyclerView.adapter = mAdapter
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val obj = mAdapter.getItem(position)!!
            // Rebinding every item clears the border on the old selection and draws it on the new
            // one.
            index = position
            mAdapter.notifyDataSetChanged()
            // The event carries the gift's id, price and vipGrade with state 0; the !! calls throw
            // if id or price is null.
            EventBusActivityScope.getDefault(_mActivity)
                .post(
                    DynamicAllEvent(
                        index = obj.id!!,
                        price = obj.price!!,
                        payName = obj.vipGrade,
                        state = 0
                    )
                )
        }
    }

    /**
     * -1 means nothing is selected, because no adapter position equals it.
     */
    private var index = -1

    /**
     * Lets the owner drop the selection and redraw the grid with no border shown.
     */
    fun clearSelect() {
        index = -1
        mAdapter.notifyDataSetChanged()
    }

    private var mCallback: ((SystemGiftList, BagList, Int, Boolean) -> Unit)? = null
    fun setClickCallback(block: ((SystemGiftList, BagList, Int, Boolean) -> Unit)?) {
        this.mCallback = block
    }

    override fun initializedData() {
        mAdapter.setNewData(mData)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the selection so that a recreated view starts with no gift selected.
        index = -1
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }
}

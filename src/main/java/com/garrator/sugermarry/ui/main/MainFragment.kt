/*
 * Hosts the four tab pages as child fragments of fl_tab_container and switches between them by
 * showing one and hiding the other, so each page keeps its state. The starting index comes from
 * the arguments and defaults to 0. On first creation all four pages are made and loaded together;
 * after recreation the restored children are found again instead. The fragment subscribes to the
 * activity-scoped event bus in initializedView and unsubscribes in onDestroyView, handling a jump
 * to the Me tab and the low-balance prompt.
 */
package com.garrator.sugermarry.ui.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.event.EventJumpFourthTab
import com.garrator.sugermarry.event.EventRechargeAll
import com.garrator.sugermarry.event.EventShowRechargeDialog
import com.garrator.sugermarry.ui.dynamic.DynamicFragment
import com.garrator.sugermarry.ui.home.HomeFragment
import com.garrator.sugermarry.ui.message.MessageFragment
import com.garrator.sugermarry.ui.personalcentre.PersonalCentreFragment
import com.garrator.sugermarry.ui.personalcentre.myproperty.RechargeFragment
import com.lxj.xpopup.XPopup
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The signed-in home: the bottom tabs Home, Dynamics, Messages and Me. The tab pages start their
 * screens through this fragment, so results of those screens arrive here and go on to Dynamics.
 */
class MainFragment : CommonFragment() {
    companion object {
        private const val KEY_TAB = "tab"

        /**
         * The tab is an index into tabIds and tabs, so it must be 0 to 3.
         */
        fun newInstance(tab: Int = 0): MainFragment {
            return MainFragment().apply { arguments = Bundle().apply { putInt(KEY_TAB, tab) } }
        }
    }

    /**
     * The order here matches the indexes of tabs: 0 Home, 1 Dynamics, 2 Messages, 3 Me.
     */
    private val tabIds = intArrayOf(R.id.tab_home, R.id.tab_dynamic, R.id.tab_message, R.id.tab_me)
    /**
     * Filled in initializedView, either with new pages or with the restored ones.
     */
    private val tabs = arrayOfNulls<SupportFragment>(4)
    /**
     * Index of the tab that is shown and highlighted.
     */
    private var current = 0

    override fun parseArguments(extras: Bundle?) {
        // Missing arguments or a missing key both give 0, the Home tab.
        current = extras?.getInt(KEY_TAB) ?: 0
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_main

    override fun initializedView(savedInstanceState: Bundle?) {
        // A HomeFragment child means the fragment manager restored all four pages; creating new
        // ones would add a second set on top.
        val home = findChildFragment(HomeFragment::class.java)
        if (home == null) {
            tabs[0] = HomeFragment()
            tabs[1] = DynamicFragment()
            tabs[2] = MessageFragment.newInstance()
            tabs[3] = PersonalCentreFragment.newInstance()
            // requireNoNulls cannot fail here because all four slots were just set; current picks
            // the page shown first.
            loadMultipleRootFragment(R.id.fl_tab_container, current, *tabs.requireNoNulls())
        } else {
            tabs[0] = home
            tabs[1] = findChildFragment(DynamicFragment::class.java)
            tabs[2] = findChildFragment(MessageFragment::class.java)
            tabs[3] = findChildFragment(PersonalCentreFragment::class.java)
        }
        tabIds.forEach { requireView().findViewById<TextView>(it).setOnClickListener(this) }
        // Only highlights the tab: the load or the restore already decided which page is visible.
        selectTab(current)
        EventBusActivityScope.getDefault(_mActivity).register(this)
    }

    override fun initializedData() {
    }

    override fun onClick(view: View?) {
        // indexOf gives -1 for any id outside tabIds, so other clicks are ignored.
        val index = tabIds.indexOf(view?.id ?: return)
        if (index >= 0) showTab(index)
    }

    private fun showTab(index: Int) {
        // Tapping the tab already shown does nothing.
        if (index == current) return
        // For example, going from Home to Me shows tabs[3], hides tabs[0] and sets current to 3.
        showHideFragment(tabs[index], tabs[current])
        selectTab(index)
    }

    private fun selectTab(index: Int) {
        current = index
        tabIds.forEachIndexed { i, id -> requireView().findViewById<TextView>(id).isSelected = i == index }
    }

    /** Results of the screens that the tab pages started land here; the Dynamics tab routes them on. */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // tabs[1] is the DynamicFragment.
        tabs[1]?.onFragmentResult(requestCode, resultCode, data)
    }

    /**
     * Delivered on the main thread, because it changes the views of the tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJumpFourthTab(event: EventJumpFourthTab) {
        showTab(3)
    }

    /**
     * Too few diamonds for a gift: offers to recharge, which the All page of Dynamics opens; before
     * that page has been shown, the Recharge page is opened here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRechargeDialog(event: EventShowRechargeDialog) {
        XPopup.Builder(context).asConfirm("提示", "余额不足，是否前去充值？") {
            val bus = EventBusActivityScope.getDefault(_mActivity)
            // The activity-scoped bus is asked whether anything currently subscribes to
            // EventRechargeAll, so that event is posted only when something will receive it.
            if (bus.hasSubscriberForEvent(EventRechargeAll::class.java)) {
                bus.post(EventRechargeAll())
            } else {
                (_mActivity as MainActivity).start(RechargeFragment.newInstance(), ISupportFragment.SINGLETOP)
            }
        }.show()
    }

    override fun onDestroyView() {
        // Paired with the register in initializedView, so a recreated view subscribes only once.
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
        super.onDestroyView()
    }
}

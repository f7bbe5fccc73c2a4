package com.garrator.sugermarry

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garrator.sugermarry.data.model.MlDynamicMsgVo
import com.garrator.sugermarry.ui.dynamic.DynamicAllFragment
import com.garrator.sugermarry.ui.dynamic.DynamicFragment
import com.garrator.sugermarry.ui.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DynamicTest : AppTest() {

    private inline fun <reified T : Fragment> Fragment.child(): T =
        childFragmentManager.fragments.filterIsInstance<T>().first()

    private fun Fragment.list(): RecyclerView = find(R.id.mRecyclerView)

    @Suppress("UNCHECKED_CAST")
    private fun <T> RecyclerView.items(): List<T> = (adapter as BaseQuickAdapter<T, *>).data

    /** The row view of the data item at [index] (after the header, if any). */
    private fun RecyclerView.row(index: Int): View {
        val pos = index + (adapter as BaseQuickAdapter<*, *>).headerLayoutCount
        scrollToPosition(pos)
        idle()
        return findViewHolderForAdapterPosition(pos)?.itemView ?: throw AssertionError("no row $pos")
    }

    private fun RecyclerView.clickRow(index: Int, id: Int = 0) {
        val row = row(index)
        (if (id == 0) row else row.findViewById<View>(id)).performClick()
        idle()
    }

    /** Signs [phone] in and opens the Dynamics tab; returns the "all" page once it shows posts. */
    private fun openDynamics(phone: String): DynamicAllFragment {
        val main = signIn(phone)
        main.click(R.id.tab_dynamic)
        val all = main.child<DynamicFragment>().child<DynamicAllFragment>()
        waitFor("the feed") { all.view != null && all.list().items<MlDynamicMsgVo>().isNotEmpty() }
        return all
    }

    @Test
    fun d1_browseAllDynamicsWithHotArticles() {
        val all = openDynamics("13900000011")
        val posts = all.list().items<MlDynamicMsgVo>()
        assertTrue(posts.any { it.content == "新学的芝士蛋糕，成功！" })
        val header = all.list().row(-1)
        val hot = header.findViewById<RecyclerView>(R.id.recyclerView_hot_articles)
        assertEquals(3, hot.adapter!!.itemCount)
    }
}

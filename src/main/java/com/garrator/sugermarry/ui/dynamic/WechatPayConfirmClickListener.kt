/*
 * Stateless, shared click handler for a TDialog. It dismisses the dialog when tv_confirm is tapped
 * and ignores every other view id.
 */
package com.garrator.sugermarry.ui.dynamic

import android.view.View
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener
import com.garrator.sugermarry.R

object WechatPayConfirmClickListener : OnViewClickListener {
    override fun onViewClick(viewHolder: BindViewHolder, view: View, tDialog: TDialog) {
        when (view.id) {
            R.id.tv_confirm -> {
                tDialog.dismiss()
            }
        }
    }
}

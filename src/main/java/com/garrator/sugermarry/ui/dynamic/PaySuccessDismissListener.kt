/*
 * Click handler that closes the dialog managed by the given AnimDialogUtils, passing -11 to its
 * dismiss call.
 */
package com.garrator.sugermarry.ui.dynamic

import android.view.View
import com.uuch.adlibrary.AnimDialogUtils

class PaySuccessDismissListener(private val animDialogUtils: AnimDialogUtils) :
    View.OnClickListener {
    override fun onClick(view: View) {
        animDialogUtils.dismiss(-11)
    }
}

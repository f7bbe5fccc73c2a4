/*
 * Bottom popup where the user picks one of two payment options and confirms the price. Callers
 * chain create, setData and setPayWayListener, then call showDialog. setData must run before the
 * content is initialised, because initPopupContent copies data into the price text only once.
 * mCurrentWay holds the check image of the selected option and starts on the Alipay row. The pay
 * button reports "zfb" or "wx" to the listener and then dismisses the popup.
 */
package com.garrator.sugermarry.views

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.ruffian.library.widget.RTextView
import com.garrator.core.ext.showToast
import com.garrator.sugermarry.R

class PaymentView(ctx: Context) : BottomPopupView(ctx) {

    private var title: String = ""
    private var data: String = ""
    /**
     * Stays null until setPayWayListener is called; in that case paying still dismisses the popup
     * but reports nothing.
     */
    private var mBlock: ((String) -> Unit)? = null
    private var mCurrentWay: ImageView? = null

    companion object {
        @JvmStatic
        fun create(context: Context): PaymentView {
            return PaymentView(context)
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_bottom_course_payment

    override fun initPopupContent() {
        super.initPopupContent()
        // Preselects the Alipay row, so an option is already chosen when the popup opens.
        setChecked(findViewById(R.id.iv_alipay_status))
        val mPriceTv = findViewById<TextView>(R.id.tv_price)
        // Prefixes the ￥ sign; if setData was never called, only the sign is shown.
        mPriceTv.text = "${'￥'}${this.data}"
        findViewById<RelativeLayout>(R.id.lyt_alipay).setOnClickListener {
            setChecked(findViewById<ImageView>(R.id.iv_alipay_status))
        }
        findViewById<RelativeLayout>(R.id.lyt_wechatpay).setOnClickListener {
            setChecked(findViewById<ImageView>(R.id.iv_wechatpay_status))
        }
        findViewById<RTextView>(R.id.btn_immediately_pay).setOnClickListener {
            if (mCurrentWay != null) {
                // Works out the chosen option by comparing mCurrentWay against the two status
                // ImageViews, looked up again on each tap.
                if (mCurrentWay == findViewById<ImageView>(R.id.iv_alipay_status)) {
                    mBlock?.invoke("zfb")
                } else if (mCurrentWay == findViewById<ImageView>(R.id.iv_wechatpay_status)) {
                    mBlock?.invoke("wx")
                }
                dismiss()
            } else
                context.showToast("请选择支付方式")
        }
    }

    /**
     * Resets the previous choice to the unchecked icon before marking item, so only one option
     * appears selected.
     */
    private fun setChecked(item: ImageView) {
        mCurrentWay?.setImageResource(R.mipmap.kuang_wxz)
        item.setImageResource(R.mipmap.kuang_xz)
        mCurrentWay = item
    }

    fun setPayWayListener(block: ((String) -> Unit)): PaymentView {
        // Returns this so the setters can be chained after create.
        mBlock = block;return this
    }

    fun setTitle(title: String): PaymentView {
        this.title = title;return this
    }
    fun setData(price: String): PaymentView {
        this.data = price;return this
    }

    fun showDialog(){
        XPopup.Builder(context).asCustom(this).show()
    }
}

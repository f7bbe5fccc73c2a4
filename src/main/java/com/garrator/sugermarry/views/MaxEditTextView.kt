package com.garrator.sugermarry.views

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * An amount field: setModule limits it to a number of decimal places and to a maximum. Typed
 * digits past the decimal places are dropped, and an amount above the maximum is replaced by the
 * maximum (the withdrawal field cannot ask for more than the balance).
 */
class MaxEditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    private var decimalDigits = 2
    private var max = Double.MAX_VALUE
    private var onOverMax: (() -> Unit)? = null

    /** Set while the field corrects its own text, so the correction is not corrected again. */
    private var correcting = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                correct(s)
            }
        })
    }

    /**
     * Keeps at most [decimalDigits] decimal places and at most [max]; [onOverMax] runs each time
     * a larger amount is replaced by [max].
     */
    fun setModule(decimalDigits: Int, max: Double, onOverMax: () -> Unit) {
        this.decimalDigits = decimalDigits
        this.max = max
        this.onOverMax = onOverMax
        inputType = if (decimalDigits > 0) {
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        } else {
            InputType.TYPE_CLASS_NUMBER
        }
        // Text already there is brought within the new limits at once.
        text?.let { correct(it) }
    }

    private fun correct(s: Editable) {
        // s.replace below runs this watcher again; the flag stops that nested pass.
        if (correcting) {
            return
        }
        var value = s.toString()
        // ".5" reads as "0.5"
        if (value.startsWith(".")) {
            value = "0$value"
        }
        val dot = value.indexOf('.')
        if (dot >= 0 && value.length - dot - 1 > decimalDigits) {
            // E.g. two places: "12.345" becomes "12.34"; with none, "12.7" becomes "12" and the
            // dot goes too.
            value = value.substring(0, if (decimalDigits > 0) dot + 1 + decimalDigits else dot)
        }
        var over = false
        val amount = value.toDoubleOrNull()
        if (amount != null && amount > max) {
            // 100.0 shows as "100", 12.345 with two places as "12.34"
            value = BigDecimal.valueOf(max).setScale(decimalDigits, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString()
            over = true
        }
        if (value != s.toString()) {
            correcting = true
            s.replace(0, s.length, value)
            correcting = false
            // The cursor goes to the end of the corrected text.
            setSelection(s.length)
        }
        if (over) {
            // Runs after the text holds the maximum, so the callback sees the corrected value.
            onOverMax?.invoke()
        }
    }
}

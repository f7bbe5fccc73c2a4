/*
 * Extensions for View, TextView and EditText that switch visibility, resize a view, strike through
 * text, fade views, show the keyboard, listen for text changes and animate a view's height. Text
 * changes reach callers in one of two ways: a plain callback that fires after each edit, or an
 * RxJava Observable that debounces the edits and delivers them on the main thread. Most helpers
 * are inline, and the @JvmName wrappers expose a few of them to Java as static calls.
 */
package com.garrator.core.ext

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * Nothing happens when the view has no layout params. Assigning the params back goes through
 * setLayoutParams, which requests a new layout so the new size takes effect.
 */
fun View.resize(width: Int, height: Int) {
    layoutParams?.apply {
        this.width = width
        this.height = height
        layoutParams = this
    }
}

fun TextView.deleteLine() {
    // OR-ing the flag keeps any paint flags that are already set.
    this.paint.flags = this.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG //加中划线
    this.paint.isAntiAlias = true //抗锯齿
}

inline fun View.isVisible() = visibility == View.VISIBLE

inline fun View.isGone() = visibility == View.GONE

inline fun View.isInvisible() = visibility == View.INVISIBLE

/**
 * The check skips a setVisibility call when the view is already in the target state.
 */
inline fun View.visiable() {
    if (visibility != View.VISIBLE) visibility = View.VISIBLE
}

inline fun View.invisiable() {
    if (visibility != View.INVISIBLE) visibility = View.INVISIBLE
}

inline fun View.gone() {
    if (visibility != View.GONE) visibility = View.GONE
}

/**
 * 根据条件判断，显示不同的状态
 */
inline fun View.visiableIf(block: () -> Boolean) {
    // The block is called once, and a false result makes the view GONE, not INVISIBLE.
    visibility = if (block()) View.VISIBLE else View.GONE
}

inline fun TextView.setText(p1: String, p2: String, block: () -> Boolean) {
    text = if (block()) p1 else p2
}

/**
 * Both INVISIBLE and GONE become VISIBLE, so toggling twice from INVISIBLE ends at GONE.
 */
inline fun View.toggle() {
    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

/**
 * Returns the ViewPropertyAnimator for further chaining. It changes only alpha, so a GONE or
 * INVISIBLE view stays hidden.
 */
inline fun View.fadeIn(duration: Long = 400L) =
    animate().alpha(1f).setDuration(duration)

inline fun View.fadeOut(duration: Long = 400L) =
    animate().alpha(0f).setDuration(duration)

inline fun EditText.showKeyboard() {
    // Focus is requested first because showSoftInput works on the view that holds focus.
    requestFocus()
    val inputManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.showSoftInput(this, InputMethodManager.SHOW_FORCED)
}

inline fun EditText.isEmpty() = TextUtils.isEmpty(this.text.toString())

@JvmName("isEmptyIn")
fun isEmpty(editText: EditText) = editText.isEmpty()

@JvmName("addTextChangedListenerIn")
fun addTextChangedListener(editText: EditText, after: (String?) -> Unit) = editText.addTextChangedListener(after)

/**
 * EditText text改变
 */
inline fun EditText.addSimpleTextChangedListener(crossinline after: () -> Unit) {
    // Only afterTextChanged reaches the callback, and the watcher is never removed.
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = after()

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

/**
 * rxjava抖动输入效果
 */
inline fun EditText.textChangedObservable(time: Long = 300): Observable<Editable> =
    Observable.create(ObservableOnSubscribe<Editable> {
        // Each subscription adds its own watcher. Emissions stop once the emitter is disposed.
        val listener = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (!it.isDisposed) {
                    it.onNext(s)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        addTextChangedListener(listener)
        // Disposing the subscription removes the watcher. The debounce below emits only after time
        // ms pass with no further edit, so typing "abc" within 300 ms yields one emission. The
        // Editable is the live buffer, and observeOn brings it back to the main thread after the
        // debounce timer.
        it.setCancellable { removeTextChangedListener(listener) }
    })
        .compose { observable ->
            observable.debounce(time, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
        }


inline fun EditText.addTextChangedListener(crossinline after: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        // If s is null, toString() on the nullable value passes the text "null" to the callback.
        override fun afterTextChanged(s: Editable?) = after(s.toString())

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

inline fun View.animateHeight(
    toValue: Int,
    duration: Long = 250L,
    interpolator: Interpolator = LinearInterpolator()
) {
    // The animation starts from the current laid-out height, which is 0 before the first layout.
    if (toValue == this.height || this.layoutParams == null)
        return

    val animator = ValueAnimator.ofInt(this.height, toValue)

    animator.duration = duration
    animator.addUpdateListener {
        // Every frame assigns the params back so the view lays out again. With a linear
        // interpolator, going from 0 to 200 over 250 ms gives about 100 at 125 ms.
        this@animateHeight.layoutParams = this@animateHeight.layoutParams.apply {
            height = it.animatedValue as Int
        }
    }
    animator.interpolator = interpolator
    animator.start()
}

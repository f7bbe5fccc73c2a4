/*
 * Receives API results from an RxJava stream and routes them to callbacks tied to an Activity,
 * Fragment, presenter or plain context. onNext passes an ApiResponse with an accepted code to
 * onSuccess and turns any other code into an AppException for errorHandler. onError maps network,
 * parsing, HTTP and app failures to a toast or a handler. Every path is gated by isActive, and
 * onError and onComplete both end with onFinish, which closes the owner's loading dialog.
 * Subclasses implement onSuccess and may override the error hooks.
 */
package com.garrator.core.rx

import android.content.Context
import android.content.Intent
import android.net.ParseException
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.garrator.core.app.Spirit
import com.garrator.core.basic.BaseActivity
import com.garrator.core.basic.BaseFragment
import com.garrator.core.models.ApiResponse
import com.garrator.core.mvp.IPresenter
import com.garrator.core.net.AppException
import io.reactivex.observers.ResourceObserver
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException
import retrofit2.HttpException

abstract class BaseResourceObserver<T>(context: Any?) : ResourceObserver<T>() {
    /**
     * The owner is held only through a WeakReference, so this observer does not stop the owner
     * from being garbage collected.
     */
    private var mContextReference: WeakReference<Any>? = null

    init {
        context?.let { mContextReference = WeakReference(context) }
    }

    /**
     * Values that are not an ApiResponse, or that arrive while the owner is inactive, are dropped
     * without any callback.
     */
    override fun onNext(value: T) {
        if (isActive() && value is ApiResponse<*>) {
            // 200, 500 and 1100 (an open order to pay again) responses are delivered to onSuccess
            when (value.code) {
                200 -> onSuccess(value)
                500 -> onSuccess(value)
                1100 -> onSuccess(value)
                else -> {
                    errorHandler(AppException(value.code, value.message))
                    // Other codes end the request here, but the stream is not disposed, so
                    // onComplete may still call onFinish again.
                    onFinish()
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        // When the owner is inactive, the error is only printed. Throwables that are not
        // Exceptions, such as Errors, reach no handler, but onFinish still runs.
        if (isActive()) {
            when (e) {
                is ConnectException -> {
                    Toast.makeText(Spirit.getApplicationContext(), "网络异常,请稍后重试!", Toast.LENGTH_SHORT).show()
                }
                is SocketTimeoutException -> {
                    Toast.makeText(Spirit.getApplicationContext(), "网络异常,请稍后重试!", Toast.LENGTH_SHORT).show()
                }
                is JsonParseException, is ParseException, is JSONException, is JsonIOException ->
                    Toast.makeText(Spirit.getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show()
                is HttpException -> serverError(e)
                is UnknownHostException -> Toast.makeText(Spirit.getApplicationContext(), "请检测您的网络", Toast.LENGTH_SHORT).show()
                is AppException -> errorHandler(e)
                else -> if (e is Exception) otherErrorHandler(e)
            }
            onFinish()
        }
    }

    /**
     * The 510 branch reports an auth failure through customAuthErrorHandler and leaves an empty
     * message, so the toast shows only the code suffix. Unlisted codes use the response's reason
     * phrase; for example, a 401 with reason Unauthorized produces "Unauthorized;Error code:401".
     */
    private fun serverError(e: HttpException) {
        val errorMessage = when (e.code()) {
            307 -> "请求被重定向到其他页面"
            500 -> "服务器内部发生错误"
            510 -> {
                customAuthErrorHandler(e.code(), e.message())
                ""
            }
            403 -> "请求被服务器拒绝"
            404 -> "请求地址不存在"
            else -> e.response()?.message() ?: throw NullPointerException()
        }
        Toast.makeText(Spirit.getApplicationContext(), errorMessage + ";Error code:" + e.response()?.code(), Toast.LENGTH_SHORT).show()
    }


    override fun onComplete() {
        if (isActive()) {
            onFinish()
        }
    }

    /**
     * Does nothing if the owner has been collected or is of another type. An override that skips
     * super leaves the loading dialog open.
     */
    open fun onFinish() {
        mContextReference?.let {
            it.get()?.let {
                when (it) {
                    is BaseActivity ->
                        it.closeLoadingDialog()
                    is BaseFragment ->
                        it.closeLoadingDialog()
                    is IPresenter<*> ->
                        it.getView()?.closeLoadingDialog()
                    else -> {}
                }
            }
        }
    }

    /**
     * Returns true when no context was given or the referenced object has been collected. Returns
     * false for a live object of an unrecognised type. The cases are checked in order, and the
     * first match decides.
     */
    private fun isActive(): Boolean {
        mContextReference?.let {
            it.get()?.let {
                when (it) {
                    is BaseActivity ->
                        return !it.isFinishing
                    is BaseFragment ->
                        return it.isAdded && !it.isDetached
                    is IPresenter<*> ->
                        return it.isActive()
                    is Context ->
                        return true
                }
                return false
            }
        }
        return true
    }

    abstract fun onSuccess(t: T)

    open fun otherErrorHandler(e: Throwable) {
        Toast.makeText(Spirit.getApplicationContext(), e.message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Code 510 is treated as an authentication failure, whether it comes from a response body or a
     * thrown AppException. Every other code goes to customErrorHandler.
     */
    open fun errorHandler(exception: AppException) {
        if (exception.code == 510) {
            customAuthErrorHandler(exception.code, exception.message)
        } else {
            customErrorHandler(exception.code, exception.message)
        }
    }

    open fun customErrorHandler(errorCode: Int, message: String?) {
        Toast.makeText(Spirit.getApplicationContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The code and message are not used here; only receivers registered in-process for this action
     * react.
     */
    open fun customAuthErrorHandler(errorCode: Int, message: String?) {
        // Broadcast a logout request to the app
        val intent = Intent("action_logout")
        LocalBroadcastManager.getInstance(Spirit.getApplicationContext()).sendBroadcast(intent)
    }
}

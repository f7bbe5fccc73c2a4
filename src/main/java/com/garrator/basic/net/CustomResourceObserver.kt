/*
 * Provides a base RxJava observer that routes API responses and failures to subclasses, skipping
 * callbacks once its owner is gone. The constructor weakly references an owner, which may be an
 * activity, fragment, presenter or context. isActive checks that owner before any callback runs.
 * onNext sends ApiResponse values with a code from a fixed set to onSuccess, and every other code
 * goes through errorHandler. onError splits Retrofit HttpException from other throwables.
 * onComplete and the failure paths end in onFinish, which closes the owner's loading dialog.
 */
package com.garrator.basic.net

import android.content.Context
import android.content.Intent
import android.net.ParseException
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.garrator.basic.model.ErrorBody
import com.garrator.core.app.Spirit
import com.garrator.core.basic.BaseActivity
import com.garrator.core.basic.BaseFragment
import com.garrator.core.models.ApiResponse
import com.garrator.core.mvp.IPresenter
import com.garrator.core.net.AppException
import com.garrator.core.utils.JsonParser
import io.reactivex.observers.DisposableObserver
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody
import org.json.JSONException
import retrofit2.HttpException

abstract class CustomResourceObserver<T>(ctx: Any?) : DisposableObserver<T>() {

    /**
     * The reference is weak, so it does not keep the owner from being collected. It stays null
     * when ctx is null, and isActive then returns true.
     */
    private var mContextReference: WeakReference<Any>? = null
    private val ctx: Any?
    abstract fun onSuccess(data: T)
    abstract fun onFailure(errorCode: Int, msg: String)


    init {
        this.ctx = ctx
        if (ctx != null) {
            mContextReference = WeakReference(ctx)
        }
    }

    /**
     * Closes the loading dialog only while the owner is still active.
     */
    override fun onComplete() {
        if (isActive()) {
            onFinish()
        }
    }

    override fun onNext(value: T) {
        if (!isActive()) {
            return
        }
        // Values that are not ApiResponse reach neither callback. Every listed code goes to
        // onSuccess, so subclasses must read value.code themselves to tell them apart. Example:
        // code 500 reaches onSuccess, while 510 falls to else and reaches customAuthErrorHandler.
        if (value is ApiResponse<*>) {
            when (value.code) {
                200 -> {
                    onSuccess(value)
                }
                530 -> {
                    onSuccess(value)
                }
                531 -> {
                    onSuccess(value)
                }
                603 -> {
                    onSuccess(value)
                }
                604 -> {
                    onSuccess(value)
                }
                602 -> {
                    onSuccess(value)
                }
                507 -> {
                    onSuccess(value)
                }
                508 -> {
                    onSuccess(value)
                }
                509 -> {
                    onSuccess(value)
                }
                512 -> {
                    onSuccess(value)
                }
                513 -> {
                    onSuccess(value)
                }
                511 -> {
                    onSuccess(value)
                }
                1002 -> {
                    onSuccess(value)
                }
                1001 -> {
                    onSuccess(value)
                }
                1300 -> {
                    onSuccess(value)
                }
                1200 -> {
                    onSuccess(value)
                }
                1250 -> {
                    onSuccess(value)
                }
                1011 -> {
                    onSuccess(value)
                }
                505 -> {
                    onSuccess(value)
                }
                500 -> {
                    onSuccess(value)
                }
                610 -> {
                    onSuccess(value)
                }
                611 -> {
                    onSuccess(value)
                }
                1100 -> {
                    onSuccess(value)
                }
                else -> {
                    // A rejected code is wrapped with its message, and onFinish closes the dialog
                    // immediately afterwards.
                    errorHandler(AppException(value.code, value.message))
                    onFinish()
                }
            }
        }
    }

    /**
     * Code 510 goes to the auth handler and any other code goes to customErrorHandler. The method
     * is open, so subclasses can reroute.
     */
    open fun errorHandler(exception: AppException) {
        if (exception.code == 510) {
            customAuthErrorHandler(exception.code, exception.message)
        } else {
            customErrorHandler(exception.code, exception.message)
        }
    }

    /**
     * Shows the message as a short toast on the application context. For rejected ApiResponse
     * codes, this toast is the only outcome, and onFailure is not called.
     */
    open fun customErrorHandler(errorCode: Int, message: String?) {
        Toast.makeText(Spirit.applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun onError(e: Throwable) {
        // The stack trace prints before the activity check, so it is printed even for an inactive
        // owner.
        e.printStackTrace()
        if (!isActive()) {
            return
        }

        // A throwable that is not an Exception skips both handlers but still reaches onFinish.
        if (e is Exception) {
            if (e is HttpException) {
                serverError(e)
            } else {
                otherErrorHandler(e)
            }
        }
        onFinish()
    }

    /**
     * Codes 510, 307, 400, 404 and 403 end in a logout broadcast or a toast. Only the else branch
     * calls onFailure.
     */
    private fun serverError(e: HttpException) {
        when (e.code()) {
            510 -> {
                customAuthErrorHandler(e.code(), e.message())
            }
            307 -> {
                Toast.makeText(Spirit.applicationContext, "请求被重定向到其他页面；错误代码：code:${e.response()?.code()}", Toast.LENGTH_SHORT).show()
            }
            400 -> {
                Toast.makeText(Spirit.applicationContext, "${e.message()}；错误代码：code:${e.response()?.code()}", Toast.LENGTH_SHORT).show()
            }
            404 -> {
                Toast.makeText(Spirit.applicationContext, "请求地址不存在；错误代码：code:${e.response()?.code()}", Toast.LENGTH_SHORT).show()
            }
            403 -> {
                Toast.makeText(Spirit.applicationContext, "请求被服务器拒绝；错误代码：code:${e.response()?.code()}", Toast.LENGTH_SHORT).show()
            }
            else -> {
                // Prefer the server's own error code and message from the error body
                try {
                    // A missing response or body, or a null code or message, throws inside the
                    // try. The catch then falls back to the HTTP values. Example: a 502 whose body
                    // parses to code 1 and message "x" gives onFailure(1, "x"), while an
                    // unparseable body gives onFailure(502, e.message()).
                    var error: ResponseBody? = null
                    if (e.response() != null) {
                        error = e.response()!!.errorBody()
                    }
                    val eStr = error!!.string()
                    val errorBody = JsonParser.deserializeByJson(eStr, ErrorBody::class.java)
                    onFailure(errorBody!!.code!!, errorBody.message!!)
                } catch (ex: Exception) {
                    onFailure(e.code(), e.message())
                }
            }
        }
    }

    /**
     * Does nothing when no owner was given or the owner has been collected. The presenter path
     * needs a non-null view.
     */
    open fun onFinish() {
        if (mContextReference != null) {
            val owner = mContextReference!!.get()
            if (owner != null) {
                when (owner) {
                    is BaseActivity -> owner.closeLoadingDialog()
                    is BaseFragment -> owner.closeLoadingDialog()
                    is IPresenter<*> -> owner.getView()?.closeLoadingDialog()
                }
            }
        }
    }

    /**
     * The result is true when there is no reference or the owner has been collected. A
     * BaseActivity is active until it is finishing, and a BaseFragment while it is added and not
     * detached. A presenter answers for itself, a plain Context gives true, and any other live
     * type gives false.
     */
    private fun isActive(): Boolean {
        val result = true
        if (mContextReference == null) {
            return result
        }
        val owner = mContextReference!!.get()
        if (owner != null) {
            when (owner) {
                is BaseActivity -> return !owner.isFinishing
                is BaseFragment -> return owner.isAdded && !owner.isDetached
                is IPresenter<*> -> return owner.isActive()
                is Context -> return result
            }
            return false
        }
        return result
    }

    /**
     * Connection failures and timeouts share one retry message, and the four parse exception types
     * share another. UnknownHostException gets its own message, and anything else shows its raw
     * message. onFailure is never called from here.
     */
    open fun otherErrorHandler(e: Throwable) {
        if (e is ConnectException) {
            Toast.makeText(Spirit.applicationContext, "网络异常,请稍后重试!", Toast.LENGTH_SHORT).show()
        } else if (e is SocketTimeoutException) {
            Toast.makeText(Spirit.applicationContext, "网络异常,请稍后重试!", Toast.LENGTH_SHORT).show()
        } else if (e is JsonParseException || e is ParseException || e is JSONException || e is JsonIOException) {
            Toast.makeText(Spirit.applicationContext, "数据解析失败", Toast.LENGTH_SHORT).show()
        } else if (e is UnknownHostException) {
            Toast.makeText(Spirit.applicationContext, "请检测您的网络", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(Spirit.applicationContext, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the "action_logout" local broadcast, which reaches only receivers in this process.
     * errorCode and message are ignored by default.
     */
    open fun customAuthErrorHandler(errorCode: Int, message: String?) {
        val intent = Intent("action_logout")
        val localBroadcastManager = LocalBroadcastManager.getInstance(Spirit.applicationContext)
        localBroadcastManager.sendBroadcast(intent)
    }
}

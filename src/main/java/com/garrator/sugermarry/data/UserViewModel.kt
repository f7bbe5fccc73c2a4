/*
 * Keeps the signed-in user's session data and device-level flags in SharedPreferences, with a
 * view-model layer that loads user details from the server. The companion object holds a lazily
 * filled in-memory copy of the user, token, chat info, VIP level and comment switch. Objects and
 * those two ints are stored as Base64-encoded JSON, while flags and search filters are stored as
 * plain booleans and strings. Each instance's fetchUser and fetchUser2 call DataManager, publish
 * the outcome through a LiveData, and write the returned user back through saveUserInfo. Two
 * preference files are used: "_user_info" for per-user data, which clear() wipes, and "_app_info"
 * for per-install flags, which only clearAppInfo() wipes.
 */
package com.garrator.sugermarry.data

import android.content.Context
import android.content.Intent
import android.util.Base64

import androidx.lifecycle.MediatorLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.garrator.core.app.Spirit
import com.garrator.core.models.ApiResponse
import com.garrator.core.utils.JsonParser
import com.garrator.sugermarry.App
import com.garrator.sugermarry.data.model.HuanXinIM
import com.garrator.sugermarry.data.model.Login
import com.garrator.sugermarry.data.model.TokenEntity
import com.garrator.sugermarry.data.model.UserDetailData
import com.garrator.sugermarry.data.model.UserXXXX
import com.garrator.core.net.AppException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import kotlin.text.Charsets

class UserViewModel : BaseViewModel() {

    companion object {

        /**
         * A null cache means "not read yet"; getUser fills it from storage on first access, and
         * saveUserInfo sets it directly.
         */
        @Volatile
        private var mUser: UserXXXX? = null

        @Volatile
        private var mToken: Login? = null

        /**
         * Zero serves as "not loaded", so while the level is 0 each getVipInfo call reads
         * preferences again, including when 0 is the stored level.
         */
        @Volatile
        private var mVip = 0

        @Volatile
        private var mChat: HuanXinIM? = null

        /**
         * Uses the same zero-means-unloaded rule as mVip, so getCommentSwitch keeps rereading
         * storage while the value is 0.
         */
        @Volatile
        private var mCommentSwitch = 0

        /**
         * Removes everything in "_user_info" and resets all cached user values in memory.
         */
        fun clear() {
            // The search filters and the notification and red-point flags in "_user_info" are
            // wiped along with the session, but "_app_info" keys such as "_first_entry" and
            // "_open_notification" survive.
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
            // The caches must be reset too, because the getters only go back to storage when a
            // field is null or 0; otherwise they would keep returning the old user after the file
            // is emptied.
            mUser = null
            mToken = null
            mVip = 0
            mChat = null
            mCommentSwitch = 0
        }

        /**
         * Resets the per-install flags, so isFirstEntry and isShowAddressBookPermission return
         * true once more. The "_user_info" entries are kept, so the next getUser or getToken
         * reloads the user and token from storage.
         */
        fun clearAppInfo() {
            App.app.getSharedPreferences("_app_info", Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .apply()
            mUser = null
            mToken = null
        }

        // Cached values are persisted as Base64-encoded JSON
        fun saveUserInfo(user: UserXXXX?) {
            // A null user is ignored: neither storage nor the cache changes, so this method cannot
            // be used to clear the user.
            user?.let {
                App.app
                    .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .edit()
                    .putString("_user", String(Base64.encode(JsonParser.serializeToJson(it).toByteArray(Charsets.UTF_8), Base64.DEFAULT),Charsets.UTF_8))
                    .apply()
                // The cache is updated right after apply(), which writes to disk in the
                // background, so reads in this process see the new user at once.
                mUser = it
            }
        }

        fun getUser(): UserXXXX? {
            if (mUser==null){
                // Reverses saveUserInfo step by step: Base64 decoding with the same DEFAULT flags,
                // then UTF-8 bytes to JSON text, then JSON to object.
                val json = String(Base64.decode(App.app
                    .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getString("_user", ""),Base64.DEFAULT),Charsets.UTF_8)
                // If parsing gives null, the cache stays null and the next call tries storage
                // again.
                mUser = JsonParser.deserializeByJson<UserXXXX>(json, UserXXXX::class.java)
            }
            return mUser
        }

        /**
         * Follows the same store-then-cache pattern as saveUserInfo under the "_chat" key, and
         * null input is ignored.
         */
        fun saveChatInfo(info: HuanXinIM?) {
            info?.let {
                App.app
                        .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                        .edit()
                        .putString("_chat", String(Base64.encode(JsonParser.serializeToJson(it).toByteArray(Charsets.UTF_8), Base64.DEFAULT),Charsets.UTF_8))
                        .apply()
                mChat = it
            }
        }

        /**
         * Loads lazily like getUser, but from the "_chat" key.
         */
        fun getChatInfo(): HuanXinIM? {
            if (mChat==null){
                val json = String(Base64.decode(App.app
                        .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                        .getString("_chat", ""),Base64.DEFAULT),Charsets.UTF_8)
                mChat = JsonParser.deserializeByJson<HuanXinIM>(json, HuanXinIM::class.java)
            }
            return mChat
        }

        /**
         * Only delegates to saveUserInfo, so when fetchUser calls both, the same user is encoded
         * and written twice.
         */
        fun refreshUser(user: UserXXXX?) {
            saveUserInfo(user)
        }

        /**
         * Stores the complete Login object under "_token"; this is the entry that isLogin depends
         * on.
         */
        fun saveTokenInfo(token: Login?) {
            token?.let {
                App.app
                    .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .edit()
                    .putString("_token", String(Base64.encode(JsonParser.serializeToJson(it).toByteArray(Charsets.UTF_8), Base64.DEFAULT),Charsets.UTF_8))
                    .apply()
                mToken = it
            }
        }

        /**
         * Overwrites only the token string of the Login already held, so its other fields are
         * kept. It then persists that whole Login rather than the TokenEntity.
         */
        fun saveTokenInfo(tokenEntity: TokenEntity?) {
            val token = getToken()
            // The !! throws NullPointerException for a null tokenEntity before anything is
            // written, so the ?.let below always runs when this line succeeds.
            token?.token = tokenEntity!!.access_token
            tokenEntity?.let {
                App.app
                        .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                        .edit()
                        .putString("_token", String(Base64.encode(JsonParser.serializeToJson(token).toByteArray(Charsets.UTF_8), Base64.DEFAULT),Charsets.UTF_8))
                        .apply()
                mToken = token
            }
        }

        /**
         * Lazily reads "_token"; fetchUser and fetchUser2 read it through this method.
         */
        fun getToken(): Login? {
            if (mToken==null){
                val json = String(Base64.decode(App.app
                    .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getString("_token", ""),Base64.DEFAULT),Charsets.UTF_8)
                mToken = JsonParser.deserializeByJson<Login>(json, Login::class.java)
            }
            return mToken
        }

        /**
         * The int is JSON-encoded and Base64-encoded like the objects, not stored with putInt, so
         * getVipInfo has to parse it back.
         */
        fun saveVipInfo(vip: Int) {
                App.app
                    .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .edit()
                    .putString("_vip", String(Base64.encode(JsonParser.serializeToJson(vip).toByteArray(Charsets.UTF_8), Base64.DEFAULT),Charsets.UTF_8))
                    .apply()
                mVip = vip
        }

        fun getVipInfo(): Int {
            if (mVip==0){
                val json = String(Base64.decode(App.app
                    .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getString("_vip", ""),Base64.DEFAULT),Charsets.UTF_8)
                // If the stored text does not parse to an Int, mVip stays 0 and the method returns
                // 0.
                JsonParser.deserializeByJson<Int>(json, Int::class.java)?.let {
                    mVip = it
                }
            }
            return mVip
        }

        /**
         * Stored under "_comment_switch" the same way as the VIP level, and the cache is updated
         * straight away.
         */
        fun saveCommentSwitch(commentSwitch: Int) {
            App.app
                    .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .edit()
                    .putString("_comment_switch", String(Base64.encode(JsonParser.serializeToJson(commentSwitch).toByteArray(Charsets.UTF_8), Base64.DEFAULT),Charsets.UTF_8))
                    .apply()
            mCommentSwitch = commentSwitch
        }

        fun getCommentSwitch(): Int {
            if (mCommentSwitch==0){
                val json = String(Base64.decode(App.app
                        .getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                        .getString("_comment_switch", ""),Base64.DEFAULT),Charsets.UTF_8)
                // A parse result of null leaves the cache at 0, which is also what the method
                // returns.
                JsonParser.deserializeByJson<Int>(json, Int::class.java)?.let {
                    mCommentSwitch = it
                }
            }
            return mCommentSwitch
        }

        /**
         * "Logged in" means a Login object could be obtained from memory or from "_token"; the
         * token string inside it is not checked.
         */
        @Synchronized
        fun isLogin() = null != getToken()

        val token: Login?
            @JvmName("tokenProp") get() = getToken()

        val user: UserXXXX?
            @JvmName("userProp") get() = getUser()

        val vipInfo: Int
            @JvmName("vipInfoProp") get() = getVipInfo()

        val commentSwitch: Int
            @JvmName("commentSwitchProp") get() = getCommentSwitch()

        /**
         * Reads and writes the "_show_system_notification" flag directly, with no cache, so the
         * value always comes from preferences.
         */
        var isShowSystemNotification: Boolean
            @JvmName("isShowSystemNotificationProp") get() = isShowSystemNotification()
            @JvmName("setShowSystemNotificationProp") set(value) = setShowSystemNotification(value)

        /**
         * This is a one-shot check: the first call finds no key, gets the default true and stores
         * false, so it returns true; every later call returns false until clearAppInfo runs.
         */
        @Synchronized
        fun isFirstEntry(): Boolean {
            val state = App.app.getSharedPreferences("_app_info", Context.MODE_PRIVATE)
                .getBoolean("_first_entry", true)
            if (state) {
                App.app.getSharedPreferences("_app_info", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("_first_entry", false)
                    .apply()
            }
            return state
        }

        /**
         * The same one-shot pattern as isFirstEntry, applied to the address-book permission prompt
         * under its own key.
         */
        @Synchronized
        fun isShowAddressBookPermission(): Boolean {
            val state = App.app.getSharedPreferences("_app_info", Context.MODE_PRIVATE)
                .getBoolean("_show_address_book_permission", true)
            if (state) {
                App.app.getSharedPreferences("_app_info", Context.MODE_PRIVATE).edit()
                    .putBoolean("_show_address_book_permission", false).apply()
            }
            return state
        }

        /**
         * This flag lives in "_app_info", so it survives clear() and defaults to true when it has
         * never been set.
         */
        @Synchronized
        fun isOpenNotification(): Boolean {
            return App.app.getSharedPreferences("_app_info", Context.MODE_PRIVATE)
                .getBoolean("_open_notification", true)
        }

        fun setOpenNotification(isOpen: Boolean) {
            App.app.getSharedPreferences("_app_info", Context.MODE_PRIVATE).edit()
                .putBoolean("_open_notification", isOpen).apply()
        }

        /**
         * This flag lives in "_user_info", so clear() resets it and it reads as true again
         * afterwards.
         */
        @Synchronized
        fun isShowSystemNotification(): Boolean {
            return App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                .getBoolean("_show_system_notification", true)
        }

        fun setShowSystemNotification(isShow: Boolean) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit()
                .putBoolean("_show_system_notification", isShow).apply()
        }

        /**
         * Defaults to false, and like the other flags in "_user_info" it goes back to that default
         * after clear().
         */
        @Synchronized
        fun isShowSystemNotificationRedPoint(): Boolean {
            return App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getBoolean("_show_system_notification_red_point", false)
        }

        fun setShowSystemNotificationRedPoint(isShow: Boolean) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit()
                    .putBoolean("_show_system_notification_red_point", isShow).apply()
        }

        /**
         * Defaults to false when unset; setFriendMatch writes the same key.
         */
        @Synchronized
        fun isShowFriendMatch(): Boolean {
            return App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getBoolean("_show_friend_match", false)
        }

        fun setFriendMatch(isShow: Boolean) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit()
                    .putBoolean("_show_friend_match", isShow).apply()
        }

        /**
         * Defaults to false when unset; setNewComerPackage writes the same key.
         */
        @Synchronized
        fun isShowNewComerPackage(): Boolean {
            return App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getBoolean("_show_new_comer_package", false)
        }

        fun setNewComerPackage(isShow: Boolean) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit()
                    .putBoolean("_show_new_comer_package", isShow).apply()
        }

        /**
         * The search filters are plain strings with no Base64 or JSON encoding, and they default
         * to "" when unset. Callers parse their format.
         */
        @Synchronized
        fun getAgeRange(): String? {
            return App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getString("_search_age_range", "")
        }

        fun setAgeRange(value: String) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit()
                    .putString("_search_age_range", value).apply()
        }

        /**
         * Follows the same rules as getAgeRange under "_search_height_range".
         */
        @Synchronized
        fun getHeightRange(): String? {
            return App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getString("_search_height_range", "")
        }

        fun setHeightRange(value: String) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit()
                    .putString("_search_height_range", value).apply()
        }

        /**
         * Follows the same rules as getAgeRange under "_search_monthly_income_range".
         */
        @Synchronized
        fun getMonthlyIncomeRange(): String? {
            return App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getString("_search_monthly_income_range", "")
        }

        fun setMonthlyIncomeRange(value: String) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit()
                    .putString("_search_monthly_income_range", value).apply()
        }

        /**
         * Follows the same rules as getAgeRange under "_search_living_area".
         */
        @Synchronized
        fun getLivingArea(): String? {
            return App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getString("_search_living_area", "")
        }

        fun setLivingArea(value: String) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit()
                    .putString("_search_living_area", value).apply()
        }

        /**
         * Follows the same rules as getAgeRange under "_search_nationality".
         */
        @Synchronized
        fun getNationality(): String? {
            return App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getString("_search_nationality", "")
        }

        fun setNationality(value: String) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit()
                    .putString("_search_nationality", value).apply()
        }

        /**
         * Follows the same rules as getAgeRange under "_search_faith".
         */
        @Synchronized
        fun getFaith(): String? {
            return App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                    .getString("_search_faith", "")
        }

        fun setFaith(value: String) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit()
                    .putString("_search_faith", value).apply()
        }
    }

    /**
     * These are per-instance holders, unlike the companion caches. The profile and details are set
     * on success by both fetch methods, and each status holder belongs to one fetch method.
     */
    private val mUserInfo = MediatorLiveData<UserXXXX>()
    private val mUserInfoDetails = MediatorLiveData<UserDetailData>()
    /**
     * Returned by fetchUser2 and carries only the nested user.
     */
    private val mUserInfoWithStatus = MediatorLiveData<ApiResponse<UserXXXX>>()
    /**
     * Returned by fetchUser and carries the full detail data.
     */
    private val mUserInfoWithStatus2 = MediatorLiveData<ApiResponse<UserDetailData>>()

    fun setUserProfile(user: UserXXXX) {
        this.mUserInfo.value = user
    }

    val userProfile: MediatorLiveData<UserXXXX>
        get() = this.mUserInfo

    val userProfileValue: UserXXXX?
        get() = this.mUserInfo.value

    fun setUserInfoDetails(userDetails: UserDetailData) {
        this.mUserInfoDetails.value = userDetails
    }

    val userInfoDetails: MediatorLiveData<UserDetailData>
        get() = this.mUserInfoDetails

    val userInfoDetailsValue: UserDetailData?
        get() = this.mUserInfoDetails.value

    /**
     * The token must already be stored: if getToken() or its token is null, the !! throws before
     * any request is made. Each call adds a new subscription, but all of them post into the same
     * LiveData.
     */
    fun fetchUser(): MediatorLiveData<ApiResponse<UserDetailData>> {
        addDisposable(
            DataManager.ins.getUserDetails(getToken()!!.token!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ApiResponse<UserDetailData>> {
                    override fun accept(it: ApiResponse<UserDetailData>) {
                        // On success with null data nothing is posted or saved.
                        if (it.isSuccessful) {
                            it.data?.run {
                                // LiveData.setValue notifies active observers synchronously, so
                                // they get this response before state and pic are copied onto the
                                // nested user below.
                                mUserInfoWithStatus2.value = ApiResponse(
                                    this,
                                    it.message,
                                    it.code
                                )
                                // Copies the top-level state and pic onto the nested user object
                                // before it is cached and persisted.
                                this.user?.run {
                                    state = it.data!!.state
                                    pic = it.data!!.pic
                                }
                                // The !! requires the detail data to contain a user.
                                setUserProfile(this.user!!)
                                Companion.saveUserInfo(this.user)
                                Companion.refreshUser(this.user)
                                setUserInfoDetails(this)
                            }
                        } else {
                            // Code 510 triggers an app-wide logout broadcast. The failure status is
                            // posted so observers of the returned LiveData learn of it.
                            mUserInfoWithStatus2.value = ApiResponse(message = it.message, code = it.code)
                            if (510 == it.code) {
                                LocalBroadcastManager.getInstance(Spirit.applicationContext)
                                    .sendBroadcast(Intent("action_logout"))
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    // An AppException keeps its own code, and any other error is reported with
                    // code -1.
                    override fun accept(e: Throwable) {
                        if (e is AppException) {
                            mUserInfoWithStatus2.value = ApiResponse(
                                message = e.message,
                                code = e.code
                            )
                        } else {
                            e.printStackTrace()
                            mUserInfoWithStatus2.value =
                                ApiResponse(
                                    message = e.message,
                                    code = -1
                                )
                        }
                        // Resetting to null means active observers see the error and then null,
                        // while an observer that becomes active later only gets null, because
                        // LiveData delivers only its latest value.
                        mUserInfoWithStatus2.value = null
                    }
                })
        )
        // Returns the LiveData right away; results arrive later on the main thread because of
        // observeOn.
        return this.mUserInfoWithStatus2
    }

    /**
     * Works like fetchUser, but posts only the nested user, and it does so after state and pic
     * have been copied onto it.
     */
    fun fetchUser2(): MediatorLiveData<ApiResponse<UserXXXX>> {
        addDisposable(
                DataManager.ins.getUserDetails(getToken()!!.token!!)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<ApiResponse<UserDetailData>> {
                            override fun accept(it: ApiResponse<UserDetailData>) {
                                if (it.isSuccessful) {
                                    it.data?.run {
                                        this.user?.run {
                                            state = it.data!!.state
                                            pic = it.data!!.pic
                                        }
                                        mUserInfoWithStatus.value = ApiResponse(
                                                this.user,
                                                it.message,
                                                it.code
                                        )
                                        setUserProfile(this.user!!)
                                        Companion.saveUserInfo(this.user)
                                        Companion.refreshUser(this.user)
                                        setUserInfoDetails(this)
                                    }
                                } else {
                                    // The status is posted before the 510 check, so observers see
                                    // the failure even when a logout broadcast follows.
                                    mUserInfoWithStatus.value = ApiResponse(message = it.message, code = it.code)
                                    if (510 == it.code) {
                                        LocalBroadcastManager.getInstance(Spirit.applicationContext)
                                                .sendBroadcast(Intent("action_logout"))
                                    }
                                }
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                if (e is AppException) {
                                    mUserInfoWithStatus.value = ApiResponse(
                                            message = e.message,
                                            code = e.code
                                    )
                                } else {
                                    e.printStackTrace()
                                    mUserInfoWithStatus.value =
                                            ApiResponse(
                                                    message = e.message,
                                                    code = -1
                                            )
                                }
                                // As in fetchUser, the error is followed by null, and a late
                                // observer only gets null.
                                mUserInfoWithStatus.value = null
                            }
                        })
        )
        return this.mUserInfoWithStatus
    }

}

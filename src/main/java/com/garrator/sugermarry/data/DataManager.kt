/*
 * Exposes every remote call the app makes through one process-wide DataManager that implements
 * ApiService by handing each call to an ApiService instance built by HttpManager. The single
 * instance is created lazily inside a holder object the first time `ins` or `getIns()` is read,
 * and that instance is then reused for every later call. Each override passes its arguments
 * unchanged and in the same order to the remote source and returns that source's Observable as is,
 * adding no caching, threading, retries or error mapping. The one extra method, a token-less
 * `changePhone`, reads the stored token from UserViewModel before forwarding.
 */
package com.garrator.sugermarry.data

import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.data.model.ArticleCommentList
import com.garrator.sugermarry.data.model.ArticleList
import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.BannerEntity
import com.garrator.sugermarry.data.model.CheckInNotificationList
import com.garrator.sugermarry.data.model.DiamondDetailsList
import com.garrator.sugermarry.data.model.DiamondList
import com.garrator.sugermarry.data.model.DynamicBlockList
import com.garrator.sugermarry.data.model.DynamicList
import com.garrator.sugermarry.data.model.FeedbackRecordList
import com.garrator.sugermarry.data.model.GiftList
import com.garrator.sugermarry.data.model.HomeApplyRecommend
import com.garrator.sugermarry.data.model.LikeCommentList
import com.garrator.sugermarry.data.model.MatchFriendList
import com.garrator.sugermarry.data.model.MessageObjectList
import com.garrator.sugermarry.data.model.MessagePageSystemNotification
import com.garrator.sugermarry.data.model.MlCourseProduct
import com.garrator.sugermarry.data.model.MoreDynamicMsg
import com.garrator.sugermarry.data.model.MoreRecommendList
import com.garrator.sugermarry.data.model.MyDynamicDetail
import com.garrator.sugermarry.data.model.MyDynamicList
import com.garrator.sugermarry.data.model.MyGiftList
import com.garrator.sugermarry.data.model.MyOrderList
import com.garrator.sugermarry.data.model.OtherDynamicDetail
import com.garrator.sugermarry.data.model.PayResult
import com.garrator.sugermarry.data.model.PersonalCentreData
import com.garrator.sugermarry.data.model.PhotoPersonal
import com.garrator.sugermarry.data.model.ResponseBlockUserList
import com.garrator.sugermarry.data.model.ResponseCreateUser
import com.garrator.sugermarry.data.model.ResponseDynamicCommentList
import com.garrator.sugermarry.data.model.ResponseHomeData
import com.garrator.sugermarry.data.model.ResponseHomeData2
import com.garrator.sugermarry.data.model.ResponseILike
import com.garrator.sugermarry.data.model.ResponseTeacherDetail
import com.garrator.sugermarry.data.model.ResponseTeacherList
import com.garrator.sugermarry.data.model.ResponseUserHomeData
import com.garrator.sugermarry.data.model.ResponseVIPList
import com.garrator.sugermarry.data.model.ResponseVIPPackageList
import com.garrator.sugermarry.data.model.ResponseVIPRightsList
import com.garrator.sugermarry.data.model.SeenMeList
import com.garrator.sugermarry.data.model.ShowMarry
import com.garrator.sugermarry.data.model.SignGiftList
import com.garrator.sugermarry.data.model.SystemGiftList
import com.garrator.sugermarry.data.model.SystemNotificationList
import com.garrator.sugermarry.data.model.TimeShow
import com.garrator.sugermarry.data.model.User
import com.garrator.sugermarry.data.model.UserDetailData
import com.garrator.sugermarry.data.model.VersionUpdate
import com.garrator.sugermarry.data.model.WithdrawBalanceAndCount
import com.garrator.sugermarry.data.model.WithdrawDetailsList
import com.garrator.sugermarry.data.net.HttpManager

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

/**
 * The private constructor means the only instance is the one built in SingletonHolder, and
 * `remoteDataSource` is its only state; every override reads it and nothing here ever reassigns
 * it, so all callers share one remote source.
 */
class DataManager private constructor(private val remoteDataSource: ApiService) : ApiService {

    /**
     * A Kotlin object is initialised on first access to its members, under JVM
     * class-initialisation locking, so the DataManager below is built at most once and only when
     * first requested, even if several threads ask at the same time.
     */
    private object SingletonHolder {
        /**
         * The remote source is whatever HttpManager.ins.create returns for the ApiService
         * interface, so HttpManager must be usable by the time the singleton is first read.
         */
        val dataManager: DataManager = DataManager(HttpManager.ins.create(ApiService::class.java))
    }

    /**
     * The companion gives Kotlin callers the `ins` property and Java-style callers the `getIns()`
     * function, and both resolve to the same holder instance.
     */
    companion object {

        val ins: DataManager
            /**
             * Without the renamed getter, the property's JVM getter would also be named getIns()
             * with no parameters and would clash with the function below, so the code would not
             * compile.
             */
            @JvmName("insProp") get() = SingletonHolder.dataManager

        /**
         * Returns exactly the instance that `ins` returns, so mixing the two entry points never
         * creates a second DataManager.
         */
        fun getIns(): DataManager = ins
    }

    /**
     * Only the token is sent, and the String payload in the ApiResponse is handed back untouched.
     */
    override fun getPhotoTips(token: String): Observable<ApiResponse<String>> {
        return remoteDataSource.getPhotoTips(token)
    }

    /**
     * All three parameters are Strings, so swapping receiveMobile and sendMobile at a call site
     * would still compile; unlike most calls here, the result is a bare String and not an
     * ApiResponse wrapper.
     */
    override fun messageReceive(receiveMobile: String, sendMobile: String, sendMsg: String): Observable<String> {
        return remoteDataSource.messageReceive(receiveMobile, sendMobile, sendMsg)
    }

    /**
     * Differs from getGiftDetails only by the extra `type` Int, which is forwarded as the third
     * argument.
     */
    override fun getGiftDetails2(token: String, userId: Int, type: Int): Observable<ApiResponse<ArrayList<GiftList>>> {
        return remoteDataSource.getGiftDetails2(token, userId, type)
    }

    override fun getMyGift(token: String, requestBody: RequestBody): Observable<ApiResponse<MyGiftList>> {
        return remoteDataSource.getMyGift(token, requestBody)
    }

    /**
     * Calls like this one take only a RequestBody, so any token or user id must already be inside
     * the body the caller builds.
     */
    override fun getUserChatStatus(requestBody: RequestBody): Observable<ApiResponse<Int>> {
        return remoteDataSource.getUserChatStatus(requestBody)
    }

    override fun checkTalkWithTeacher(requestBody: RequestBody): Observable<ApiResponse<Int>> {
        return remoteDataSource.checkTalkWithTeacher(requestBody)
    }

    override fun showMarry(requestBody: RequestBody): Observable<ApiResponse<ShowMarry>> {
        return remoteDataSource.showMarry(requestBody)
    }

    /**
     * Returns the same ResponseHomeData2 type as indexSearch, which also takes a token and a body.
     */
    override fun searchUsers(token: String, requestBody: RequestBody): Observable<ApiResponse<ResponseHomeData2>> {
        return remoteDataSource.searchUsers(token, requestBody)
    }

    /**
     * The photo URL comes before the token here, the reverse of most methods in this class; both
     * are Strings, so passing them the other way round compiles without warning.
     */
    override fun updateAvatar(photoUrl: String, token: String): Observable<ApiResponse<String>> {
        return remoteDataSource.updateAvatar(photoUrl, token)
    }

    override fun getVIPTimeShow(token: String): Observable<ApiResponse<TimeShow>> {
        return remoteDataSource.getVIPTimeShow(token)
    }

    override fun getUserPropertySum(token: String): Observable<ApiResponse<Int>> {
        return remoteDataSource.getUserPropertySum(token)
    }

    /**
     * The counts come back as a MessagePageSystemNotification object, not as a bare number.
     */
    override fun getMessageCount(requestBody: RequestBody): Observable<ApiResponse<MessagePageSystemNotification>> {
        return remoteDataSource.getMessageCount(requestBody)
    }

    override fun getFeedbackRecordList(requestBody: RequestBody): Observable<ApiResponse<ArrayList<FeedbackRecordList>>> {
        return remoteDataSource.getFeedbackRecordList(requestBody)
    }

    /**
     * The payload type is Any, so callers can only rely on the ApiResponse wrapper fields and must
     * cast anything they read from the data.
     */
    override fun codeCheck(mobile: String, code: String): Observable<ApiResponse<Any>> {
        return remoteDataSource.codeCheck(mobile, code)
    }

    /**
     * pageNo and pageSize are forwarded unchanged; any check that the page number is positive or
     * the size nonzero is left to the caller or the server.
     */
    override fun getMyDynamicCommentAndLikeList(token: String, pageNo: Int, pageSize: Int): Observable<ApiResponse<ArrayList<LikeCommentList>>> {
        return remoteDataSource.getMyDynamicCommentAndLikeList(token,pageNo,pageSize)
    }

    override fun getDynamicBlockList(requestBody: RequestBody): Observable<ApiResponse<ArrayList<DynamicBlockList>>> {
        return remoteDataSource.getDynamicBlockList(requestBody)
    }

    /**
     * Takes the same bannedUserId Int as dynamicBlock, so the two calls can be paired by the same
     * id.
     */
    override fun deleteDynamicBlockList(token: String, bannedUserId: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.deleteDynamicBlockList(token,bannedUserId)
    }

    /**
     * Needs no token, so it can be called before any login has stored one.
     */
    override fun getUpdateAppData(appType: String, appUserType: String): Observable<ApiResponse<VersionUpdate>> {
        return remoteDataSource.getUpdateAppData(appType,appUserType)
    }

    override fun getSystemNotificationList(requestBody: RequestBody): Observable<ApiResponse<ArrayList<SystemNotificationList>>> {
        return remoteDataSource.getSystemNotificationList(requestBody)
    }

    override fun getSignGiftList(token: String): Observable<ApiResponse<ArrayList<SignGiftList>>> {
        return remoteDataSource.getSignGiftList(token)
    }

    /**
     * The date is the first argument and the token the second, unlike signIn, which takes the
     * token first and the date last; both are Strings, so a swapped order still compiles.
     */
    override fun supplement(date: String, token: String, supplement: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.supplement(date,token,supplement)
    }

    override fun getMessageUserInfoList(requestBody: RequestBody): Observable<ApiResponse<ArrayList<MessageObjectList>>> {
        return remoteDataSource.getMessageUserInfoList(requestBody)
    }

    /**
     * Shares the MessageObjectList element type with getMessageUserInfoList, so the same list
     * handling can consume either result.
     */
    override fun getRealNameList(requestBody: RequestBody): Observable<ApiResponse<ArrayList<MessageObjectList>>> {
        return remoteDataSource.getRealNameList(requestBody)
    }

    /**
     * Takes a userId instead of a token, and its MyDynamicList elements match those returned by
     * getMyDynamicList.
     */
    override fun getTaDynamicList(userId: Int, pageNo: Int, pageSize: Int): Observable<ApiResponse<ArrayList<MyDynamicList>>> {
        return remoteDataSource.getTaDynamicList(userId,pageNo,pageSize)
    }

    /**
     * addMoney, payOrder and createPreOrder all yield a PayResult; only payOrder leaves the token
     * out of its signature.
     */
    override fun addMoney(token: String, requestBody: RequestBody): Observable<ApiResponse<PayResult>> {
        return remoteDataSource.addMoney(token, requestBody)
    }

    override fun payOrder(requestBody: RequestBody): Observable<ApiResponse<PayResult>> {
        return remoteDataSource.payOrder(requestBody)
    }

    /**
     * The list items are plain Strings; any parsing, for example into dates, is up to the caller.
     */
    override fun getSignInList(token: String): Observable<ApiResponse<ArrayList<String>>> {
        return remoteDataSource.getSignInList(token)
    }

    override fun getGiftNews(token: String): Observable<ApiResponse<ArrayList<CheckInNotificationList>>> {
        return remoteDataSource.getGiftNews(token)
    }

    override fun deleteGiftNews(token: String, giftId: String): Observable<ApiResponse<String>> {
        return remoteDataSource.deleteGiftNews(token, giftId)
    }

    override fun getSupplementNum(token: String): Observable<ApiResponse<Int>> {
        return remoteDataSource.getSupplementNum(token)
    }

    override fun getShareSupplement(token: String): Observable<ApiResponse<String>> {
        return remoteDataSource.getShareSupplement(token)
    }

    /**
     * No arguments at all are forwarded, so the result cannot depend on who is logged in unless
     * the remote source adds that itself.
     */
    override fun getSystemGiftList(): Observable<ApiResponse<ArrayList<SystemGiftList>>> {
        return remoteDataSource.getSystemGiftList()
    }

    override fun getBagList(token: String): Observable<ApiResponse<ArrayList<BagList>>> {
        return remoteDataSource.getBagList(token)
    }

    override fun bagGiveGift(token: String, requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.bagGiveGift(token, requestBody)
    }

    /**
     * One of two orderRefund overloads; Kotlin chooses this one when a token String is passed
     * before the body, and the other, without a token, is further down.
     */
    override fun orderRefund(token: String, requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.orderRefund(token, requestBody)
    }

    override fun searchWithdrawAccount(requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.searchWithdrawAccount(requestBody)
    }

    override fun updateWithdrawAccount(requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.updateWithdrawAccount(requestBody)
    }

    /**
     * Returns balance and count together in one object; getWithdrawBalance returns the balance
     * alone as a Double.
     */
    override fun getWithdrawBalanceAndCount(token: String): Observable<ApiResponse<WithdrawBalanceAndCount>> {
        return remoteDataSource.getWithdrawBalanceAndCount(token)
    }

    override fun withdraw(requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.withdraw(requestBody)
    }

    override fun getArticleDetails(id: Int): Observable<ApiResponse<ArticleList>> {
        return remoteDataSource.getArticleDetails(id)
    }

    /**
     * The article id comes before the paging values; all four arguments are passed straight
     * through in this order.
     */
    override fun getArticleCommentList(token: String, id: Int, pageNo: Int, pageSize: Int): Observable<ApiResponse<ArrayList<ArticleCommentList>>> {
        return remoteDataSource.getArticleCommentList(token,id,pageNo,pageSize)
    }

    override fun getWithdrawBalance(token: String): Observable<ApiResponse<Double>> {
        return remoteDataSource.getWithdrawBalance(token)
    }

    override fun getWithdrawDetailsList(requestBody: RequestBody): Observable<ApiResponse<ArrayList<WithdrawDetailsList>>> {
        return remoteDataSource.getWithdrawDetailsList(requestBody)
    }

    override fun getDiamondDetailsList(requestBody: RequestBody): Observable<ApiResponse<ArrayList<DiamondDetailsList>>> {
        return remoteDataSource.getDiamondDetailsList(requestBody)
    }

    override fun sendGift(requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.sendGift(requestBody)
    }

    /**
     * Like getSystemGiftList, takes no token and returns the whole list in one response.
     */
    override fun getDiamondList(): Observable<ApiResponse<ArrayList<DiamondList>>> {
        return remoteDataSource.getDiamondList()
    }

    /**
     * This list and the refund list share the MyOrderList element type and the same token, page
     * and size parameters.
     */
    override fun getMyOrderList(token: String, pageNo: Int, pageSize: Int): Observable<ApiResponse<ArrayList<MyOrderList>>> {
        return remoteDataSource.getMyOrderList(token,pageNo,pageSize)
    }

    override fun getMyOrderRefundList(token: String, pageNo: Int, pageSize: Int): Observable<ApiResponse<ArrayList<MyOrderList>>> {
        return remoteDataSource.getMyOrderRefundList(token,pageNo,pageSize)
    }

    /**
     * This method and the two after it each take only an order code String and return a single
     * MyOrderList, so callers must pick the method that matches the order's state.
     */
    override fun getOrderCloseDetails(orderCode: String): Observable<ApiResponse<MyOrderList>> {
        return remoteDataSource.getOrderCloseDetails(orderCode)
    }

    override fun getOrderFinishDetails(orderCode: String): Observable<ApiResponse<MyOrderList>> {
        return remoteDataSource.getOrderFinishDetails(orderCode)
    }

    override fun getOrderRefundDetails(orderCode: String): Observable<ApiResponse<MyOrderList>> {
        return remoteDataSource.getOrderRefundDetails(orderCode)
    }

    /**
     * The token-less orderRefund overload; the token must already be inside the request body,
     * since none is added here.
     */
    override fun orderRefund(requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.orderRefund(requestBody)
    }

    override fun getGiftList(token: String, requestBody: RequestBody): Observable<ApiResponse<ArrayList<GiftList>>> {
        return remoteDataSource.getGiftList(token, requestBody)
    }

    /**
     * The two-argument form of getGiftDetails2, sending no type value.
     */
    override fun getGiftDetails(token: String, userId: Int): Observable<ApiResponse<ArrayList<GiftList>>> {
        return remoteDataSource.getGiftDetails(token, userId)
    }

    /**
     * Returns the count as a bare Int inside the ApiResponse.
     */
    override fun getDiamondNum(token: String): Observable<ApiResponse<Int>> {
        return  remoteDataSource.getDiamondNum(token)
    }

    /**
     * phoneList is a single String, so several numbers have to be joined into one value before the
     * call.
     */
    override fun matchFriendList(token: String, phoneList: String): Observable<ApiResponse<ArrayList<MatchFriendList>>> {
        return remoteDataSource.matchFriendList(token,phoneList)
    }

    override fun getMoreRecommendList(requestBody: RequestBody): Observable<ApiResponse<ArrayList<MoreRecommendList>>> {
        return remoteDataSource.getMoreRecommendList(requestBody)
    }

    override fun getSignInTime(token: String): Observable<ApiResponse<Int>> {
        return remoteDataSource.getSignInTime(token)
    }

    /**
     * Argument order is token, supplement, date, which differs from supplement(date, token,
     * supplement) above.
     */
    override fun signIn(token: String, supplement: Int,date:String): Observable<ApiResponse<String>> {
        return remoteDataSource.signIn(token,supplement,date)
    }

    /**
     * The updated User object is returned in the response, as updateUserInfo does.
     */
    override fun changePhone(token: String, requestBody: RequestBody): Observable<ApiResponse<User>> {
        return remoteDataSource.changePhone(token, requestBody)
    }

    /**
     * Fetches the stored token and forwards to the override above. The two `!!` operators throw
     * NullPointerException if UserViewModel.getToken() returns null or its `token` is null, so
     * this form may only be called once a token is stored.
     */
    fun changePhone(requestBody: RequestBody) = changePhone(UserViewModel.getToken()!!.token!!, requestBody)

    override fun getSeenMeList(token: String): Observable<ApiResponse<ArrayList<SeenMeList>>> {
        return remoteDataSource.getSeenMeList(token)
    }

    override fun getCourseList(requestBody: RequestBody): Observable<ApiResponse<ArrayList<MlCourseProduct>>> {
        return remoteDataSource.getCourseList(requestBody)
    }

    override fun deleteBlackUser(requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.deleteBlackUser(requestBody)
    }

    override fun getBlackList(requestBody: RequestBody): Observable<ApiResponse<ArrayList<ResponseBlockUserList>>> {
        return remoteDataSource.getBlackList(requestBody)
    }

    /**
     * Only the target userId is sent with the token; the full ResponseUserHomeData is returned
     * without change.
     */
    override fun getUserHomeData(token: String, userId: Int): Observable<ApiResponse<ResponseUserHomeData>> {
        return remoteDataSource.getUserHomeData(token,userId)
    }

    override fun unmarried(requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.unmarried(requestBody)
    }

    override fun realName(requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.realName(requestBody)
    }

    override fun getTeacherDetail(token: String, teacherId: Int): Observable<ApiResponse<ResponseTeacherDetail>> {
        return remoteDataSource.getTeacherDetail(token,teacherId)
    }

    /**
     * The `type` Int is forwarded as given, and this layer does not check its value.
     */
    override fun getLikeList(token: String, type: Int): Observable<ApiResponse<ArrayList<ResponseILike>>> {
        return remoteDataSource.getLikeList(token,type)
    }

    /**
     * Unlike payOrder, this call keeps the token outside the body.
     */
    override fun createPreOrder(token: String, requestBody: RequestBody): Observable<ApiResponse<PayResult>> {
        return remoteDataSource.createPreOrder(token, requestBody)
    }

    override fun getUserDetails(token: String): Observable<ApiResponse<UserDetailData>> {
        return remoteDataSource.getUserDetails(token)
    }

    /**
     * Paging is pageNum here, not pageNo, but the value is still passed through unchanged.
     */
    override fun getTeacherList(token: String, pageNum: Int, pageSize: Int): Observable<ApiResponse<ArrayList<ResponseTeacherList>>> {
        return remoteDataSource.getTeacherList(token, pageNum, pageSize)
    }

    override fun callTeacher(token: String, teacherId: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.callTeacher(token, teacherId)
    }

    override fun getVipList(token: String): Observable<ApiResponse<ArrayList<ResponseVIPList>>> {
        return remoteDataSource.getVipList(token)
    }

    /**
     * Looked up by a numeric id with no token, as is getVipPackageList by productId.
     */
    override fun getVipRightsList(id: Int): Observable<ApiResponse<ArrayList<ResponseVIPRightsList>>> {
        return remoteDataSource.getVipRightsList(id)
    }

    override fun getVipPackageList(productId: Int): Observable<ApiResponse<ArrayList<ResponseVIPPackageList>>> {
        return remoteDataSource.getVipPackageList(productId)
    }

    /**
     * Its id parameter is named dynamicId, the same as likeDynamic; both return an Int result.
     */
    override fun likeComment(token: String, dynamicId: Int): Observable<ApiResponse<Int>> {
        return remoteDataSource.likeComment(token,dynamicId)
    }

    override fun likeDynamic(token: String, dynamicId: Int): Observable<ApiResponse<Int>> {
        return remoteDataSource.likeDynamic(token, dynamicId)
    }

    override fun likeUser(token: String, requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.likeUser(token, requestBody)
    }

    /**
     * Returns a single MoreDynamicMsg object rather than a list, unlike getMyDynamicList.
     */
    override fun getDynamicList(token: String, requestBody: RequestBody): Observable<ApiResponse<MoreDynamicMsg>> {
        return remoteDataSource.getDynamicList(token, requestBody)
    }

    override fun getPersonalCentreData(token: String): Observable<ApiResponse<PersonalCentreData>> {
        return remoteDataSource.getPersonalCentreData(token)
    }

    override fun updateUserInfo(token: String, requestBody: RequestBody): Observable<ApiResponse<User>> {
        return remoteDataSource.updateUserInfo(token, requestBody)
    }

    /**
     * The second parameter is an offset, not a page number, so it is passed on without any
     * page-to-offset conversion.
     */
    override fun getArticleData(token: String, offset: Int, pageSize: Int): Observable<ApiResponse<ArrayList<ArticleList>>> {
        return remoteDataSource.getArticleData(token, offset, pageSize)
    }

    override fun getCommentData(token: String, dynamicId: Int, pageNo: Int, pageSize: Int): Observable<ApiResponse<ArrayList<ResponseDynamicCommentList>>> {
        return remoteDataSource.getCommentData(token,dynamicId,pageNo,pageSize)
    }

    override fun commentAdd(token: String, requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.commentAdd(token,requestBody)
    }

    override fun commentDelete(token: String, requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.commentDelete(token,requestBody)
    }

    /**
     * Also offset based, like getArticleData, while getTaDynamicList takes pageNo.
     */
    override fun getMyDynamicList(token: String, offset: Int, pageSize: Int): Observable<ApiResponse<ArrayList<MyDynamicList>>> {
        return remoteDataSource.getMyDynamicList(token, offset, pageSize)
    }

    override fun dynamicCreate(token: String, requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.dynamicCreate(token,requestBody)
    }

    /**
     * Deletes by the Int id together with the token; a String message is returned.
     */
    override fun dynamicDelete(token: String, id: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.dynamicDelete(token,id)
    }

    /**
     * Needs both the dynamic's id and its owner's userId; getMyDynamicDetails needs only the
     * dynamic id.
     */
    override fun getOtherDynamicDetails(token: String, dynamicId: Int, userId: Int): Observable<ApiResponse<OtherDynamicDetail>> {
        return remoteDataSource.getOtherDynamicDetails(token,dynamicId,userId)
    }

    override fun getMyDynamicDetails(token: String, dynamicId: Int): Observable<ApiResponse<MyDynamicDetail>> {
        return remoteDataSource.getMyDynamicDetails(token,dynamicId)
    }

    override fun dynamicBlock(token: String, bannedUserId: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.dynamicBlock(token,bannedUserId)
    }

    /**
     * Returns a DynamicList object rather than an ArrayList.
     */
    override fun dynamicHome(token: String, requestBody: RequestBody): Observable<ApiResponse<DynamicList>> {
        return  remoteDataSource.dynamicHome(token,requestBody)
    }

    override fun feedback(token: String, requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.feedback(token,requestBody)
    }

    /**
     * indexRecommend, indexBlockUser and indexSearch below take the same token as this call.
     */
    override fun getIndexData(token: String, requestBody: RequestBody): Observable<ApiResponse<ResponseHomeData>> {
        return remoteDataSource.getIndexData(token,requestBody)
    }

    override fun indexRecommend(token: String): Observable<ApiResponse<HomeApplyRecommend>> {
        return remoteDataSource.indexRecommend(token)
    }

    override fun indexBlockUser(token: String, requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.indexBlockUser(token,requestBody)
    }

    override fun indexSearch(token: String, requestBody: RequestBody): Observable<ApiResponse<ResponseHomeData2>> {
        return remoteDataSource.indexSearch(token,requestBody)
    }

    /**
     * The three leading Strings are positional and easy to mix up; they are forwarded in this
     * order before the body.
     */
    override fun createUser(code: String, activity: String, invitationCode: String, requestBody: RequestBody): Observable<ApiResponse<ResponseCreateUser>> {
        return remoteDataSource.createUser(code, activity, invitationCode, requestBody)
    }

    /**
     * The parameter is spelled `moble` here and in loginCode and must be used under that name.
     */
    override fun login(moble: String, code: String): Observable<ApiResponse<ResponseCreateUser>> {
        return remoteDataSource.login(moble, code)
    }

    override fun loginBanner(): Observable<ApiResponse<ArrayList<BannerEntity>>> {
        return remoteDataSource.loginBanner()
    }

    override fun loginCode(moble: String, type: Int): Observable<ApiResponse<String>> {
        return remoteDataSource.loginCode(moble, type)
    }

    /**
     * Both third-party calls return the same ResponseCreateUser type as login and createUser.
     */
    override fun loginThirdLogin(requestBody: RequestBody): Observable<ApiResponse<ResponseCreateUser>> {
        return remoteDataSource.loginThirdLogin(requestBody)
    }

    override fun loginThirdUser(requestBody: RequestBody): Observable<ApiResponse<ResponseCreateUser>> {
        return remoteDataSource.loginThirdUser(requestBody)
    }

    override fun loveIntention(token: String, requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.loveIntention(token, requestBody)
    }

    /**
     * Returns a list of PhotoPersonal entries for the uploaded images.
     */
    override fun uploadImage(token: String, requestBody: RequestBody): Observable<ApiResponse<ArrayList<PhotoPersonal>>> {
        return remoteDataSource.uploadImage(token, requestBody)
    }

    /**
     * The images to delete must be described in the request body, since only the token and body
     * are forwarded.
     */
    override fun imageDelete(token: String, requestBody: RequestBody): Observable<ApiResponse<String>> {
        return remoteDataSource.imageDelete(token, requestBody)
    }

}

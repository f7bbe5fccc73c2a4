/*
 * Maps the app's server features onto HTTP calls for Retrofit: verification codes and sign-in,
 * home feed and matching, posts and comments, profiles and photos, daily sign-in, articles, orders
 * and payment, VIP, gifts, diamonds and withdrawals. Every method returns an RxJava Observable,
 * and all but messageReceive wrap the payload in ApiResponse<T>, so callers unwrap one shape.
 * Depending on the endpoint, the session token reaches the server as a path segment, a query
 * parameter, a form field, or inside a RequestBody the caller builds. Relative paths resolve
 * against the base URL of whichever Retrofit instance creates this interface.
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

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    // login

    /**
     * 登录接口
     */
    @GET("login/{moble}/{code}")
    fun login(@Path("moble") moble: String, @Path("code") code: String): Observable<ApiResponse<ResponseCreateUser>>

    /**
     * Requests a verification code. Both the number and the type are path segments, so Retrofit
     * percent-encodes the number into the URL. The Int type is turned into text, e.g. type 2 gives
     * login/code/<number>/2. The payload is a String.
     */
    @GET("login/code/{moble}/{type}")
    fun loginCode(@Path("moble") moble: String, @Path("type") type: Int): Observable<ApiResponse<String>>

    /**
     * Unlike login and loginCode, the number and code go as query parameters, giving
     * login/codeCheck?mobile=...&code=.... The payload type is Any, so callers can only check
     * success through the ApiResponse wrapper and get no typed data.
     */
    @GET("login/codeCheck")
    fun codeCheck(
        @Query("mobile") mobile: String, @Query("code") code: String
    ): Observable<ApiResponse<Any>>

    /**
     * 首页列表
     */
    @POST("mlapp/index/{token}/selectList")
    fun indexSearch(@Path("token") token: String, @Body requestBody: RequestBody): Observable<ApiResponse<ResponseHomeData2>>

    /**
     * Shares the mlapp/index/{token} prefix with indexSearch and searchUsers but posts to the bare
     * prefix. It decodes into ResponseHomeData rather than ResponseHomeData2, so the two replies
     * are not interchangeable even though the request shape, token plus body, is the same.
     */
    @POST("mlapp/index/{token}")
    fun getIndexData(@Path("token") token: String, @Body requestBody: RequestBody): Observable<ApiResponse<ResponseHomeData>>

    // 首页屏蔽用户
    @POST("mlapp/index/{token}/shield")
    fun indexBlockUser(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    /**
     * 动态相关
     */
    @POST("mlapp/dynamic/{token}/searchDynamic")
    fun dynamicHome(@Path("token") token: String, @Body requestBody: RequestBody): Observable<ApiResponse<DynamicList>>

    // 发布动态
    @POST("mlapp/dynamic/{token}")
    fun dynamicCreate(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 删除动态
    @PUT("mlapp/dynamic/{token}/deleteDynamic/{id}")
    fun dynamicDelete(
        @Path("token") token: String,
        @Path("id") id: Int
    ): Observable<ApiResponse<String>>

    // 动态分页列表
    @POST("mlapp/dynamic/{token}/page")
    fun getDynamicList(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<MoreDynamicMsg>>

    // 获取他人动态详情
    @GET("mlapp/dynamic/{token}/findDynamicDetail/{dynamicId}/{userId}")
    fun getOtherDynamicDetails(
        @Path("token") token: String,
        @Path("dynamicId") dynamicId: Int,
        @Path("userId") userId: Int
    ): Observable<ApiResponse<OtherDynamicDetail>>

    // 注册
    @POST("login/{code}/{activity}/{invitationCode}")
    fun createUser(
        @Path("code") code: String,
        @Path("activity") activity: String,
        @Path("invitationCode") invitationCode: String,
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ResponseCreateUser>>

    // 修改会员信息
    @PUT("mlapp/users/{token}")
    fun updateUserInfo(
        @Path("token") token: String,
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<User>>

    // 获取会员详细信息
    @GET("mlapp/users/{token}/detail")
    fun getUserDetails(@Path("token") token: String): Observable<ApiResponse<UserDetailData>>


    // 更改手机号
    @POST("mlapp/users/{token}/phone")
    fun changePhone(@Path("token") token: String, @Body requestBody: RequestBody): Observable<ApiResponse<User>>


    /**
     * 点赞
     */
    @POST("mlapp/index/{token}/likeUser")
    fun likeUser(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 推荐
    @POST("mlapp/index/{token}/recommend")
    fun indexRecommend(
        @Path("token") token: String,
    ): Observable<ApiResponse<HomeApplyRecommend>>

    // 查询喜欢的人列表
    @GET("mlapp/users/{token}/{type}")
    fun getLikeList(
        @Path("token") token: String,
        @Path("type") type: Int
    ): Observable<ApiResponse<ArrayList<ResponseILike>>>

    /**
     * Unlike getTeacherList and the other paged lists, no page number or size is sent, so the
     * whole list arrives in one response.
     */
    @GET("mlapp/users/{token}/readMeList")
    fun getSeenMeList(@Path("token") token: String): Observable<ApiResponse<ArrayList<SeenMeList>>>

    // 导师
    @GET("mlapp/teacher/{token}/{pageNum}/{pageSize}")
    fun getTeacherList(
        @Path("token") token: String,
        @Path("pageNum") pageNum: Int,
        @Path("pageSize") pageSize: Int
    ): Observable<ApiResponse<ArrayList<ResponseTeacherList>>>

    /**
     * The teacher id is a path segment after the literal findTeacherDetail. The reply is one
     * ResponseTeacherDetail rather than a list. The same Int id is what callTeacher takes.
     */
    @GET("mlapp/teacher/{token}/findTeacherDetail/{teacherId}")
    fun getTeacherDetail(
        @Path("token") token: String,
        @Path("teacherId") teacherId: Int
    ): Observable<ApiResponse<ResponseTeacherDetail>>

    // 获取更多推荐
    @POST("mlapp/index/recommendList")
    fun getMoreRecommendList(
        @Body requestBody: RequestBody,
    ): Observable<ApiResponse<ArrayList<MoreRecommendList>>>

    // 获取个人中心信息
    @GET("mlapp/users/{token}")
    fun getPersonalCentreData(@Path("token") token: String): Observable<ApiResponse<PersonalCentreData>>


    // 上传图片
    @POST("mlapp/photo/{token}/upload")
    fun uploadImage(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<PhotoPersonal>>>

    /**
     * Here the token is a query parameter (mlapp/users/shareGetSupplement?token=...), not a path
     * segment as in most mlapp/users calls. Retrofit percent-encodes it as a query value.
     */
    @GET("mlapp/users/shareGetSupplement")
    fun getShareSupplement(@Query("token") token: String): Observable<ApiResponse<String>>

    // 删除图片
    @HTTP(method = "DELETE", path = "mlapp/photo/{token}", hasBody = true)
    fun imageDelete(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 爱意申请
    @PUT("mlapp/photo/{token}")
    fun loveIntention(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 提交 未婚 已婚
    @POST("mlapp/mlAuthentication/noMarry")
    fun unmarried(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 上传结婚证信息
    @POST("mlapp/mlAuthentication/myMainMsg")
    fun realName(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 查询用户结婚情况，是否上传
    @POST("mlapp/mlAuthentication/showMarry")
    fun showMarry(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ShowMarry>>

    // 获取登录页banner
    @GET("login/banner")
    fun loginBanner(): Observable<ApiResponse<ArrayList<BannerEntity>>>

    /**
     * Needs no token. Both filters are Strings sent as the query parameters appType and
     * appUserType, and the reply is a single VersionUpdate.
     */
    @GET("mlapp/version/getAppVersion")
    fun getUpdateAppData(
        @Query("appType") appType: String,
        @Query("appUserType") appUserType: String
    ): Observable<ApiResponse<VersionUpdate>>


    // 获取系统消息
    @POST("mlapp/message/findMessageList")
    fun getSystemNotificationList(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<SystemNotificationList>>>

    // 第三方登录
    @POST("login/thirdLogin")
    fun loginThirdLogin(@Body requestBody: RequestBody): Observable<ApiResponse<ResponseCreateUser>>

    // 发送信息
    @GET("mlapp/sendMsg/messageReceive")
    fun messageReceive(
        @Query("receiveMobile") receiveMobile: String,
        @Query("sendMobile") sendMobile: String,
        @Query("sendMsg") sendMsg: String
    ): Observable<String>

    // 绑定第三方账号数据
    @POST("login/thirdUser")
    fun loginThirdUser(@Body requestBody: RequestBody): Observable<ApiResponse<ResponseCreateUser>>

    // 匹配
    @POST("mlapp/index/{token}/users")
    fun searchUsers(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<ResponseHomeData2>>

    // 更新头像
    @GET("mlapp/users/updatePhoto")
    fun updateAvatar(
        @Query("photoUrl") photoUrl: String,
        @Query("token") token: String,
    ): Observable<ApiResponse<String>>

    /**
     * Like getSignInTime and getDiamondNum, the payload is a bare Int rather than a model. Here
     * the token is sent as a query parameter.
     */
    @GET("mlapp/users/supplementNum")
    fun getSupplementNum(@Query("token") token: String): Observable<ApiResponse<Int>>

    /**
     * Both the token and the supplement Int are path segments, e.g. token t1 and supplement 0 give
     * mlapp/users/t1/0/signIn. The date query has a default, so callers may omit it. supplement()
     * further down targets the same template but takes date first and with no default, so
     * positional arguments do not carry over between the two.
     */
    @GET("mlapp/users/{token}/{supplement}/signIn")
    fun signIn(
        @Path("token") token: String, @Path("supplement") supplement: Int,
        @Query("date") date: String = "",
    ): Observable<ApiResponse<String>>

    /**
     * The list elements are plain Strings, not model objects, so any date parsing happens at the
     * caller. The token is a query parameter.
     */
    @GET("mlapp/users/getSignInList")
    fun getSignInList(@Query("token") token: String): Observable<ApiResponse<ArrayList<String>>>

    // 钻石充值配置
    @GET("mlapp/diamondUser/diamondList")
    fun getDiamondList(): Observable<ApiResponse<ArrayList<DiamondList>>>

    // 获取余额，购买的加速包，花费的钻石
    @GET("mlapp/userproperty/sum")
    fun getUserPropertySum(@Query("token") token: String): Observable<ApiResponse<Int>>

    /**
     * The token is a path segment here, unlike getSignInList and getSupplementNum, which send it
     * as a query parameter. The payload is a single Int.
     */
    @GET("mlapp/users/{token}/signInTime")
    fun getSignInTime(@Path("token") token: String): Observable<ApiResponse<Int>>

    // 获取消息数量
    @POST("mlapp/message/findMessageCount")
    fun getMessageCount(@Body requestBody: RequestBody): Observable<ApiResponse<MessagePageSystemNotification>>


    /**
     * The token, offset and pageSize are all path segments, so each page is a separate URL such as
     * mlapp/article/t1/0/20. This call names its first paging value offset, while the comment and
     * order lists name it pageNo. Callers must pass whatever value the server expects for that
     * position.
     */
    @GET("mlapp/article/{token}/{offset}/{pageSize}")
    fun getArticleData(
        @Path("token") token: String,
        @Path("offset") offset: Int,
        @Path("pageSize") pageSize: Int
    ): Observable<ApiResponse<ArrayList<ArticleList>>>

    /**
     * Needs no token: only the article id is in the path. The reply is one ArticleList, the same
     * type getArticleData returns in a list, so list entries and the detail view share one model.
     */
    @GET("mlapp/article/findArticleDetail/{id}")
    fun getArticleDetails(
        @Path("id") id: Int
    ): Observable<ApiResponse<ArticleList>>

    // 获取文章评论列表
    @GET("mlapp/article/{token}/getArticleComments/{id}/{pageNo}/{pageSize}")
    fun getArticleCommentList(
        @Path("token") token: String,
        @Path("id") id: Int,
        @Path("pageNo") pageNo: Int,
        @Path("pageSize") pageSize: Int
    ): Observable<ApiResponse<ArrayList<ArticleCommentList>>>

    /**
     * Pages the caller's own posts by offset and pageSize in the path and decodes them into
     * MyDynamicList. getTaDynamicList uses the same element type for another user's posts, which
     * it fetches by userId with no token.
     */
    @GET("mlapp/dynamic/{token}/showDynamic/{offset}/{pageSize}")
    fun getMyDynamicList(
        @Path("token") token: String,
        @Path("offset") offset: Int,
        @Path("pageSize") pageSize: Int
    ): Observable<ApiResponse<ArrayList<MyDynamicList>>>

    @HTTP(method = "DELETE", path = "mlapp/comment/{token}/updateComments", hasBody = true)
    fun commentDelete(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    /**
     * Adds a comment by posting the caller's RequestBody under the token path, and the payload is
     * a String. getCommentData pages the comments of a post.
     */
    @POST("mlapp/comment/{token}/insertComments")
    fun commentAdd(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    /**
     * All four values are path segments in the order token, dynamicId, pageNo, pageSize. Swapping
     * the two Int paging arguments at a call site still compiles but asks for a different page.
     */
    @GET("mlapp/comment/{token}/comment/{dynamicId}/{pageNo}/{pageSize}")
    fun getCommentData(
        @Path("token") token: String,
        @Path("dynamicId") dynamicId: Int,
        @Path("pageNo") pageNo: Int,
        @Path("pageSize") pageSize: Int,
    ): Observable<ApiResponse<ArrayList<ResponseDynamicCommentList>>>

    @FormUrlEncoded
    @POST("mlapp/tips/photoTips")
    fun getPhotoTips(
        @Field("token") token: String,
    ): Observable<ApiResponse<String>>


    /**
     * Posts to the openMember path with the token and a caller-built body and decodes a PayResult.
     * addMoney and payOrder decode the same PayResult type, so one payment handler can consume all
     * three.
     */
    @POST("mlapp/pay/{token}/openMember")
    fun createPreOrder(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<PayResult>>

    /**
     * Same request shape and PayResult reply as createPreOrder. Only the addMoney path segment
     * differs.
     */
    @POST("mlapp/pay/{token}/addMoney")
    fun addMoney(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<PayResult>>

    /**
     * Submits feedback with the token in the path and the content in the body. The reply is only a
     * String, and getFeedbackRecordList reads the records back.
     */
    @POST("mlapp/feedback/{token}")
    fun feedback(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    /**
     * No token appears in the URL, so anything that identifies the user or the page must be inside
     * the RequestBody. The reply is a list of FeedbackRecordList.
     */
    @POST("mlapp/feedback/findByList")
    fun getFeedbackRecordList(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<FeedbackRecordList>>>

    /**
     * Posts a body and receives a list of MessageObjectList. getRealNameList posts to a different
     * path but decodes into the same element type.
     */
    @POST("mlapp/message/returnUserData")
    fun getMessageUserInfoList(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<MessageObjectList>>>

    /**
     * Shares the MessageObjectList element type with getMessageUserInfoList, so both results can
     * go through the same list handling. Only the screeningMobiles path segment differs.
     */
    @POST("mlapp/message/screeningMobiles")
    fun getRealNameList(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<MessageObjectList>>>

    // 支付接口
    @POST("mlapp/pay/order")
    fun payOrder(@Body requestBody: RequestBody): Observable<ApiResponse<PayResult>>

    // 申请退款
    @POST("mlapp/orderAll/saveRefund")
    fun orderRefund(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 获取退款订单列表
    @GET("mlapp/orderAll/{token}/refundAll/{pageNo}/{pageSize}")
    fun getMyOrderRefundList(
        @Path("token") token: String,
        @Path("pageNo") pageNo: Int,
        @Path("pageSize") pageSize: Int
    ): Observable<ApiResponse<ArrayList<MyOrderList>>>

    // 获取订单关闭详情
    @GET("mlapp/orderAll/closeOrderDetail/{orderCode}")
    fun getOrderCloseDetails(
        @Path("orderCode") orderCode: String,
    ): Observable<ApiResponse<MyOrderList>>

    // 退款
    @POST("mlapp/pay/{token}/refund/{orderCode}")
    fun orderRefund(
        @Path("token") token: String,
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 获取退款详情
    @GET("mlapp/orderAll/refundOrderDetail/{orderCode}")
    fun getOrderRefundDetails(
        @Path("orderCode") orderCode: String,
    ): Observable<ApiResponse<MyOrderList>>

    // 获取完成订单详情
    @GET("mlapp/orderAll/finishOrderDetail/{orderCode}")
    fun getOrderFinishDetails(
        @Path("orderCode") orderCode: String,
    ): Observable<ApiResponse<MyOrderList>>

    // 获取订单列表
    @GET("mlapp/orderAll/{token}/detail/{pageNo}/{pageSize}")
    fun getMyOrderList(
        @Path("token") token: String,
        @Path("pageNo") pageNo: Int,
        @Path("pageSize") pageSize: Int
    ): Observable<ApiResponse<ArrayList<MyOrderList>>>

    // 查看其他人信息
    @GET("mlapp/users/{token}/searchOtherData/{userId}")
    fun getUserHomeData(
        @Path("token") token: String,
        @Path("userId") userId: Int
    ): Observable<ApiResponse<ResponseUserHomeData>>

    // 获取时光相册列表
    @GET("mlapp/dynamic/{userId}/showOthrerDynamic/{pageNo}/{pageSize}")
    fun getTaDynamicList(
        @Path("userId") userId: Int,
        @Path("pageNo") pageNo: Int,
        @Path("pageSize") pageSize: Int
    ): Observable<ApiResponse<ArrayList<MyDynamicList>>>


    // 获取我的动态评论列表
    @GET("mlapp/dynamic/{token}/findMyDynamic/{pageNo}/{pageSize}")
    fun getMyDynamicCommentAndLikeList(
        @Path("token") token: String,
        @Path("pageNo") pageNo: Int,
        @Path("pageSize") pageSize: Int
    ): Observable<ApiResponse<ArrayList<LikeCommentList>>>

    // 获取我的动态详情
    @GET("mlapp/dynamic/{token}/findMyDynamicDetail/{dynamicId}")
    fun getMyDynamicDetails(
        @Path("token") token: String,
        @Path("dynamicId") dynamicId: Int,
    ): Observable<ApiResponse<MyDynamicDetail>>


    // 动态点赞
    @PUT("mlapp/userPraise/{token}/{dynamicId}")
    fun likeDynamic(
        @Path("token") token: String,
        @Path("dynamicId") dynamicId: Int,
    ): Observable<ApiResponse<Int>>

    // 评论点赞
    @PUT("mlapp/userPraise/{token}/commentPraise/{dynamicId}")
    fun likeComment(
        @Path("token") token: String,
        @Path("dynamicId") dynamicId: Int,
    ): Observable<ApiResponse<Int>>

    // 获取用户是否购买vip
    @GET("mlapp/vip/{token}")
    fun getVipList(
        @Path("token") token: String
    ): Observable<ApiResponse<ArrayList<ResponseVIPList>>>


    // 获取vip套餐信息
    @GET("mlapp/vip/showVipShop/{productId}")
    fun getVipPackageList(
        @Path("productId") productId: Int
    ): Observable<ApiResponse<ArrayList<ResponseVIPPackageList>>>

    // 获取vip权益信息
    @GET("mlapp/vip/showVipDetail/{id}")
    fun getVipRightsList(
        @Path("id") id: Int
    ): Observable<ApiResponse<ArrayList<ResponseVIPRightsList>>>

    // 获取vip时间
    @GET("mlapp/vip/timeShow")
    fun getVIPTimeShow(
        @Query("token") token: String,
    ): Observable<ApiResponse<TimeShow>>

    // 取消屏蔽指定用户动态
    @GET("mlapp/dynamicBlock/deleteBlock/{token}/{bannedUserId}")
    fun deleteDynamicBlockList(
        @Path("token") token: String,
        @Path("bannedUserId") bannedUserId: Int,
    ): Observable<ApiResponse<String>>

    // 屏蔽指定用户动态
    @POST("mlapp/dynamic/{token}/saveDynamicBlock/{bannedUserId}")
    fun dynamicBlock(
        @Path("token") token: String,
        @Path("bannedUserId") bannedUserId: Int,
    ): Observable<ApiResponse<String>>

    // 删除黑名单
    @HTTP(method = "DELETE", path = "mlapp/users/deleteBlackUser", hasBody = true)
    fun deleteBlackUser(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 查询屏蔽列表
    @POST("mlapp/dynamicBlock/findByList")
    fun getDynamicBlockList(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<DynamicBlockList>>>

    // 获取签到礼物列表
    @GET("mlapp/users/getSignIList")
    fun getSignGiftList(
        @Query("token") token: String
    ): Observable<ApiResponse<ArrayList<SignGiftList>>>

    // 获取签到通知列表
    @GET("mlapp/users/{token}/signGiftList")
    fun getGiftNews(@Path("token") token: String): Observable<ApiResponse<ArrayList<CheckInNotificationList>>>


    // 删除签到通知
    @DELETE("mlapp/users/deleteGift")
    fun deleteGiftNews(
        @Query("token") token: String,
        @Query("giftId") giftId: String,
    ): Observable<ApiResponse<String>>

    // 系统礼物
    @POST("mlapp/product/findGift")
    fun getSystemGiftList(
    ): Observable<ApiResponse<ArrayList<SystemGiftList>>>

    // 获取黑名单列表
    @POST("mlapp/users/blackUser")
    fun getBlackList(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<ResponseBlockUserList>>>

    // 获取我的礼物
    @POST("mlapp/userproperty/myGift/{token}")
    fun getMyGift(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<MyGiftList>>

    // 钻石礼物详情查询
    @POST("mlapp/userproperty/{token}")
    fun getGiftList(
        @Path("token") token: String, @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<GiftList>>>

    // 男神女神钻石榜一
    @POST("mlapp/userproperty/{token}/{userId}")
    fun getGiftDetails(
        @Path("token") token: String, @Path("userId") userId: Int
    ): Observable<ApiResponse<ArrayList<GiftList>>>

    // 男神女神钻石榜一
    @POST("mlapp/userproperty/{token}/{userId}/{type}")
    fun getGiftDetails2(
        @Path("token") token: String, @Path("userId") userId: Int, @Path("type") type: Int,
    ): Observable<ApiResponse<ArrayList<GiftList>>>

    // 与老师通话
    @GET("mlapp/teacher/{token}/callTeacher/{teacherId}")
    fun callTeacher(
        @Path("token") token: String, @Path("teacherId") teacherId: Int
    ): Observable<ApiResponse<String>>

    // 只能匹配检查是否可发送信息
    @POST("mlapp/message/checkTeacherMsg")
    fun checkTalkWithTeacher(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<Int>>

    // 获取聊天状态
    @POST("mlapp/message/userChatStatus")
    fun getUserChatStatus(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<Int>>

    // 签到补签
    @GET("mlapp/users/{token}/{supplement}/signIn")
    fun supplement(
        @Query("date") date: String, @Path("token") token: String, @Path("supplement") supplement: Int
    ): Observable<ApiResponse<String>>

    // 皇韵礼赠
    @POST("mlapp/diamondUser/diamondRecordList")
    fun getDiamondDetailsList(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<DiamondDetailsList>>>

    // 皇冠提现
    @POST("mlapp/withdraw/withdrawList")
    fun getWithdrawDetailsList(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<WithdrawDetailsList>>>

    // 获取提现余额
    @GET("mlapp/withdraw/withdrawBalance")
    fun getWithdrawBalance(
        @Query("token") token: String,
    ): Observable<ApiResponse<Double>>

    // 获取提现余额和次数
    @GET("mlapp/withdraw/withdrawBalanceAndCount")
    fun getWithdrawBalanceAndCount(
        @Query("token") token: String,
    ): Observable<ApiResponse<WithdrawBalanceAndCount>>

    // 提现
    @POST("mlapp/pay/withdrawal")
    fun withdraw(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>


    // 查询提现账号
    @POST("mlapp/withdraw/paynoSel")
    fun searchWithdrawAccount(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 更改提现账号
    @POST("mlapp/withdraw/paynoUpdate")
    fun updateWithdrawAccount(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 获取背包列表
    @GET("mlapp/backbag/{token}/findByList")
    fun getBagList(
        @Path("token") token: String,
    ): Observable<ApiResponse<ArrayList<BagList>>>

    // 背包赠送礼物
    @PUT("mlapp/backbag/{token}/giveGift")
    fun bagGiveGift(
        @Path("token") token: String,
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 获取虚拟课程列表
    @POST("mlapp/teacher/teacherCourseList")
    fun getCourseList(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<ArrayList<MlCourseProduct>>>


    // 赠送礼物
    @POST("mlapp/diamondUser/buyProduct")
    fun sendGift(
        @Body requestBody: RequestBody
    ): Observable<ApiResponse<String>>

    // 匹配通讯录好友
    @GET("mlapp/users/{token}/phoneList")
    fun matchFriendList(
        @Path("token") token: String,
        @Query("phoneList") phoneList: String
    ): Observable<ApiResponse<ArrayList<MatchFriendList>>>

    // 获取钻石数量
    @GET("mlapp/users/{token}/diamondNum")
    fun getDiamondNum(
        @Path("token") token: String,
    ): Observable<ApiResponse<Int>>

}

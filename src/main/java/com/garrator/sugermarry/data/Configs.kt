package com.garrator.sugermarry.data

/**
 * The app's one setting, the backend's address, and the keys that go with it. Every host the app
 * calls comes from here: the API (BASE_URL), the upload service (found by the upload SDK from
 * BASE_URL) and the file host of uploaded images (QINIU_OUTER_CHAIN + key). Here they all point at
 * the backend stand-in on 127.0.0.1, which checks upload tokens with the same key pair.
 */
object Configs {

    /** The backend's base URL; Retrofit resolves every ApiService path against it. */
    const val BASE_URL = "http://127.0.0.1:18080/"

    /** Prefix of an uploaded file's public URL: QINIU_OUTER_CHAIN + the upload key. */
    const val QINIU_OUTER_CHAIN = BASE_URL + "stub/files/"

    /** Key pair that signs upload tokens (wrapper.qiniuyun.Auth), and the bucket they name. */
    const val QINIU_ACCESSKEY = "stub-access-key"
    /**
     * Tokens signed with this secret pass only where the same secret is held.
     */
    const val QINIU_SECRETKEY = "stub-secret-key"
    /**
     * A file uploaded under key a.jpg is read back at QINIU_OUTER_CHAIN + "a.jpg".
     */
    const val QINIU_BUCKET = "sugermarry"

    /** The app's id with WeChat (payment and sharing). */
    const val WECHAT_APPID = "wx0000000000000000"

    /**
     * IM username of the matchmaker (customer-service) account, which is that member's mobile; its
     * conversation is shown as "蜜恋红娘" in the message list.
     */
    const val CUSTOMER_SERVICE = "18800000000"
}

package com.garrator.core.net

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * HTTPS settings for the OkHttp clients of the HttpManagers: an optional socket factory with its
 * trust manager (Configurator.withHttpsParams) and the host name check.
 */
object HttpsUtils {

    /**
     * The pair OkHttp's sslSocketFactory(factory, trustManager) needs; the field names are the ones
     * the HttpManagers read.
     */
    class SSLParams(
        val sSLSocketFactory: SSLSocketFactory,
        val trustManager: X509TrustManager
    )

    /**
     * Checks that the certificate names the host, the same check OkHttp makes when none is set.
     */
    fun getHostnameVerifier(): HostnameVerifier = OkHostnameVerifier.INSTANCE
}

/*
 * Stand-in for OkHttp 4's okhttp3.internal.platform.android.SocketAdapter (the OkHttp served here,
 * 3.14.9, has none; there trustManager/configureTlsExtensions/matchesSocket are named as below):
 * TLS settings for one kind of SSLSocket.
 */
package test.andrew.wow

import java.security.KeyStore
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Protocol

interface SocketPlatform {
  fun isSupported(): Boolean

  fun isConscryptSocket(sslSocket: SSLSocket): Boolean

  fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)

  fun getSelectedProtocol(sslSocket: SSLSocket): String?

  /** The platform's default trust manager; a factory's own one cannot be read back. */
  fun buildTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager {
    val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    factory.init(null as KeyStore?)
    return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
  }

  fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean = false
}

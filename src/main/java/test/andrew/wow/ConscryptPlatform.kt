/*
 * Adapts Conscrypt's socket calls to the SocketPlatform interface, so that Conscrypt-backed TLS
 * sockets get session tickets and ALPN protocol names, and the negotiated protocol can be read
 * back. Each socket method first checks that the socket is a Conscrypt one; otherwise it does
 * nothing or returns null. The companion factory creates a platform only for sockets that pass
 * both the provider support check and that socket check.
 */
package test.andrew.wow

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import org.conscrypt.Conscrypt

/**
 * Platform using Conscrypt.
 */
class ConscryptPlatform : SocketPlatform {
  override fun buildTrustManager(
    sslSocketFactory: SSLSocketFactory
  ): X509TrustManager {
    return super.buildTrustManager(sslSocketFactory)
  }

  override fun configureTls(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<Protocol>
  ) {
    // Sockets from other providers are left untouched, and hostname is not used on either path.
    if (isConscryptSocket(sslSocket)) {
      Conscrypt.setUseSessionTickets(sslSocket, true)
      // alpnProtocolNames turns the Protocol list into the ALPN name strings that Conscrypt
      // advertises during the handshake.
      Conscrypt.setApplicationProtocols(sslSocket, Platform.alpnProtocolNames(protocols).toTypedArray())
    }
  }

  override fun isSupported(): Boolean {
    // Support is decided by whether OkHttp's own Conscrypt platform can be built, so a null from
    // its builder means false.
    return okhttp3.internal.platform.ConscryptPlatform.buildIfSupported() != null
  }

  override fun isConscryptSocket(sslSocket: SSLSocket): Boolean = Conscrypt.isConscrypt(sslSocket)

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    // Returns null for other providers' sockets; for Conscrypt sockets it returns whatever
    // protocol ALPN negotiated.
    return if (isConscryptSocket(sslSocket)) {
      Conscrypt.getApplicationProtocol(sslSocket)
    } else {
      null
    }
  }

  override fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean {
    return super.matchesSocketFactory(sslSocketFactory)
  }

  companion object {
    val factory: SocketAdapter.Factory = object : SocketAdapter.Factory {
      override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        // The provider support check runs on every call, before the socket itself is checked.
        return okhttp3.internal.platform.ConscryptPlatform.buildIfSupported() != null && Conscrypt.isConscrypt(sslSocket)
      }

      override fun create(sslSocket: SSLSocket): SocketPlatform {
        return ConscryptPlatform()
      }
    }
  }
}

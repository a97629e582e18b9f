/*
 * Stand-in for OkHttp 4's DeferredSocketAdapter.Factory (OkHttp 3.14.9, served here, has none):
 * picks the SocketPlatform for a socket once it is known.
 */
package test.andrew.wow

import javax.net.ssl.SSLSocket

object SocketAdapter {
  interface Factory {
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    fun create(sslSocket: SSLSocket): SocketPlatform
  }
}

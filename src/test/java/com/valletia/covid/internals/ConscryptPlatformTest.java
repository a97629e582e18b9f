package com.valletia.covid.internals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.conscrypt.Conscrypt;
import org.junit.Test;

import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;
import test.andrew.wow.ConscryptPlatform;

/**
 * ConscryptPlatform on Conscrypt's JVM build (its natives serve x86_64 and aarch64 alike). No JDK socket here:
 * once Robolectric has put Conscrypt first among the JVM's providers, SunJSSE no longer starts.
 */
public class ConscryptPlatformTest {

    @Test
    public void configuresAlpnOnConscryptSockets() throws Exception {
        ConscryptPlatform platform = new ConscryptPlatform();
        assertTrue(platform.isSupported());
        SSLContext conscrypt = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        conscrypt.init(null, null, null);
        SSLSocket socket = (SSLSocket) conscrypt.getSocketFactory().createSocket();

        assertTrue(ConscryptPlatform.Companion.getFactory().matchesSocket(socket));
        platform.configureTls(socket, "example.org", Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));
        assertArrayEquals(new String[] {"h2", "http/1.1"}, Conscrypt.getApplicationProtocols(socket));
        assertNull(platform.getSelectedProtocol(socket));
        assertNotNull(platform.buildTrustManager(conscrypt.getSocketFactory()));
    }
}

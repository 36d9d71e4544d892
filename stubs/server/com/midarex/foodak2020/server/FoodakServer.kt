/*
 * Replacement of the Foodak app's server, which can't be had here: a small HTTPS server on this
 * machine (OkHttp's MockWebServer with a dispatcher), answering the app's endpoints from an
 * in-memory state seeded from the JSON files of stubs/server/seed. Every answer is computed from the request
 * and the state. Tests and the start command run it on localhost:8443, the port that the app's
 * setting `foodak_api_base_url` names; its self-signed certificate for localhost is made at start
 * and added to the JVM's trust store, so the app's TLS-only client accepts it.
 */
package com.midarex.foodak2020.server

import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class FoodakServer(val state: ServerState = ServerState()) {

    private val server = MockWebServer()
    private val routes = Routes(state).apply {
        account()
        location()
        landing()
        restaurants()
        cart()
        orders()
        foodersHub()
        wallet()
    }

    fun start(port: Int = PORT): FoodakServer {
        server.useHttps(certificates.sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = routes.dispatch(request)
        }
        server.start(InetAddress.getByName("localhost"), port)
        return this
    }

    fun shutdown() = server.shutdown()

    companion object {
        const val PORT = 8443

        /** The certificate is made once per JVM and trusted by it before any client is built. */
        private val certificates: HandshakeCertificates by lazy {
            val held = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
            val trustStore = KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setCertificateEntry("foodak-localhost", held.certificate)
            }
            val file = File.createTempFile("foodak-truststore", ".p12").apply { deleteOnExit() }
            file.outputStream().use { trustStore.store(it, PASSWORD.toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            HandshakeCertificates.Builder().heldCertificate(held).build()
        }
        private const val PASSWORD = "foodak"

        /** Makes the JVM trust the server's certificate; call before the app builds its client. */
        fun trustCertificate() {
            certificates
        }
    }
}

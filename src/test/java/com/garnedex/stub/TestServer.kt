package com.garnedex.stub

import java.net.URI

/**
 * Test helper: one server stand-in for the whole test JVM, on the port of the app's
 * "garnedex.baseUrl" setting. AppTestRunner keeps this package out of Robolectric's sandboxes, so
 * every test class shares it.
 */
object TestServer {
    private var server: StubServer? = null

    /** Starts the stand-in afresh from its seed, so each test begins from the same state. */
    @Synchronized
    fun restart() {
        stop()
        server = StubServer.start(port, "stubs/server/seed.json")
    }

    /** Frees the port, e.g. for a test server that gives replies the stand-in never gives. */
    @Synchronized
    fun stop() {
        server?.stop()
        server = null
    }

    val port: Int
        get() = URI(System.getProperty("garnedex.baseUrl")).port
}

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
        server?.stop()
        server = StubServer.start(URI(System.getProperty("garnedex.baseUrl")).port, "stubs/server/seed.json")
    }
}

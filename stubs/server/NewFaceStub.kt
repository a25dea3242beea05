package stubs.server

import com.sun.net.httpserver.HttpExchange

object NewFaceStub {
    fun handle(ex: HttpExchange) {
        StubServer.send(ex, 404, "not written yet".toByteArray(), "text/plain")
    }
}

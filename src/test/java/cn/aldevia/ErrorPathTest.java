/*
 * Checks three failure paths that need no running service: publishing before init is refused with
 * a message, builders refuse a missing required field, and a post to a port with no listener
 * returns a code other than 200 instead of throwing.
 */
package cn.aldevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.aldevia.http.OKHttp;

import domain.XagentHeartBeat;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Paths that end before Monitor.init or before an answer.
 */
class ErrorPathTest {

    @Test
    void publishThrowableBeforeInitIsRefused() {
        // This only holds while Monitor.init has not yet run in this JVM.
        Exception e = assertThrows(Exception.class, () -> Monitor.publishThrowable("disk full"));
        assertEquals("Monitor not configured!", e.getMessage());
    }

    @Test
    void missingRequiredFieldIsRefused() {
        // Every field that initMonitor sets is given except name and certificateId, so the
        // expected throw comes from one of those two.
        assertThrows(NullPointerException.class, () -> ConfigInit.builder().apiHost("http://127.0.0.1:1")
                .appId("app-1").appSecret("secret-1").projectId("project-1").sdkVersion("1.0").build());
        NullPointerException e = assertThrows(NullPointerException.class, () -> XagentHeartBeat.builder()
                .appId("app-1").projectId("project-1").sdkVersion("1.0").name("orders").pid("1").build());
        // The message is expected to be just the name of the missing field, here ip.
        assertEquals("ip", e.getMessage());
    }

    @Test
    void refusedRequestIsNotSuccess() throws Exception {
        int port;
        // Binding port 0 on loopback takes a free port; closing it right away leaves that port
        // with no listener, so the post below fails to connect and gets NO_RESPONSE.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        assertNotEquals(200, OKHttp.instance().post("http://127.0.0.1:" + port + "/", "{}", Map.of(), null)
                .getHttpReturnCode());
    }
}

/*
 * The fake answers the first token request with 500 and lets a test change the accepted token. The
 * tests check that init still gets a token and sends it with the heartbeat, and that after the
 * token is revoked a fault is finally sent with the new one.
 */
package cn.aldevia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.aldevia.manager.XLINK_API_URL;

import java.util.List;

import mockwebserver3.RecordedRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A monitoring service that refuses the first token request and can revoke the token it issued.
 */
class TokenTest {

    private static FakeMonitorService service;

    @BeforeAll
    static void init() throws Exception {
        service = new FakeMonitorService(200);
        // Set before initMonitor so that the very first token request is the one refused.
        service.refusedTokenRequests.set(1);
        service.initMonitor();
    }

    @Test
    void failedTokenRequestIsTriedAgain() throws Exception {
        assertEquals(FakeMonitorService.TOKEN, service.await(XLINK_API_URL.CYCLE_REPORT_HEALTHY, "app_id", "app-1")
                .getHeaders().get("Access-Token"));
    }

    @Test
    void revokedTokenIsReplaced() throws Exception {
        service.await(XLINK_API_URL.CYCLE_REPORT_HEALTHY, "app_id", "app-1");
        // From here on the old token gets 401 and the auth path issues token-2.
        service.token = "token-2";
        Monitor.publishThrowable("disk full");
        List<RecordedRequest> faults = service.matching(XLINK_API_URL.REPORT_FAULT, "fault_info", "disk full");
        // Earlier matches may carry the revoked token, so only the last one is checked, with no
        // waiting.
        assertEquals("token-2", faults.get(faults.size() - 1).getHeaders().get("Access-Token"));
    }
}

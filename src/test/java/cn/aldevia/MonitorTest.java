/*
 * Runs Monitor against a fake that answers 200 to every request, with one init shared by all
 * tests. It checks that the token request comes before the heartbeat, that the heartbeat carries
 * the init fields plus this host's ip and pid, that a fault is sent once, and that a second init
 * is refused.
 */
package cn.aldevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.aldevia.config.Config;
import cn.aldevia.manager.XLINK_API_URL;

import com.alibaba.fastjson.JSONObject;

import mockwebserver3.RecordedRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A monitoring service that accepts every request.
 */
class MonitorTest {

    private static FakeMonitorService service;

    @BeforeAll
    static void init() throws Exception {
        service = new FakeMonitorService(200);
        service.initMonitor();
    }

    @Test
    void initGetsTokenThenSendsHeartbeat() throws Exception {
        RecordedRequest heartbeat = service.await(XLINK_API_URL.CYCLE_REPORT_HEALTHY, "app_id", "app-1");
        // The first recorded request must be the token request, because init fetches a token
        // before sending anything else.
        RecordedRequest auth = service.requests.get(0);
        assertEquals(XLINK_API_URL.ACCESS_AUTH, auth.getUrl().encodedPath());
        assertEquals("app-1", FakeMonitorService.body(auth).getString("id"));
        assertEquals("secret-1", FakeMonitorService.body(auth).getString("secret"));

        // The token from the auth answer is sent back in the Access-Token header; the fake would
        // answer 401 without it.
        assertEquals(FakeMonitorService.TOKEN, heartbeat.getHeaders().get("Access-Token"));
        JSONObject body = FakeMonitorService.body(heartbeat);
        assertEquals("project-1", body.getString("project_id"));
        assertEquals("1.0", body.getString("sdk_version"));
        assertEquals("orders", body.getString("name"));
        // Compared with Config.ip rather than a fixed address, since that value depends on how
        // this host's name resolves.
        assertEquals(Config.ip.get(), body.getString("ip"));
        assertEquals(String.valueOf(ProcessHandle.current().pid()), body.getString("pid"));
        assertEquals("cert-1", body.getString("certificate_id"));
        // The local time varies from run to run, so only a positive value is required.
        assertTrue(body.getLongValue("local_time") > 0);
    }

    @Test
    void publishThrowableReportsFaultOnce() throws Exception {
        Monitor.publishThrowable("disk full");
        RecordedRequest fault = service.await(XLINK_API_URL.REPORT_FAULT, "fault_info", "disk full");
        assertEquals(FakeMonitorService.TOKEN, fault.getHeaders().get("Access-Token"));
        assertEquals("orders", FakeMonitorService.body(fault).getString("name"));
        // With every answer 200 there is no retry, unlike the two attempts in MonitorFailureTest.
        assertEquals(1, service.matching(XLINK_API_URL.REPORT_FAULT, "fault_info", "disk full").size());
    }

    @Test
    void secondInitIsRefused() {
        // The BeforeAll has already run init, so any call here is a repeat.
        Exception e = assertThrows(Exception.class, service::initMonitor);
        assertEquals("Monitor init is repeat!", e.getMessage());
    }
}

/*
 * Runs Monitor against a fake that issues tokens but answers 500 to heartbeats and faults. It
 * checks that a failed heartbeat is reported as a fault naming the heartbeat path, and that one
 * failed fault report gives exactly two attempts.
 */
package cn.aldevia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.aldevia.manager.XLINK_API_URL;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A monitoring service that issues a token but refuses every heartbeat and fault.
 */
class MonitorFailureTest {

    private static FakeMonitorService service;

    @BeforeAll
    static void init() throws Exception {
        service = new FakeMonitorService(500);
        service.initMonitor();
    }

    @Test
    void failedHeartbeatIsReportedAsFault() throws Exception {
        service.await(XLINK_API_URL.REPORT_FAULT, "fault_info",
                "/v2/service/connector_monitor/cycle_report_healthy request failed");
    }

    @Test
    void failedFaultIsRetriedOnce() throws Exception {
        Monitor.publishThrowable("disk full");
        // Counted with no waiting, so both attempts must finish before publishThrowable returns.
        assertEquals(2, service.matching(XLINK_API_URL.REPORT_FAULT, "fault_info", "disk full").size());
    }
}

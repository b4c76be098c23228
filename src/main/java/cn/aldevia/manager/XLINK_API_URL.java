/*
 * Relative paths that ApiManager appends to Config.apiHost for its token, heartbeat and fault
 * requests.
 */
package cn.aldevia.manager;

public interface XLINK_API_URL {

    String CYCLE_REPORT_HEALTHY = "/v2/service/connector_monitor/cycle_report_healthy";

    String REPORT_FAULT = "/v2/service/connector_monitor/report_fault";

    String ACCESS_AUTH = "/v2/accesskey_auth";


}

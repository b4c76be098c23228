/*
 * Heartbeat with an extra fault description; the parent constructor null-checks the six required
 * fields, while faultInfo is stored unchecked and may be null.
 */
package domain;

public class XagentFaultHeartBeat extends XagentHeartBeat {

    private String faultInfo;

    public XagentFaultHeartBeat(String appId, String projectId, String sdkVersion, String name, String ip, String pid, String certificateId, Long localTime, String faultInfo) {
        super(appId, projectId, sdkVersion, name, ip, pid, certificateId, localTime);
        this.faultInfo = faultInfo;
    }

    public String getFaultInfo() {
        return faultInfo;
    }

}

/*
 * Quartz job that sends one heartbeat per run, built from the static Config values and the current
 * time. When ApiManager reports the heartbeat as failed, the job follows it with a fault report
 * whose info names the heartbeat path. All failures stay inside the job and are only logged.
 */
package cn.aldevia.quartz;

import cn.aldevia.config.Config;
import cn.aldevia.manager.ApiManager;
import cn.aldevia.manager.XLINK_API_URL;

import domain.XagentFaultHeartBeat;
import domain.XagentHeartBeat;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XagentHeartBeatJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(XagentHeartBeatJob.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            // One timestamp serves both the debug log and the heartbeat's localTime.
            long now = System.currentTimeMillis();
            log.debug("[MONITOR] XagentHeartBeatJob time:{}", now);

            XagentHeartBeat xagentHeartBeat = XagentHeartBeat.builder()
                    .appId(Config.appId)
                    .ip(Config.ip.get())
                    .pid(Config.pid.get())
                    .sdkVersion(Config.sdkVersion)
                    .projectId(Config.projectId)
                    .certificateId(Config.certificateId)
                    .name(Config.name)
                    .localTime(now)
                    .build();

            boolean reported = ApiManager.instance().cycleReportHealthy(xagentHeartBeat);
            if (!reported) {
                log.warn("[MONITOR] {} request failed", XLINK_API_URL.CYCLE_REPORT_HEALTHY);
                // The fault report's result is ignored. Its local time is taken anew, so it is at
                // or after the heartbeat's.
                ApiManager.instance().reportFault(new XagentFaultHeartBeat(xagentHeartBeat.getAppId(),
                        xagentHeartBeat.getProjectId(),
                        xagentHeartBeat.getSdkVersion(),
                        xagentHeartBeat.getName(),
                        xagentHeartBeat.getIp(),
                        xagentHeartBeat.getPid(),
                        xagentHeartBeat.getCertificateId(),
                        System.currentTimeMillis(),
                        XLINK_API_URL.CYCLE_REPORT_HEALTHY.concat(" request failed")));
            }
        } catch (Exception e) {
            // Any exception, including a JSON parse failure or an ApiManager initialization error,
            // is logged and swallowed, so execute never throws JobExecutionException.
            log.error("XagentHeartBeatJob e:{}", e);
        }
    }
}

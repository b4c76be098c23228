/*
 * Entry points for the monitoring client. init copies a ConfigInit into the static Config fields
 * once and then starts the Quartz manager, while publishThrowable sends a fault report through
 * ApiManager. publishThrowable throws until init has run, and both rely on the shared Config. The
 * first ApiManager use builds its singleton from Config.apiHost, so the copy must come before any
 * report.
 */
package cn.aldevia;

import cn.aldevia.config.Config;
import cn.aldevia.manager.ApiManager;
import cn.aldevia.manager.XLINK_API_URL;
import cn.aldevia.quartz.QuartzManager;

import domain.XagentFaultHeartBeat;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Monitor {
    private static final Logger log = LoggerFactory.getLogger(Monitor.class);

    /**
     * A second call throws without touching Config or starting the Quartz manager again.
     */
    public static void init(ConfigInit configInit) throws Exception {
        if (!Config.isConfig.get()) {
            Config.apiHost = configInit.getApiHost();
            Config.appId = configInit.getAppId();
            Config.appSecret = configInit.getAppSecret();
            Config.projectId = configInit.getProjectId();
            Config.sdkVersion = configInit.getSdkVersion();
            Config.name = configInit.getName();
            Config.certificateId = configInit.getCertificateId();
            // The flag is set only after every field is copied, so a true flag means Config is
            // filled.
            Config.isConfig.set(true);
        } else {
            throw new Exception("Monitor init is repeat!");
        }
        QuartzManager.instance().init();
    }

    public static void publishThrowable(String msg) throws Exception {
        // A null message fails here, before the configuration check.
        Objects.requireNonNull(msg);
        if (Config.isConfig.get()) {
            log.info("[MONITOR] publishThrowable msg -> {}", msg);
        } else {
            throw new Exception("Monitor not configured!");
        }
        boolean reported = ApiManager.instance().reportFault(
                new XagentFaultHeartBeat(Config.appId, Config.projectId, Config.sdkVersion, Config.name,
                        Config.ip.get(), Config.pid.get(), Config.certificateId, System.currentTimeMillis(), msg));
        // A failed report is retried once with a fresh timestamp. The retry's outcome is not
        // checked, and the method returns normally either way.
        if (!reported) {
            log.warn("[MONITOR] {} request failed", XLINK_API_URL.REPORT_FAULT);
            ApiManager.instance().reportFault(
                    new XagentFaultHeartBeat(Config.appId, Config.projectId, Config.sdkVersion, Config.name,
                            Config.ip.get(), Config.pid.get(), Config.certificateId, System.currentTimeMillis(), msg));
        }
    }
}

package cn.aldevia.config;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Static settings that Monitor.init fills once from a ConfigInit; isConfig tells whether it has
 * run. ip and pid describe this machine and process and are worked out when the class loads.
 */
public class Config {

    public static String apiHost;

    public static String appId;

    public static String appSecret;

    public static String projectId;

    public static String sdkVersion;

    public static String name;

    public static String certificateId;

    public static final AtomicBoolean isConfig = new AtomicBoolean(false);

    public static final AtomicReference<String> ip = new AtomicReference<>(localIp());

    public static final AtomicReference<String> pid =
            new AtomicReference<>(String.valueOf(ProcessHandle.current().pid()));

    /**
     * The address that this host's name resolves to, or the loopback address when it resolves to
     * none.
     */
    private static String localIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}

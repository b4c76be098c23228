package cn.aldevia.example;

import cn.aldevia.ConfigInit;
import cn.aldevia.Monitor;

/**
 * A service that uses the SDK: it starts monitoring, reports one fault, and leaves the heartbeats
 * running until it is stopped.
 * Arguments: apiHost appId appSecret projectId name sdkVersion message [certificateId]
 */
public class MonitorExample {

    public static void main(String[] args) throws Exception {
        Monitor.init(ConfigInit.builder().apiHost(args[0]).appId(args[1]).appSecret(args[2]).projectId(args[3])
                .name(args[4]).sdkVersion(args[5]).certificateId(args.length > 7 ? args[7] : null).build());
        Monitor.publishThrowable(args[6]);
    }
}

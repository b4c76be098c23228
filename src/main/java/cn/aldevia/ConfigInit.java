/*
 * Builder-made settings that Monitor.init copies into Config; Lombok's NonNull makes build throw
 * NullPointerException for any null field except certificateId.
 */
package cn.aldevia;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Builder
@Getter
public class ConfigInit {
    @NonNull
    private String apiHost;
    @NonNull
    private String appId;
    @NonNull
    private String appSecret;
    @NonNull
    private String projectId;
    @NonNull
    private String sdkVersion;
    @NonNull
    private String name;
    private String certificateId;
}

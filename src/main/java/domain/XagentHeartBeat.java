/*
 * Holds one heartbeat record made of six required string fields plus an optional certificate id
 * and local time. Code outside the package creates it through builder(), because the constructor
 * is package-private. The builder's setters only collect values, and build() passes them to the
 * constructor, where the null checks happen. Only getters are public; the protected fields can
 * still be written by subclasses and by code in the same package.
 */
package domain;

import java.beans.ConstructorProperties;

import lombok.NonNull;

public class XagentHeartBeat {

    @NonNull
    protected String appId;

    @NonNull
    protected String projectId;

    @NonNull
    protected String sdkVersion;

    @NonNull
    protected String name;

    @NonNull
    protected String ip;

    @NonNull
    protected String pid;

    /**
     * Optional; the constructor does not check it, so it may be null.
     */
    protected String certificateId;

    /**
     * Boxed Long, so it may be null; no unit or range is enforced here.
     */
    protected Long localTime;

    /**
     * Checks the required arguments in declaration order and throws NullPointerException naming
     * the first null one, so a builder given only appId fails with the message "projectId". Fields
     * are assigned only after every check passes.
     */
    @ConstructorProperties({"appId", "projectId", "sdkVersion", "name", "ip", "pid", "certificateId", "localTime"})
    XagentHeartBeat(@NonNull String appId, @NonNull String projectId, @NonNull String sdkVersion, @NonNull String name, @NonNull String ip, @NonNull String pid, String certificateId, Long localTime) {
        if (appId == null) {
            throw new NullPointerException("appId");
        }
        if (projectId == null) {
            throw new NullPointerException("projectId");
        }
        if (sdkVersion == null) {
            throw new NullPointerException("sdkVersion");
        }
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (ip == null) {
            throw new NullPointerException("ip");
        }
        if (pid == null) {
            throw new NullPointerException("pid");
        }
        this.appId = appId;
        this.projectId = projectId;
        this.sdkVersion = sdkVersion;
        this.name = name;
        this.ip = ip;
        this.pid = pid;
        this.certificateId = certificateId;
        this.localTime = localTime;
    }

    public static XagentHeartBeatBuilder builder() {
        return new XagentHeartBeatBuilder();
    }

    /**
     * Mutable collector whose setters accept null and do no validation; each returns this so calls
     * can be chained.
     */
    public static class XagentHeartBeatBuilder {
        private String appId;
        private String projectId;
        private String sdkVersion;
        private String name;
        private String ip;
        private String pid;
        private String certificateId;
        private Long localTime;

        XagentHeartBeatBuilder() {
        }

        public XagentHeartBeatBuilder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public XagentHeartBeatBuilder projectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public XagentHeartBeatBuilder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public XagentHeartBeatBuilder name(String name) {
            this.name = name;
            return this;
        }

        public XagentHeartBeatBuilder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public XagentHeartBeatBuilder pid(String pid) {
            this.pid = pid;
            return this;
        }

        public XagentHeartBeatBuilder certificateId(String certificateId) {
            this.certificateId = certificateId;
            return this;
        }

        public XagentHeartBeatBuilder localTime(Long localTime) {
            this.localTime = localTime;
            return this;
        }

        /**
         * Creates a new heartbeat from the current values on every call, so one builder can
         * produce several objects; a null required field surfaces here as NullPointerException,
         * not in its setter.
         */
        public XagentHeartBeat build() {
            return new XagentHeartBeat(appId, projectId, sdkVersion, name, ip, pid, certificateId, localTime);
        }

        @Override
        public String toString() {
            // Prints every collected value, including nulls and values that build() would reject.
            return "XagentHeartBeat.XagentHeartBeatBuilder(appId=" + this.appId + ", projectId=" + this.projectId + ", sdkVersion=" + this.sdkVersion + ", name=" + this.name + ", ip=" + this.ip + ", pid=" + this.pid + ", certificateId=" + this.certificateId + ", localTime=" + this.localTime + ")";
        }
    }

    /**
     * The constructor guarantees a non-null value when the object is created.
     */
    @NonNull
    public String getAppId() {
        return this.appId;
    }

    @NonNull
    public String getProjectId() {
        return this.projectId;
    }

    @NonNull
    public String getSdkVersion() {
        return this.sdkVersion;
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    @NonNull
    public String getIp() {
        return this.ip;
    }

    @NonNull
    public String getPid() {
        return this.pid;
    }

    /**
     * May return null, since the constructor accepts a null certificate id.
     */
    public String getCertificateId() {
        return this.certificateId;
    }

    public Long getLocalTime() {
        return this.localTime;
    }
}

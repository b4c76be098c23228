/*
 * Sends the monitor's HTTP calls to the host in Config.apiHost: a key/secret exchange for an
 * access token, periodic heartbeats and fault reports. Each report turns its domain object into a
 * snake_case JSON body, puts the cached token in the Access-Token header, and returns true only on
 * status 200. The token is the shared state: acquireXlinkToken fills it on demand, and a 401 from
 * either report clears it so that a later call fetches a new one. Monitor and the Quartz heartbeat
 * job both call in, possibly from different threads.
 */
package cn.aldevia.manager;

import cn.aldevia.config.Config;
import cn.aldevia.http.OKHttp;
import cn.aldevia.http.OKHttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import domain.XagentFaultHeartBeat;
import domain.XagentHeartBeat;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eagerly built singleton. It is created when this class is first used, so Config.apiHost must
 * already be set, or class initialization fails, and appId and appSecret are read for the token.
 */
public class ApiManager {

    private static final Logger log = LoggerFactory.getLogger(ApiManager.class);

    private String apiPublicUrl;

    private static final int SUCCESS = 200;

    private static final int UNAUTHORIZED = 401;

    private static final String API_ACCESS_TOKEN_KEY = "Access-Token";

    private static final String CORP_ID_KEY = "Corp-ID";

    /**
     * Volatile, so a token stored or cleared by one calling thread is seen by the next request
     * made from another.
     */
    private volatile Optional<String> accessToken = Optional.empty();

    private static final ApiManager singleton = new ApiManager();

    public static ApiManager instance() {
        return singleton;
    }

    private ApiManager() {
        this.apiPublicUrl = Objects.requireNonNull(Config.apiHost);
        // A failed token request leaves no token; the next call asks again.
        acquireXlinkToken();
    }

    /**
     * Requests a token only while none is cached. Once stored, the token is reused until a 401
     * reply drops it. Yields an empty string while no token can be had.
     */
    private String acquireXlinkToken() {
        if (!accessToken.isPresent()) {
            getTokenByKeySecret(Config.appId, Config.appSecret)
                    .ifPresent(t -> accessToken = Optional.of(t));
        }
        return accessToken.orElse("");
    }

    public Optional<String> getTokenByKeySecret(String appId, String appSecret) {
        // The URL is the configured host followed by the relative path, for example host +
        // "/v2/accesskey_auth".
        String url = Objects.requireNonNull(apiPublicUrl) + XLINK_API_URL.ACCESS_AUTH;
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("id", appId);
        paramMap.put("secret", appSecret);
        String paramData = JSONObject.toJSON(paramMap).toString();

        Map<String, String> headers = new HashMap<>();
        // No token header is sent here, because the credentials travel in the JSON body as id and
        // secret.
        OKHttpResponse okHttpResponse = OKHttp.instance().post(url, paramData, headers, null);
        if (okHttpResponse.getHttpReturnCode() == SUCCESS) {
            // The token is the access_token field of the JSON reply.
            return Optional.of(JSON.parseObject(okHttpResponse.getContent()).getString("access_token"));
        } else {
            // Any status other than 200 yields empty, so acquireXlinkToken keeps no token and asks
            // again on its next call.
            return Optional.empty();
        }
    }

    /**
     * 心跳上包
     */

    public boolean cycleReportHealthy(XagentHeartBeat xagentHeartBeat) {
        String url = Objects.requireNonNull(apiPublicUrl) + XLINK_API_URL.CYCLE_REPORT_HEALTHY;
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("app_id", xagentHeartBeat.getAppId());
        paramMap.put("project_id", xagentHeartBeat.getProjectId());
        paramMap.put("sdk_version", xagentHeartBeat.getSdkVersion());
        paramMap.put("name", xagentHeartBeat.getName());
        paramMap.put("ip", xagentHeartBeat.getIp());
        paramMap.put("pid", xagentHeartBeat.getPid());
        paramMap.put("certificate_id", xagentHeartBeat.getCertificateId());
        paramMap.put("local_time", xagentHeartBeat.getLocalTime());

        String requestBody = JSONObject.toJSON(paramMap).toString();
        // Returns the cached token, or asks for one while none is held.
        OKHttpResponse okHttpResponse = OKHttp.instance().post(url, requestBody, new HashMap<String, String>(1) {
            {
                // The token is fetched while the header map is built, before the post. With no
                // cached token this call first makes an auth request, and if that fails the header
                // carries an empty string.
                put(API_ACCESS_TOKEN_KEY, acquireXlinkToken());
            }
        }, null);
        log.debug("[MONITOR] cycleReportHealthy request body:{}", requestBody);
        // Only status 200 counts as success. Every other status is logged and reported as false;
        // a 401 also drops the token.
        if (okHttpResponse.getHttpReturnCode() == SUCCESS) {
            // On 200 the body must parse as JSON; a parse failure throws out of this method, and
            // the heartbeat job's catch absorbs it.
            JSONObject jsonObject = JSONObject.parseObject(okHttpResponse.getContent());
            long serverTime = jsonObject.getLongValue("server_time");
            long localTime = jsonObject.getLongValue("local_time");
            return true;
        } else {
            log.error("[MONITOR] url -> {} resp code -> {}", XLINK_API_URL.CYCLE_REPORT_HEALTHY, okHttpResponse.getHttpReturnCode());
            if (okHttpResponse.getHttpReturnCode() == UNAUTHORIZED) {
                accessToken = Optional.empty();
            }
            return false;
        }
    }

    /**
     * 故障上包
     */

    public boolean reportFault(XagentFaultHeartBeat xagentHeartBeat) {
        String url = Objects.requireNonNull(apiPublicUrl) + XLINK_API_URL.REPORT_FAULT;
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("app_id", xagentHeartBeat.getAppId());
        paramMap.put("project_id", xagentHeartBeat.getProjectId());
        paramMap.put("sdk_version", xagentHeartBeat.getSdkVersion());
        paramMap.put("name", xagentHeartBeat.getName());
        paramMap.put("ip", xagentHeartBeat.getIp());
        paramMap.put("pid", xagentHeartBeat.getPid());
        paramMap.put("certificate_id", xagentHeartBeat.getCertificateId());
        paramMap.put("local_time", xagentHeartBeat.getLocalTime());
        // fault_info carries the caller's message text; for example, the heartbeat job sends the
        // heartbeat path followed by " request failed".
        paramMap.put("fault_info", xagentHeartBeat.getFaultInfo());

        String requestBody = JSONObject.toJSON(paramMap).toString();
        OKHttpResponse okHttpResponse = OKHttp.instance().post(url, requestBody, new HashMap<String, String>(1) {
            {
                put(API_ACCESS_TOKEN_KEY, acquireXlinkToken());
            }
        }, null);
        log.debug("[MONITOR] reportFault request body:{}", requestBody);
        // Unlike the heartbeat, the reply body is not read on success.
        if (okHttpResponse.getHttpReturnCode() == SUCCESS) {
            return true;
        } else {
            log.error("[MONITOR] url -> {} resp code -> {}", XLINK_API_URL.REPORT_FAULT, okHttpResponse.getHttpReturnCode());
            if (okHttpResponse.getHttpReturnCode() == UNAUTHORIZED) {
                accessToken = Optional.empty();
            }
            return false;
        }
    }
}

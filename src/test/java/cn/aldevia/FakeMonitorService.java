package cn.aldevia;

import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.aldevia.manager.XLINK_API_URL;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;

/**
 * A monitoring service on 127.0.0.1 for the tests: it issues token, answers every other path with
 * one code, or 401 without token, and records each request.
 */
class FakeMonitorService {

    static final String TOKEN = "token-1";

    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    /**
     * The token issued and accepted; a test changes it to revoke the one issued before.
     */
    volatile String token = TOKEN;

    /**
     * How many token requests are answered 500 before one is answered.
     */
    final AtomicInteger refusedTokenRequests = new AtomicInteger();

    private final MockWebServer server = new MockWebServer();

    FakeMonitorService(int code) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                boolean auth = request.getUrl().encodedPath().equals(XLINK_API_URL.ACCESS_AUTH);
                if (auth ? refusedTokenRequests.getAndDecrement() > 0 : !token.equals(request.getHeaders().get("Access-Token"))) {
                    return new MockResponse.Builder().code(auth ? 500 : 401).build();
                }
                return new MockResponse.Builder().code(auth ? 200 : code)
                        .body(auth ? "{\"access_token\":\"" + token + "\"}" : "{}").build();
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    /**
     * Monitor.init as a service calls it, pointed at this server.
     */
    void initMonitor() throws Exception {
        Monitor.init(ConfigInit.builder().apiHost("http://127.0.0.1:" + server.getPort()).appId("app-1")
                .appSecret("secret-1").projectId("project-1").sdkVersion("1.0").name("orders")
                .certificateId("cert-1").build());
    }

    static JSONObject body(RecordedRequest request) {
        return JSON.parseObject(request.getBody().utf8());
    }

    /**
     * The requests to path so far whose body holds value under key.
     */
    List<RecordedRequest> matching(String path, String key, String value) {
        return requests.stream().filter(r -> r.getUrl().encodedPath().equals(path)
                && value.equals(body(r).getString(key))).collect(Collectors.toList());
    }

    /**
     * Waits up to ten seconds for a request that matching finds, and returns the first.
     */
    RecordedRequest await(String path, String key, String value) throws InterruptedException {
        for (int i = 0; i < 100 && matching(path, key, value).isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<RecordedRequest> found = matching(path, key, value);
        assertFalse(found.isEmpty(), "no request to " + path + " with " + key + " " + value);
        return found.get(0);
    }
}

package cn.aldevia.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton holding the one OkHttp client that every request shares.
 */
public class OKHttp {

    private static final Logger log = LoggerFactory.getLogger(OKHttp.class);

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * The code of a response to a request that got no answer.
     */
    public static final int NO_RESPONSE = -1;

    private static final OKHttp singleton = new OKHttp();

    private final OkHttpClient client = new OkHttpClient();

    public static OKHttp instance() {
        return singleton;
    }

    private OKHttp() {
    }

    /**
     * Posts json with each header and tags the request with tag, which may be null. A request that
     * fails before an answer is logged and yields NO_RESPONSE with no content; it never throws.
     */
    public OKHttpResponse post(String url, String json, Map<String, String> headers, Object tag) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).tag(tag);
        headers.forEach(builder::header);
        try (Response response = client.newCall(builder.build()).execute()) {
            return new OKHttpResponse(response.code(), response.body().string());
        } catch (IOException e) {
            log.error("[MONITOR] post {} failed: {}", url, e.toString());
            return new OKHttpResponse(NO_RESPONSE, null);
        }
    }
}

/*
 * A stand-in for the monitoring service that the SDK reports to, not that service itself: it serves
 * the three paths of cn/aldevia/manager/XLINK_API_URL.java on 127.0.0.1 so that the SDK can be
 * tried here. Run it with the JDK alone: java stubs/MonitorServiceStub.java PORT APP_ID APP_SECRET
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MonitorServiceStub {

    /**
     * One member of a flat JSON object: a string (group 3, escapes kept) or a bare value (group 2).
     */
    private static final Pattern MEMBER =
            Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

    private static final List<String> PRINTED = List.of("id", "app_id", "name", "ip", "pid", "fault_info");

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String appId = args[1];
        String appSecret = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/accesskey_auth", exchange -> {
            Map<String, String> body = read(exchange);
            if (appId.equals(body.get("id")) && appSecret.equals(body.get("secret"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply(exchange, body, 200, "{\"access_token\":\"" + token + "\"}");
            } else {
                reply(exchange, body, 403, "{\"error\":\"wrong id or secret\"}");
            }
        });
        server.createContext("/v2/service/connector_monitor/cycle_report_healthy", exchange -> report(exchange,
                body -> "{\"server_time\":" + System.currentTimeMillis() + ",\"local_time\":" + body.get("local_time") + "}"));
        server.createContext("/v2/service/connector_monitor/report_fault", exchange -> report(exchange, body -> "{}"));
        server.start();
        System.out.println("monitoring service stand-in listening on http://127.0.0.1:" + port);
    }

    /**
     * Answers with answer(body) when the Access-Token header holds an issued token, else 401.
     */
    private static void report(HttpExchange exchange, Function<Map<String, String>, String> answer) throws IOException {
        Map<String, String> body = read(exchange);
        if (tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Access-Token")))) {
            reply(exchange, body, 200, answer.apply(body));
        } else {
            reply(exchange, body, 401, "{\"error\":\"no valid Access-Token\"}");
        }
    }

    private static Map<String, String> read(HttpExchange exchange) throws IOException {
        Map<String, String> body = new HashMap<>();
        Matcher m = MEMBER.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            body.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
        }
        return body;
    }

    /**
     * Prints one line for the request and sends the answer.
     */
    private static void reply(HttpExchange exchange, Map<String, String> body, int code, String answer) throws IOException {
        StringBuilder line = new StringBuilder(exchange.getRequestURI().getPath());
        PRINTED.stream().filter(body::containsKey).forEach(k -> line.append(' ').append(k).append('=').append(body.get(k)));
        System.out.println(line.append(" -> ").append(code));
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

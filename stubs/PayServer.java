/*
 * Stand-in for the SDK's server: serves only getPayList (POST /pay/getPayList), for the example
 * and for trying the SDK on this machine. JDK only.
 *
 * Start: java stubs/PayServer.java <port> <config.json>
 * With no or an empty "token" form field it answers a code other than 200 and no data; otherwise
 * code 200 with the config file's JSON as data, read at each request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class PayServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path config = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/pay/getPayList", exchange -> {
            try (exchange) {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply = token(form).isEmpty()
                        ? "{\"code\":401,\"msg\":\"token required\"}"
                        : "{\"code\":200,\"data\":" + Files.readString(config) + "}";
                send(exchange, reply);
            }
        });
        server.start();
        System.out.println("PayServer on http://localhost:" + port + "/ serving " + config);
    }

    private static String token(String form) {
        for (String field : form.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2 && URLDecoder.decode(pair[0], StandardCharsets.UTF_8).equals("token")) {
                return URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, String reply) throws IOException {
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

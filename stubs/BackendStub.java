/*
 * Stand-in for the traffic light backend (a server that commands other machines, so it is not rebuilt): a
 * small HTTP server on this machine that does the backend's part for the endpoints in TextConfig, from a data
 * file {"<device id>": {"transactions": [...], "plans": [...], "periods": [...]}}:
 *   GET lastest_transaction/{id}         the device's next queued transaction, each once, then {"data": null}
 *   GET tlc/intersections/plans/{id}     {"data": [plan rows]}
 *   GET tlc/intersections/periods/{id}   {"data": [period rows]}
 *   POST device_status, change_status, device_logs, GET tlc_phases_recevied/{state}/{id}: recorded, answered 200
 * Every call is printed and recorded with its fields. A GET for an unknown device id gets 404 {"errors": "..."}.
 * Run: BackendStub <port> <data file>; the app reaches it at http://127.0.0.1:<port>/ (APIClient.BASE_URL_PROPERTY).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStub {
    private final HttpServer server;
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private JsonObject devices;

    public static void main(String[] args) throws IOException {
        BackendStub backend = new BackendStub(Integer.parseInt(args[0]));
        backend.load(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("backend stand-in: http://127.0.0.1:" + backend.port() + "/");
    }

    public BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Takes the devices' queued transactions and plans from the data file's text. */
    public synchronized void load(String data) {
        devices = new JsonParser().parse(data).getAsJsonObject();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Each call so far, as "METHOD path decoded-form-fields". */
    public List<String> calls() {
        return calls;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String fields = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
        String call = (exchange.getRequestMethod() + " " + path + " " + fields).trim();
        calls.add(call);
        System.out.println("backend: " + call);

        String[] parts = path.split("/");
        JsonObject device = devices.getAsJsonObject(parts[parts.length - 1]);
        int status = 200;
        String answer = "{}";
        if (exchange.getRequestMethod().equals("GET") && device == null) {
            status = 404;
            answer = "{\"errors\": \"unknown device " + parts[parts.length - 1] + "\"}";
        } else if (path.startsWith("lastest_transaction/")) {
            JsonArray queue = device.getAsJsonArray("transactions");
            answer = "{\"data\": " + (queue == null || queue.size() == 0 ? "null" : queue.remove(0)) + "}";
        } else if (path.startsWith("tlc/intersections/")) {
            answer = "{\"data\": " + device.get(parts[2]) + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

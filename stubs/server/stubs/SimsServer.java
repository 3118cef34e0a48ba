// Stand-in for the two outside servers the app talks to, on a free loopback port: the PTA SIM lookup
// (redirect.php), answered from the register in stubs/server/sims.csv, and the app's own API
// (v1.php?save_pta_sims=true), which keeps each posted record in memory and prints it as one line.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.ns.simsdetailssystem.utilities.Globals;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

public class SimsServer {
    private static final List<String> OPERATORS = Arrays.asList("Mobilink", "Telenor", "Ufone", "Zong", "Warid", "Total");
    public final List<Map<String, String>> saved = Collections.synchronizedList(new ArrayList<>());
    private final List<String> register = Files.readAllLines(Paths.get("stubs/server/sims.csv"));
    private final HttpServer server;

    /** Starts the server and points the app's Globals at it. */
    public SimsServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/redirect.php", this::lookup);
        server.createContext("/v1.php", this::save);
        server.start();
        String base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        Globals.BASEURL = base + "v1.php?";
        Globals.Saved_PTA_SIMS = Globals.BASEURL + "save_pta_sims=true";
        Globals.PTA_SERVER_URL = base + "redirect.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** Counts the owner's SIMs per operator; the third table's td 5, 7, ..., 15 hold the counts. */
    private void lookup(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        boolean cnic = form.containsKey("subCnic");
        String number = cnic ? form.get("subCnic") : form.get("fid");
        int[] counts = new int[OPERATORS.size()];
        for (String line : register) {
            String[] sim = line.split(",");
            if (sim[0].equals(number)) {
                counts[OPERATORS.indexOf(sim[1])]++;
                counts[OPERATORS.size() - 1]++;
            }
        }
        StringBuilder page = new StringBuilder("<html><body><table><tr><td>PTA</td></tr></table><table></table>");
        if (counts[OPERATORS.size() - 1] == 0) {
            page.append("<p>The number's validity is not reflected.</p>");
        } else {
            page.append("<table><tr><td>").append(cnic ? "CNIC" : "Passport").append("</td><td>").append(number)
                    .append("</td></tr><tr><td>Operator</td><td>SIMs</td></tr>");
            for (int i = 0; i < counts.length; i++) {
                page.append("<tr><td>").append(OPERATORS.get(i)).append("</td><td>").append(counts[i]).append("</td></tr>");
            }
            page.append("</table>");
        }
        reply(exchange, page.append("</body></html>").toString());
    }

    private void save(HttpExchange exchange) throws IOException {
        Map<String, String> record = form(exchange);
        saved.add(record);
        System.out.println("API stand-in saved " + record);
        reply(exchange, record.toString());
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Replaces the vendor's report and log servers named by the app's URLs (exceptions.jsp for crash
 * reports, log.jsp for the one-time log upload). Plain Java, not part of the app:
 *   java server.ReportServer <port> [file]
 * accepts POSTs to /exceptions.jsp and /log.jsp and appends what it received to the file
 * (reports.txt by default). Point the URLs' host names at this machine in the hosts file.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public final class ReportServer implements HttpHandler {
    private final File file;

    private ReportServer(File file) {
        this.file = file;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ReportServer <port> [file]");
            System.exit(2);
        }
        HttpServer server = start(null, Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "reports.txt"));
        System.out.println("listening on port " + server.getAddress().getPort());
    }

    /** Starts serving on host:port (all addresses when host is null; port 0 picks a free one). */
    public static HttpServer start(String host, int port, File file) throws IOException {
        HttpServer server = HttpServer.create(host == null ? new InetSocketAddress(port)
                : new InetSocketAddress(host, port), 0);
        ReportServer handler = new ReportServer(file);
        server.createContext("/exceptions.jsp", handler);
        server.createContext("/log.jsp", handler);
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                body.write(buffer, 0, n);
            String entry = "=== " + new Date() + " " + exchange.getRequestURI().getPath() + " from "
                    + exchange.getRemoteAddress().getAddress().getHostAddress() + "\n"
                    + body.toString(StandardCharsets.UTF_8.name()) + "\n";
            synchronized (ReportServer.class) {
                OutputStream out = new FileOutputStream(file, true);
                try {
                    out.write(entry.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            byte[] ok = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
        } finally {
            exchange.close();
        }
    }
}

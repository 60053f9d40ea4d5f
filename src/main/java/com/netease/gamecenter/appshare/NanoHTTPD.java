/*
 * Runs a minimal HTTP/1.1 server built from daemon threads. start binds the socket and starts an
 * accept loop, which starts one ClientHandler thread per connection. Each handler merges query and
 * form-body parameters into one map and calls serve. It then writes the reply with Content-Length
 * and Connection: close, and closes the socket. A runtime exception from serve becomes a 500 reply
 * carrying the exception text.
 */
package com.netease.gamecenter.appshare;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small HTTP server for the Wi-Fi share: one thread accepts, each connection is a session (ClientHandler)
 * that parses one request (query and form parameters, lower-case headers), hands it to serve(...) and
 * writes the response. stop() stops it.
 */
public abstract class NanoHTTPD {

    public enum Method { GET, PUT, POST, DELETE, HEAD, OPTIONS }

    public static class Response {
        public enum Status {
            OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), NOT_MODIFIED(304, "Not Modified"),
            BAD_REQUEST(400, "Bad Request"), FORBIDDEN(403, "Forbidden"), NOT_FOUND(404, "Not Found"),
            RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"), INTERNAL_ERROR(500, "Internal Server Error");

            final int code;
            final String text;

            Status(int code, String text) {
                this.code = code;
                this.text = text;
            }
        }

        final Status status;
        final String mime;
        final InputStream data;
        /**
         * The number of body bytes send copies; it also fills Content-Length unless a header with
         * exactly that name was added.
         */
        final long length;
        /**
         * Extra headers, written after Content-Type; keys are matched case-sensitively.
         */
        final Map<String, String> headers = new HashMap<>();

        Response(Status status, String mime, InputStream data, long length) {
            this.status = status;
            this.mime = mime;
            this.data = data;
            this.length = length;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }
    }

    private final String hostname;
    private final int port;
    private ServerSocket serverSocket;

    public NanoHTTPD(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    public static Response newFixedLengthResponse(Response.Status status, String mime, String text) {
        // Length is counted in UTF-8 bytes, not chars: "é" is 1 char but 2 bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return new Response(status, mime, new ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response newFixedLengthResponse(Response.Status status, String mime, InputStream data, long length) {
        return new Response(status, mime, data, length);
    }

    public static Response newFixedLengthResponse(String text) {
        // Defaults to status 200 and text/html.
        return newFixedLengthResponse(Response.Status.OK, "text/html", text);
    }

    public abstract Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms,
                                   Map<String, String> files, ClientHandler session);

    protected ClientHandler createClientHandler(Socket socket, InputStream inputStream) {
        return new ClientHandler(inputStream, socket);
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        // A null hostname binds every local address on the port.
        serverSocket.bind(hostname == null ? new InetSocketAddress(port) : new InetSocketAddress(hostname, port));
        // The accept thread keeps its own reference, so a later start() replacing the field
        // doesn't change which socket this loop watches.
        final ServerSocket server = serverSocket;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        Thread session = new Thread(createClientHandler(socket, socket.getInputStream()));
                        // Daemon threads don't keep the process alive.
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        // accept throws once stop closes the socket, which ends the loop; any
                        // other accept failure ends it as well.
                        return;
                    }
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Stops accepting; sessions under way finish.
     */
    public void stop() {
        try {
            if (serverSocket != null) {
                // Closing makes the blocked accept throw and ends the accept thread; open sessions
                // hold their own sockets and run on.
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    public class ClientHandler implements Runnable {
        private final InputStream inputStream;
        private final Socket socket;

        public ClientHandler(InputStream inputStream, Socket socket) {
            this.inputStream = inputStream;
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                // A stream that ends at once gives "null", which splits into one part. The uri
                // then defaults to "/", and "null" fails Method.valueOf, so the method becomes
                // GET.
                String[] line = String.valueOf(in.readLine()).split(" ");
                Map<String, String> headers = new HashMap<>(), parms = new HashMap<>();
                // Headers end at the first blank line or at end of stream. Names are trimmed and
                // lower-cased, and a repeated name keeps its last value. A line with no colon, or
                // one that starts with a colon, is skipped.
                for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
                    int i = h.indexOf(':');
                    if (i > 0) {
                        headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
                    }
                }
                String uri = line.length > 1 ? line[1] : "/";
                if (uri.contains("?")) {
                    // Query parameters go in first, so a body field with the same name overwrites
                    // them.
                    decodeParms(uri.substring(uri.indexOf('?') + 1), parms);
                }
                int length;
                try {
                    // A non-numeric Content-Length gets a 400 reply without serve being called; a
                    // negative one reads no body.
                    length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                } catch (NumberFormatException e) {
                    send(newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "Bad Request"));
                    return;
                }
                StringBuilder body = new StringBuilder();
                // The reader yields chars but Content-Length counts bytes, so each char adds its
                // UTF-8 width. For example, "aé" counts 1 + 2 = 3, and each half of a surrogate
                // pair adds 2, making 4 for the pair. Reading stops early if the stream ends.
                for (int n = 0; n < length; ) {
                    int c = in.read();
                    if (c < 0) {
                        break;
                    }
                    body.append((char) c);
                    n += c < 0x80 ? 1 : c < 0x800 ? 2 : Character.isSurrogate((char) c) ? 2 : 3;
                }
                // The body is always parsed as URL-encoded pairs, whatever its content type.
                decodeParms(body.toString(), parms);
                Method method;
                try {
                    method = Method.valueOf(line[0]);
                } catch (IllegalArgumentException e) {
                    // valueOf is case-sensitive, so a lower-case or unknown method name is served
                    // as GET.
                    method = Method.GET;
                }
                Response response;
                try {
                    // The uri is decoded whole, query string included, before serve sees it, and
                    // files is always empty. A malformed % escape throws inside this try and
                    // yields the 500 reply.
                    response = serve(URLDecoder.decode(uri, "UTF-8"), method, headers, parms, new HashMap<String, String>(), this);
                } catch (RuntimeException e) {
                    response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
                }
                send(response);
            } catch (IOException ignored) {
            } finally {
                try {
                    // The socket is closed on every path, which matches the Connection: close
                    // header.
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void decodeParms(String query, Map<String, String> parms) throws IOException {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                // A pair needs a name before '=': "a=1&b&=2" keeps only a. A pair with a malformed
                // escape is skipped.
                if (i > 0) {
                    try {
                        parms.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        private void send(Response response) throws IOException {
            OutputStream out = socket.getOutputStream();
            PrintWriter pw = new PrintWriter(out);
            pw.print("HTTP/1.1 " + response.status.code + " " + response.status.text + "\r\n");
            pw.print("Content-Type: " + response.mime + "\r\n");
            if (!response.headers.containsKey("Content-Length")) {
                pw.print("Content-Length: " + response.length + "\r\n");
            }
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                pw.print(h.getKey() + ": " + h.getValue() + "\r\n");
            }
            pw.print("Connection: close\r\n\r\n");
            // The header text is flushed through the writer before body bytes go straight to the
            // socket stream, so they arrive in order.
            pw.flush();
            // Copies at most length bytes in 16 KB chunks. For example, length 40000 reads 16384,
            // 16384 and then 7232. A stream that ends early stops the copy.
            byte[] buf = new byte[16384];
            long left = response.length;
            // try-with-resources closes the response's stream after copying, even when writing
            // fails.
            try (InputStream data = response.data) {
                for (int n; left > 0 && (n = data.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n) {
                    out.write(buf, 0, n);
                }
            }
            out.flush();
        }
    }
}

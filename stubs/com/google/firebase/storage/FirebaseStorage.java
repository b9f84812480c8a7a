// Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage): objects are kept as files in a
// folder on this machine (system property sb.storage.dir) and served by a small loopback HTTP server.
package com.google.firebase.storage;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static HttpServer server;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File fileFor(String name) {
        String dir = System.getProperty("sb.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "sb-storage").getPath());
        return new File(dir, name);
    }

    static synchronized Uri downloadUrl(String name) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/o/", exchange -> {
                String objectName = exchange.getRequestURI().getPath().substring("/o/".length());
                File file = fileFor(objectName);
                if (!"GET".equals(exchange.getRequestMethod()) || objectName.isEmpty() || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] bytes = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", contentType(objectName));
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "sb-storage-http");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            HttpServer created = server;
            Thread starter = new Thread(created::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The URL has no access token parameter, unlike a Firebase download URL, which adds one
        // after alt=media.
        return Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/o/" + Uri.encode(name)
                + "?alt=media");
    }

    /**
     * The content type comes only from the name's extension, whereas Firebase serves the type
     * stored with the object at upload.
     */
    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".mp4") || lower.endsWith(".m4a")) return "audio/mp4";
        return "application/octet-stream";
    }
}

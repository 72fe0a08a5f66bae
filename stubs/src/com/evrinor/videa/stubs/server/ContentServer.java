/*
 * Stand-in for the content and configuration servers: a small HTTP server on loopback that serves
 * the app's shipped configuration (src/main/assets) under /config/, the content files of
 * stubs/content (its placeholder images as they are, and placeholder media files for the shipped
 * content's sources, which offline downloads fetch) under /content/, and, in tests, the test data
 * of src/test/resources/server under /test/. A JSON file holding "items" is served a page at a time
 * where the request gives "offset" and "size", and only the items whose "id" (or "name") the
 * request's "id" (or "name") lists (separated by commas). Under /license/ it stands in for the
 * licence server, and refuses every request: its answer is always an invalid licence.
 */
package com.evrinor.videa.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContentServer implements HttpHandler
{
    /** The port that the app's default configuration location names. */
    public static final int PORT = 8765;

    private final HttpServer server;
    private final Map<String, File> roots = new HashMap<>();

    private ContentServer(final File project, final int port) throws IOException
    {
        this.roots.put("/config/", new File(project, "src/main/assets"));
        this.roots.put("/content/", new File(project, "stubs/content"));
        this.roots.put("/test/", new File(project, "src/test/resources/server"));
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this);
        this.server.createContext("/license/", new HttpHandler()
        {
            @Override
            public void handle(final HttpExchange exchange) throws IOException
            {
                final byte[] body = "{\"result\":\"invalid\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(body);
                }
            }
        });
        this.server.start();
    }

    /** Serves the files of the project in the given folder on loopback at {@link #PORT}. */
    public static ContentServer start(final File project) throws IOException
    {
        return new ContentServer(project, PORT);
    }

    public void stop()
    {
        this.server.stop(0);
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException
    {
        final URI uri = exchange.getRequestURI();
        byte[] body = null;
        for (final Map.Entry<String, File> root : this.roots.entrySet())
        {
            final File file = new File(root.getValue(), uri.getPath().substring(Math.min(uri.getPath().length(), root.getKey().length())));
            if (uri.getPath().startsWith(root.getKey()) && file.isFile() && file.getCanonicalPath().startsWith(root.getValue().getCanonicalPath()))
            {
                body = uri.getPath().endsWith(".png") ? Files.readAllBytes(file.toPath())
                        : page(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), query(uri)).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null)
        {
            body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        }
        else
        {
            exchange.getResponseHeaders().add("Content-Type", uri.getPath().endsWith(".png") ? "image/png"
                    : uri.getPath().endsWith(".xml") ? "application/xml; charset=utf-8" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /** The query's values, decoded as the app's URL encoding wrote them. */
    private static Map<String, String> query(final URI uri) throws IOException
    {
        final Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null)
        {
            for (final String pair : uri.getRawQuery().split("&"))
            {
                final String[] parts = pair.split("=", 2);
                query.put(parts[0], (parts.length > 1) ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    /** The items of the body that the ids, offset and size ask for, or the whole body. */
    private static String page(final String body, final Map<String, String> query)
    {
        final JsonObject json = body.trim().startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : null;
        final JsonArray items = (json != null) ? json.getAsJsonArray("items") : null;
        if (items == null)
        {
            return body;
        }
        final String key = query.containsKey("name") ? "name" : "id";
        final List<String> ids = query.containsKey(key) ? Arrays.asList(query.get(key).split(",")) : null;
        final int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        final int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : Integer.MAX_VALUE;
        final JsonArray page = new JsonArray();
        for (final JsonElement item : items)
        {
            if (ids == null || ids.contains(item.getAsJsonObject().get(key).getAsString()))
            {
                page.add(item);
            }
        }
        final JsonArray slice = new JsonArray();
        for (int i = offset; i < page.size() && i - offset < size; i++)
        {
            slice.add(page.get(i));
        }
        json.add("items", slice);
        return json.toString();
    }
}

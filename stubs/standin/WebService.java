/*
 * Serves a device catalogue and an account table over a loopback HTTP server, with one handler
 * routing every path: it checks the up flag first, then parses the JSON body, and every call but
 * Authenticate must carry a guid that Authenticate has already issued to some username. Adding a
 * version to a device stamps its changed time, and DeviceUpdates compares that time with the
 * request's timestamp, so a device last changed at or before a client's timestamp is listed
 * without details. Generated files take their bytes from a generator seeded by the name's hash, so
 * the same name and size give the same content in every run.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the vendor's web service, which cannot be had: a small HTTP server on 127.0.0.1
 * answering the calls the app makes, from a catalogue of devices with their firmware versions and
 * files, and a table of accounts.
 * - GET / : the connectivity check, 200.
 * - POST Authenticate {"username","password"}: {"isauthenticated","guid"}, one guid per account.
 * - POST DeviceUpdates {"guid","timestamp":"/Date(ms)/"}: every device in "summary", with the
 *   action "update" for those changed after the timestamp, which alone are in "details".
 * - POST DownloadImage / DownloadUpdate {"userguid","fileguid"}: the bytes of that image or file.
 * - POST DownloadDatabase {"userguid"}: the internal database file.
 * An unknown guid is answered 401, an unknown file 404; while down, everything is answered 503.
 */
public class WebService {

    /** One firmware file: its guid, name and content. */
    public static class FirmwareFile {
        public final String guid = UUID.randomUUID().toString();
        public final String name;
        public final byte[] content;

        FirmwareFile(String name, byte[] content) {
            this.name = name;
            this.content = content;
        }
    }

    /** One device of the catalogue and its firmware versions. */
    public static class Device {
        public final int id;
        final String type;
        final String subtype;
        public final String model;
        public final String hardwareRevision;
        final String imageGuid = UUID.randomUUID().toString();
        final int colour;
        long changed = System.currentTimeMillis();
        final Map<String, Long> versions = new HashMap<>();
        final Map<String, List<FirmwareFile>> files = new HashMap<>();
        final List<String> order = new ArrayList<>();

        Device(int id, String type, String subtype, String model, String hardwareRevision, int colour) {
            this.id = id;
            this.type = type;
            this.subtype = subtype;
            this.model = model;
            this.hardwareRevision = hardwareRevision;
            this.colour = colour;
        }

        public Device version(String version, long published, FirmwareFile... files) {
            order.add(version);
            versions.put(version, published);
            List<FirmwareFile> list = new ArrayList<>();
            for (FirmwareFile file : files) {
                list.add(file);
            }
            this.files.put(version, list);
            changed = System.currentTimeMillis();
            return this;
        }

        public List<FirmwareFile> files(String version) {
            return files.get(version);
        }
    }

    private static final Pattern TIMESTAMP = Pattern.compile("Date\\((-?\\d+)");

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<Device> devices = new ArrayList<>();
    private final Set<String> accounts = new HashSet<>();
    private final Map<String, String> guids = new HashMap<>();
    private final File database;
    private volatile boolean up = true;

    /** Serves the given internal database file for DownloadDatabase. */
    public WebService(File database) throws IOException {
        this.database = database;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets the catalogue, the accounts and the guids issued, and comes up. */
    public void reset() {
        devices.clear();
        accounts.clear();
        guids.clear();
        up = true;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    public void addAccount(String username, String password) {
        accounts.add(username + "\n" + password);
    }

    public Device addDevice(int id, String type, String subtype, String model, String hardwareRevision, int colour) {
        Device device = new Device(id, type, subtype, model, hardwareRevision, colour);
        devices.add(device);
        return device;
    }

    /** A firmware file of the given size whose bytes follow from its name. */
    public static FirmwareFile file(String name, int size) {
        byte[] content = new byte[size];
        new Random(name.hashCode()).nextBytes(content);
        return new FirmwareFile(name, content);
    }

    /** A firmware zip holding the given images. */
    public static FirmwareFile zip(String name, FirmwareFile... images) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (FirmwareFile image : images) {
            zip.putNextEntry(new ZipEntry(image.name));
            zip.write(image.content);
            zip.closeEntry();
        }
        zip.close();
        return new FirmwareFile(name, bytes.toByteArray());
    }

    /** The catalogue's file with the given guid, or null. */
    public FirmwareFile file(String guid) {
        for (Device device : devices) {
            for (List<FirmwareFile> files : device.files.values()) {
                for (FirmwareFile file : files) {
                    if (file.guid.equals(guid)) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!up) {
                send(exchange, 503, "text/plain", new byte[0]);
                return;
            }
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.isEmpty()) {
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            if (path.equals("Authenticate")) {
                authenticate(exchange, request);
                return;
            }
            String guid = text(request, path.equals("DeviceUpdates") ? "guid" : "userguid");
            if (!guids.containsValue(guid)) {
                send(exchange, 401, "text/plain", new byte[0]);
            } else if (path.equals("DeviceUpdates")) {
                Matcher matcher = TIMESTAMP.matcher(text(request, "timestamp"));
                deviceUpdates(exchange, matcher.find() ? Long.parseLong(matcher.group(1)) : 0);
            } else if (path.equals("DownloadDatabase")) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(database.toPath()));
            } else if (path.equals("DownloadImage") || path.equals("DownloadUpdate")) {
                byte[] content = content(path, text(request, "fileguid"));
                send(exchange, content == null ? 404 : 200, "application/octet-stream", content == null ? new byte[0] : content);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void authenticate(HttpExchange exchange, JsonObject request) throws IOException {
        String username = text(request, "username");
        boolean known = accounts.contains(username + "\n" + text(request, "password"));
        if (known && !guids.containsKey(username)) {
            guids.put(username, UUID.randomUUID().toString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isauthenticated", known);
        answer.addProperty("guid", known ? guids.get(username) : "");
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void deviceUpdates(HttpExchange exchange, long since) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray summary = new JsonArray();
        JsonArray details = new JsonArray();
        for (Device device : devices) {
            boolean changed = device.changed > since;
            JsonObject entry = new JsonObject();
            entry.addProperty("deviceid", String.valueOf(device.id));
            entry.addProperty("action", changed ? "update" : "");
            summary.add(entry);
            if (!changed) {
                continue;
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("deviceid", device.id);
            detail.addProperty("type", device.type);
            detail.addProperty("subtype", device.subtype);
            detail.addProperty("model", device.model);
            detail.addProperty("hardwarerevision", device.hardwareRevision);
            detail.addProperty("image", device.imageGuid);
            JsonArray updates = new JsonArray();
            for (String version : device.order) {
                JsonObject update = new JsonObject();
                update.addProperty("version", version);
                update.addProperty("publishdate", format.format(device.versions.get(version)));
                JsonArray files = new JsonArray();
                for (FirmwareFile file : device.files.get(version)) {
                    JsonObject jsonFile = new JsonObject();
                    jsonFile.addProperty("guid", file.guid);
                    jsonFile.addProperty("name", file.name);
                    files.add(jsonFile);
                }
                update.add("files", files);
                updates.add(update);
            }
            detail.add("softwareupdates", updates);
            details.add(detail);
        }
        JsonObject answer = new JsonObject();
        answer.add("summary", summary);
        answer.add("details", details);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes of an image (a one-colour PNG of the device) or of a firmware file, or null. */
    private byte[] content(String path, String guid) throws IOException {
        for (Device device : devices) {
            if (path.equals("DownloadImage") && device.imageGuid.equals(guid)) {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) {
                        image.setRGB(x, y, device.colour);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                return png.toByteArray();
            }
        }
        FirmwareFile file = path.equals("DownloadUpdate") ? file(guid) : null;
        return file == null ? null : file.content;
    }

    private static String text(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the variable speed drive that the phone reaches over the drive's own Wi-Fi network,
 * which cannot be had: a small HTTP server on 127.0.0.1 answering at /gainspan/profile/mcu from a
 * register model of the drive (identity, group 0 and group 7 settings, a run state, a clock and a
 * log list).
 * - GET: one {@code <neptune_xml>} document per call, GRUP first, in turn: group 3 (identity),
 *   group 0 (settings), group 2 (live values computed from the settings, the run state and the
 *   time), group 7 (settings), then one log record per call (the power-on and motor-run counters,
 *   then the log list), and again from group 3.
 * - POST {@code <neptune_xml><GRUP>g</GRUP>...}: group 1 sets the clock (TME0 and TME1, the low and
 *   high 16 bits of the seconds since 1970); group 0 with ALTF alone swaps the pumps, otherwise it
 *   writes the group 0 settings it carries; group 7 writes the group 7 settings it carries. The
 *   answer holds the group's written tags as the drive now holds them. A body without GRUP first or
 *   with an empty element is answered 400 and changes nothing; tags of no register are ignored.
 * While off, the drive drops every connection unanswered, as a drive gone from the network.
 * Log list: a fault set appends a fault record (the readings at that moment), and power coming
 * back after off appends a reset record.
 * Firmware upload: a POST of group 1 with TCP0 1 asks for it; IPAD is the last figure of the
 * phone's address on the drive's network (here the loopback network, 127.0.0.x) and BYTE the file's
 * size. The drive connects to the phone's port 8010 and takes the file in chunks of 256 bytes (the
 * last one shorter), answering each with a line "OK", or "RESEND" for a chunk it takes as damaged;
 * it keeps the image when the byte count is met, and gives up after 5 s without data.
 */
public class Drive {

    private static final String PATH = "/gainspan/profile/mcu";

    private static final String[] GROUP_0 = {"SN01", "SN02", "SN03", "SN04", "SN05", "SN06", "SN07",
            "SN08", "SN09", "SN10", "SN11", "SN12", "SN13", "DPSW", "FECN", "ALTR", "MTSW", "PMSW", "USNS",
            "UTHR", "UTMN", "UTSC", "MXFQ", "MNFQ", "PTMD", "TRNG", "PSPT", "SSPT", "GAIN", "ITME", "ALTT"};
    private static final String[] GROUP_7 = {"ULPD", "USMI", "POLE", "SYSR", "ACCL", "BPDT"};
    /** Group 2's log counts, and the log type each one counts. */
    private static final String[] COUNTS = {"FLTL", "CCGL", "RSTL", "TMPL", "COML", "CURL", "OLDL"};
    private static final int[] COUNTED_TYPES = {0, 1, 2, 3, 6, 7, 9};
    private static final int LOG_FAULT = 0;
    private static final int LOG_RESET = 2;
    private static final int LOG_MOTOR_RUN = 4;
    private static final int LOG_POWER_ON = 5;
    /** A log record has 31 values: 29 data words, its type (VL30) and its number (VL31). */
    private static final int LOG_VALUES = 31;
    private static final int PRIMARY = 0x8000;
    private static final int UPLOAD_PORT = 8010;
    private static final int CHUNK = 256;
    private static final Pattern TAG = Pattern.compile("<(\\w+)>([^<]*)</\\1>|<(\\w+)\\s*/>");

    private final HttpServer server;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<int[]> logs = new ArrayList<>();
    private String model;
    private String hardwareRevision;
    private String packageId;
    private String[] boardVersions;
    private boolean running;
    private int fault;
    private int speed;
    private int supply;
    private boolean pump1Primary;
    private long swappedAt;
    private long poweredAt;
    private long runMillis;
    private long runningSince;
    private long clock;
    private long clockSetAt;
    private int next;
    private volatile boolean on;
    private boolean refusingUpgrades;
    private String onlyGroup;
    private int damagedChunk;
    private int damagedTimes;
    private byte[] firmware;

    public Drive() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        reset();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /**
     * A drive as it leaves the works, just powered: model "SD20C", hardware revision 1, package
     * 2.0; a submersible 60 Hz set-up with a pressure transducer, the first of two alternating
     * pumps; stopped, on a 240 V supply, its clock not set, no log records.
     */
    public synchronized void reset() {
        model = "SD20C";
        hardwareRevision = "1";
        packageId = "2.0";
        boardVersions = new String[]{"1.07", "2.03", "1.00", "3.12"};
        settings.clear();
        String serial = "VSD1000012345";
        for (int i = 0; i < 13; i++) {
            settings.put(GROUP_0[i], serial.substring(i, i + 1));
        }
        String[] values = {"0", "0", "513", "3", "3", "60", "0", "5", "0", "60", "30", "0", "100", "5000",
                "4000", "35", "2", "24"};
        for (int i = 13; i < GROUP_0.length; i++) {
            settings.put(GROUP_0[i], values[i - 13]);
        }
        values = new String[]{"2", "20", "2", "0", "2", "10"};
        for (int i = 0; i < GROUP_7.length; i++) {
            settings.put(GROUP_7[i], values[i]);
        }
        logs.clear();
        running = false;
        fault = 0;
        speed = 450;
        supply = 24000;
        pump1Primary = true;
        poweredAt = System.currentTimeMillis();
        swappedAt = poweredAt;
        runMillis = 0;
        clock = 0;
        clockSetAt = poweredAt;
        next = 0;
        on = true;
        refusingUpgrades = false;
        onlyGroup = null;
        damagedTimes = 0;
        firmware = null;
    }

    /**
     * Turns the drive on or off; off, it drops every connection (a lost drive). Back on, it logs
     * a reset: the time, and the seconds it had been up (VL03/VL04).
     */
    public synchronized void setOn(boolean on) {
        if (on && !this.on) {
            long time = clock();
            long up = (System.currentTimeMillis() - poweredAt) / 1000;
            logs.add(record(LOG_RESET, (int) (time & 0xFFFF), (int) (time >> 16), (int) (up & 0xFFFF), (int) (up >> 16)));
        }
        this.on = on;
    }

    /** Starts or stops the pump. */
    public synchronized void setRunning(boolean running) {
        if (running && !this.running) {
            runningSince = System.currentTimeMillis();
        } else if (!running && this.running) {
            runMillis += System.currentTimeMillis() - runningSince;
        }
        this.running = running;
    }

    /**
     * The fault the drive is in (0: none); a fault stops the output. A new fault is logged with
     * the time and the readings at that moment: VL01 the code plus 256 times its earlier
     * occurrences, VL05/VL06 the time, VL07/VL08 bus and rectified volts (x100), VL09-VL11 the
     * phase currents (x10), VL12-VL14 the phase volts (x100), VL18/VL19 the temperatures (x10)
     * and VL25 the demand (per mille).
     */
    public synchronized void setFault(int fault) {
        if (fault != 0 && fault != this.fault) {
            int repeats = 0;
            for (int[] record : logs) {
                repeats += record[LOG_VALUES - 2] == LOG_FAULT && (record[0] & 0xFF) == fault ? 1 : 0;
            }
            int[] out = output();
            long time = clock();
            int bus = (int) Math.round(supply * Math.sqrt(2));
            logs.add(record(LOG_FAULT, repeats * 256 + fault, 0, 0, 0, (int) (time & 0xFFFF), (int) (time >> 16),
                    bus, bus, out[2], out[2], out[2], out[1], out[1], out[1], 0, 0, 0, 250 + out[2],
                    250 + out[2] * 10 / 8, 0, 0, 0, 0, 0, out[0] * 1000 / Math.max(1, number("MXFQ") * 10)));
        }
        this.fault = fault;
    }

    /** The speed the drive asks of the pump while running, in tenths of a hertz. */
    public synchronized void setSpeed(int tenthsOfHertz) {
        speed = tenthsOfHertz;
    }

    /** The supply voltage, in hundredths of a volt. */
    public synchronized void setSupply(int hundredthsOfVolt) {
        supply = hundredthsOfVolt;
    }

    /** The model the drive reports in group 3. */
    public synchronized void setModel(String model) {
        this.model = model;
    }

    /**
     * Sets or clears the drive's Wi-Fi configuration mode (DIP switch 1: bit 0 of DPSW), in which
     * the app may set the pump and motor.
     */
    public synchronized void setConfigurationMode(boolean on) {
        settings.put("DPSW", String.valueOf(on ? number("DPSW") | 1 : number("DPSW") & ~1));
    }

    /** Sets a group 0 or group 7 setting, as when it is changed at the drive itself. */
    public synchronized void setSetting(String tag, String value) {
        settings.put(tag, value);
    }

    /** A group 0 or group 7 setting as the drive holds it. */
    public synchronized String setting(String tag) {
        return settings.get(tag);
    }

    public synchronized boolean pump1IsPrimary() {
        return pump1Primary;
    }

    /** The drive's clock, in seconds since 1970 (counting from 0 at power-on until it is set). */
    public synchronized long clock() {
        return clock + (System.currentTimeMillis() - clockSetAt) / 1000;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!on) {
            exchange.close();
            return;
        }
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                send(exchange, 200, nextDocument());
            } else if (exchange.getRequestMethod().equals("POST")) {
                String answer = write(read(exchange.getRequestBody()));
                send(exchange, answer == null ? 400 : 200, answer == null ? "" : answer);
            } else {
                send(exchange, 405, "");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    /** The next document of the turn: groups 3, 0, 2, 7, then each log record. */
    private synchronized String nextDocument() {
        if (onlyGroup != null) {
            return "<neptune_xml><GRUP>" + onlyGroup + "</GRUP></neptune_xml>";
        }
        List<int[]> records = logRecords();
        int step = next % (4 + records.size());
        next = step + 1;
        StringBuilder out = new StringBuilder("<neptune_xml>");
        if (step == 0) {
            out.append("<GRUP>3</GRUP>");
            String[] names = {"mbs", "dbs", "ebs", "wbs"};
            for (int i = 0; i < names.length; i++) {
                String version = boardVersions[i];
                tag(out, names[i] + "0", version.substring(0, version.length() / 2));
                tag(out, names[i] + "1", version.substring(version.length() / 2));
            }
            tag(out, "pkid", packageId);
            tag(out, "mdnr", model);
            tag(out, "hwvr", hardwareRevision);
        } else if (step == 1 || step == 3) {
            String[] tags = step == 1 ? GROUP_0 : GROUP_7;
            tag(out, "GRUP", step == 1 ? "0" : "7");
            for (String name : tags) {
                tag(out, name, settings.get(name));
            }
        } else if (step == 2) {
            liveValues(out);
        } else {
            int[] record = records.get(step - 4);
            tag(out, "GRUP", "4");
            for (int i = 0; i < LOG_VALUES; i++) {
                tag(out, String.format("VL%02d", i + 1), String.valueOf(record[i]));
            }
        }
        return out.append("</neptune_xml>").toString();
    }

    /** The output now: frequency (0.1 Hz), volts (0.01 V) and amps (0.1 A) per phase. */
    private int[] output() {
        int maxSpeed = number("MXFQ") * 10;
        int frequency = running && fault == 0 ? Math.max(number("MNFQ") * 10, Math.min(maxSpeed, speed)) : 0;
        double share = maxSpeed > 0 ? (double) frequency / maxSpeed : 0;
        // Volts per hertz: the output voltage follows the speed; the current of a centrifugal pump
        // follows the square of the speed, from 2 A per step of the motor rating at full speed.
        return new int[]{frequency, (int) Math.round(supply * share), (int) Math.round(number("MTSW") * 20 * share * share)};
    }

    /** Group 2: what the drive measures now, from its settings, run state and supply. */
    private void liveValues(StringBuilder out) {
        long now = System.currentTimeMillis();
        boolean output = running && fault == 0;
        int[] measured = output();
        int frequency = measured[0];
        int volts = measured[1];
        int amps = measured[2];
        int minutesLeft = (int) Math.max(0, number("ALTT") * 60 - (now - swappedAt) / 60000);
        tag(out, "GRUP", "2");
        tag(out, "CTFT", String.valueOf(fault));
        tag(out, "DVST", output ? "1" : "0");
        tag(out, "FOUT", String.valueOf(frequency));
        tag(out, "VIN1", String.valueOf(supply));
        for (String phase : new String[]{"VOTA", "VOTB", "VOTC"}) {
            tag(out, phase, String.valueOf(volts));
        }
        for (String phase : new String[]{"IOTA", "IOTB", "IOTC"}) {
            tag(out, phase, String.valueOf(amps));
        }
        tag(out, "PTMP", String.valueOf(25 + amps / 10));
        tag(out, "ITMP", String.valueOf(25 + amps / 8));
        // Running, the drive holds the primary setpoint; stopped, the pressure falls to the cut-in.
        tag(out, "PRES", String.valueOf(output ? number("PSPT") : number("SSPT")));
        int primaryState = PRIMARY | (output ? 1 : 0);
        tag(out, "P1ST", String.valueOf(pump1Primary ? primaryState : 0));
        tag(out, "P2ST", String.valueOf(pump1Primary ? 0 : primaryState));
        tag(out, "ATMR", String.valueOf(minutesLeft));
        if (!hardwareRevision.equals("0")) {
            for (int i = 0; i < COUNTS.length; i++) {
                int count = 0;
                for (int[] record : logs) {
                    count += record[LOG_VALUES - 2] == COUNTED_TYPES[i] ? 1 : 0;
                }
                tag(out, COUNTS[i], String.valueOf(count));
            }
        }
    }

    /** The power-on and motor-run counters (seconds in VL01/VL02) followed by the log list. */
    private List<int[]> logRecords() {
        long now = System.currentTimeMillis();
        long run = runMillis + (running ? now - runningSince : 0);
        List<int[]> records = new ArrayList<>();
        records.add(counter(LOG_POWER_ON, 1, (now - poweredAt) / 1000));
        records.add(counter(LOG_MOTOR_RUN, 2, run / 1000));
        records.addAll(logs);
        return records;
    }

    /** A record of the log list: the words from VL01 on, then its type and number (1, 2...). */
    private int[] record(int type, int... words) {
        int[] record = new int[LOG_VALUES];
        System.arraycopy(words, 0, record, 0, words.length);
        record[LOG_VALUES - 2] = type;
        record[LOG_VALUES - 1] = 1;
        for (int[] other : logs) {
            record[LOG_VALUES - 1] += other[LOG_VALUES - 2] == type ? 1 : 0;
        }
        return record;
    }

    private static int[] counter(int type, int number, long seconds) {
        int[] record = new int[LOG_VALUES];
        record[0] = (int) (seconds & 0xFFFF);
        record[1] = (int) (seconds >> 16);
        record[LOG_VALUES - 2] = type;
        record[LOG_VALUES - 1] = number;
        return record;
    }

    /** Applies a POST body; returns the answer, or null for a body the drive refuses. */
    private synchronized String write(String body) {
        Map<String, String> tags = new LinkedHashMap<>();
        Matcher matcher = TAG.matcher(body);
        while (matcher.find()) {
            if (matcher.group(3) != null || matcher.group(2).trim().isEmpty()) {
                return null;
            }
            tags.put(matcher.group(1), matcher.group(2).trim());
        }
        if (tags.isEmpty() || !tags.keySet().iterator().next().equals("GRUP")) {
            return null;
        }
        String group = tags.remove("GRUP");
        StringBuilder out = new StringBuilder("<neptune_xml>");
        tag(out, "GRUP", group);
        if (group.equals("1") && tags.containsKey("TME0") && tags.containsKey("TME1")) {
            clock = Long.parseLong(tags.get("TME1")) * 65536 + Long.parseLong(tags.get("TME0"));
            clockSetAt = System.currentTimeMillis();
            tag(out, "TME0", String.valueOf(clock & 0xFFFF));
            tag(out, "TME1", String.valueOf(clock >> 16));
        } else if (group.equals("1") && "1".equals(tags.get("TCP0")) && tags.containsKey("IPAD")
                && tags.containsKey("BYTE") && !refusingUpgrades) {
            String phone = "127.0.0." + tags.get("IPAD");
            int size = Integer.parseInt(tags.get("BYTE"));
            new Thread(() -> receiveFirmware(phone, size), "drive firmware upload").start();
            for (String name : new String[]{"TCP0", "IPAD", "BYTE"}) {
                tag(out, name, tags.get(name));
            }
        } else if (group.equals("0") && tags.size() == 1 && "1".equals(tags.get("ALTF"))) {
            pump1Primary = !pump1Primary;
            swappedAt = System.currentTimeMillis();
            tag(out, "ALTF", "1");
        } else if (group.equals("0") || group.equals("7")) {
            List<String> registers = java.util.Arrays.asList(group.equals("0") ? GROUP_0 : GROUP_7);
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                if (registers.contains(entry.getKey())) {
                    settings.put(entry.getKey(), entry.getValue());
                    tag(out, entry.getKey(), entry.getValue());
                }
            }
        } else {
            return null;
        }
        return out.append("</neptune_xml>").toString();
    }

    /** From now on each GET answers a document of that group alone (null: the groups in turn). */
    public synchronized void answerOnlyGroup(String group) {
        onlyGroup = group;
    }

    /** From now on the drive refuses upgrade requests (400, no connection back). */
    public synchronized void refuseUpgrades() {
        refusingUpgrades = true;
    }

    /** The drive takes the next arrivals of the chunk (0 first) as damaged and asks for it again. */
    public synchronized void damageChunk(int chunk, int times) {
        damagedChunk = chunk;
        damagedTimes = times;
    }

    /** The image of the last upload that met its byte count, or null. */
    public synchronized byte[] firmware() {
        return firmware;
    }

    private synchronized boolean damaged(int chunk) {
        return chunk == damagedChunk && damagedTimes-- > 0;
    }

    /** Connects to the phone's upload port and takes the file chunk by chunk. */
    private void receiveFirmware(String phone, int size) {
        synchronized (this) {
            firmware = null;
        }
        try (Socket socket = new Socket(phone, UPLOAD_PORT)) {
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            OutputStream answers = socket.getOutputStream();
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            for (int chunk = 0; image.size() < size; ) {
                byte[] data = new byte[Math.min(CHUNK, size - image.size())];
                for (int got = 0, n; got < data.length; got += n) {
                    if ((n = in.read(data, got, data.length - got)) < 0) {
                        return;
                    }
                }
                if (damaged(chunk)) {
                    answers.write("RESEND\n".getBytes(StandardCharsets.US_ASCII));
                    continue;
                }
                image.write(data);
                chunk++;
                if (image.size() == size) {
                    synchronized (this) {
                        firmware = image.toByteArray();
                    }
                }
                answers.write("OK\n".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException e) {
            // The phone did not listen, or the transfer stopped: nothing is installed.
        }
    }

    /** A setting as a whole number (0 if it holds none). */
    private int number(String tag) {
        try {
            return (int) Math.round(Double.parseDouble(settings.get(tag)));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void tag(StringBuilder out, String name, String value) {
        out.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

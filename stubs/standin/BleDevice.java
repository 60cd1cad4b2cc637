package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import com.zenlenex.feconnect.bt.bluetooth.util.BleUuid;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the pump controller's Bluetooth LE module, which cannot be had here: a peripheral
 * behind Robolectric's Bluetooth shadows. It advertises its name (its pairing key from character
 * 9 on) in a scan result, takes GATT connections (one service with one characteristic, BleUuid),
 * gets every chunk the app writes (through BleGatt) and answers each request it decodes with
 * notifications sent from its own thread, REPLY_DELAY_MS after the request's last byte.
 * <p>
 * It keeps registers (raw u32 by address; the 16-character name tag at 214) and the AES/CFB8
 * session: the key is the ASCII of the pairing key, the first write of a connection is the IV (in
 * the clear), and one 16-byte shift register serves both ways, moved on by every ciphertext byte.
 * Frames are those the app's HexObject describes (0x35, command, address u16 LE, count u16 LE,
 * byte count, payload, CRC-16/MODBUS low byte first). Reads (0x11) answer register values, writes
 * (0x13) store them and are acknowledged; frames with a bad CRC and other commands get no answer
 * (the app resends, then gives up). Further commands go in answer(), side effects of writes in
 * write().
 * <p>
 * Log info (0x15) answers the log's size and the slots of the newest fault, start and
 * configuration-change records; log data (0x16) answers the offset (u32) and the bytes asked for of
 * a log image kept as three rings of fixed-size records (faults 39 bytes from 0, starts 52 bytes
 * from 5850, configuration changes 14 bytes from 7150; 7500 bytes in all; readings little-endian,
 * dates YY DD MM 00 and times SS MM HH 00 in BCD). A write of 1 to 0x92 (or setBootloader) puts it
 * in its bootloader, which speaks plaintext packets (0xCA, size u16 LE with the 5-byte header,
 * checksum = low byte of the sum of command and payload, command, payload): PING 0x20, DOWNLOAD 0x21
 * (address, length: u32 big-endian), GET_STATUS 0x23, SEND_DATA 0x24, RESET 0x25, IV 0x26. It
 * acknowledges a good packet with 00 CC and refuses a bad one with 00 33; GET_STATUS is answered
 * with a status packet (0x40 success, 0x41 unknown command, 0x42 invalid: data before a DOWNLOAD
 * or beyond the length it gave). SEND_DATA carries image bytes encrypted in AES/CFB8 from the IV sent; the
 * images kept on RESET are those whose every byte arrived. RESET of the IO image (0x5000) ends the
 * bootloader: the device runs its firmware again and a new session starts with a new IV.
 * <p>
 * Behind the registers sits a small motor on a 460 V supply: stopped, or running at a load (a
 * percentage of the FLA setting, 26); the live values (voltages, currents, power, states, alarms
 * against the protection settings) are computed from it when read. The settings start at the
 * factory values; the device keeps a clock (148/149 set it, 211/212 read it), and while a
 * passcode (230) is set, writes of the passcode and the resets (a 1 written to 139-142) take
 * effect only after the passcode was entered (239) in the session.
 */
public class BleDevice {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final int HEADER = 0x35;
    private static final int READ = 0x11;
    private static final int WRITE = 0x13;
    private static final int LOG_INFO = 0x15;
    private static final int LOG_DATA = 0x16;
    /** Log regions (faults, starts, configuration changes): offset, record size, records. */
    private static final int[] LOG_AT = {0, 5850, 7150};
    private static final int[] LOG_RECORD = {39, 52, 14};
    private static final int[] LOG_RECORDS = {150, 25, 25};
    private static final int LOG_SIZE = 7500;
    private static final int FAULTS = 0;
    private static final int STARTS = 1;
    private static final int CONFIG_CHANGES = 2;
    /** The register whose write of 1 starts the bootloader. */
    private static final int BOOTLOADER = 0x92;
    private static final int BOOT_HEADER = 0xCA;
    private static final int BOOT_ACK = 0xCC;
    private static final int PING = 0x20;
    private static final int DOWNLOAD = 0x21;
    private static final int GET_STATUS = 0x23;
    private static final int SEND_DATA = 0x24;
    private static final int RESET = 0x25;
    private static final int IV = 0x26;
    private static final int STATUS_SUCCESS = 0x40;
    private static final int STATUS_UNKNOWN_COMMAND = 0x41;
    private static final int STATUS_INVALID = 0x42;
    private static final int IO_IMAGE = 0x5000;
    private static final int MAX_DATA = 2040;
    private static final int NAME = 214;
    private static final int NAME_SIZE = 16;
    private static final int CHUNK = 20;
    private static final long REPLY_DELAY_MS = 50;
    /** The status Android reports for a connection attempt that failed. */
    private static final int GATT_ERROR = 133;
    private static final double SUPPLY_VOLTS = 460;
    private static final double POWER_FACTOR = 0.85;
    private static final int PASSCODE = 230;
    /** Factory settings: address and raw value (the shown value over its multiplier). */
    private static final int[][] FACTORY = {{26, 200}, {29, 115}, {57, 460}, {58, 1}, {59, 110}, {64, 1},
            {65, 90}, {66, 5}, {78, 1}, {79, 70}, {86, 1}, {87, 115}, {90, 20}, {150, 1}, {151, 3}, {152, 1},
            {153, 60}, {160, 1}, {161, 0}, {170, 2}, {180, 1}, {181, 1}, {182, 0}, {215, 1}, {PASSCODE, 0}};

    private final String key;
    private final Cipher aes;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ble-device");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, Long> registers = new HashMap<>();
    private String nameTag;
    private boolean connectable;
    private final byte[] log = new byte[LOG_SIZE];
    /** Records logged per region; the newest is in slot (count - 1) % LOG_RECORDS. */
    private final int[] logged = new int[3];
    private boolean bootloader;
    private boolean bootloaderAnswers;
    private int status;
    private int imageAddress;
    private int imageLength;
    private ByteArrayOutputStream image;
    /** The images the bootloader took, by start address. */
    private final Map<Integer, byte[]> images = new HashMap<>();
    /** The motor's load in percent of FLA; 0: stopped. */
    private int load;
    private LocalDateTime clock;
    private long clockSetAt;
    /** The passcode was entered in this session. */
    private boolean entered;

    private BluetoothGatt gatt;
    private BleGatt link;
    private BluetoothGattCharacteristic characteristic;
    /** The CFB8 shift register of the session; null until the IV arrives. */
    private byte[] shift;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();

    /** A device paired by the given 16-character key. */
    public BleDevice(String key) {
        this.key = key;
        try {
            aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String key() {
        return key;
    }

    /** The name it advertises: the key from character 9 on, as the app reads it. */
    public String name() {
        return key.substring(9);
    }

    /**
     * Back to factory state, powered on near the phone Robolectric runs now: Bluetooth on, LE
     * supported, this device in the scan results and taking connections.
     */
    public synchronized void reset() {
        registers.clear();
        set(216, 329744);          // device type: the model's BitValue
        setVersion(206, "1.3");    // IO board firmware
        setVersion(129, "2.1");    // meter board firmware
        set(213, 1234567);         // serial (the app reads it as a Float: keep it under 2^24)
        for (int[] setting : FACTORY) {
            set(setting[0], setting[1]);
        }
        set(22, 1520);             // energy, kWh
        set(218, 34578420);        // motor run time, s: 1 year 35 days 5 hours 7 minutes
        set(219, 63948600);        // power on time, s: 2 years 10 days 3 hours 30 minutes
        load = 0;                  // stopped: system state 1, so settings may be written
        setClock(LocalDateTime.of(2020, 1, 1, 0, 0));
        nameTag = "";
        connectable = true;
        bootloaderAnswers = true;
        bootloader = false;
        status = STATUS_SUCCESS;
        images.clear();
        Arrays.fill(log, (byte) 0);
        Arrays.fill(logged, 0);
        logFault(LocalDateTime.of(2025, 3, 5, 8, 15, 30), 3, new int[]{4602, 4598, 4610, 231, 229, 236}, 85, 0, 0, 0, 2, 1);
        logStart(LocalDateTime.of(2025, 6, 17, 6, 0, 12), new int[]{4605, 4601, 4611, 4420, 4415, 4431, 221, 219, 224, 1302}, 84, 4, 2, 1);
        logConfigChange(LocalDateTime.of(2025, 6, 17, 20, 41, 5), 26, 215);
        logFault(LocalDateTime.of(2025, 6, 17, 21, 2, 7), 6, new int[]{4010, 4005, 4012, 198, 201, 199}, 82, 2, 0, 0, 2, 1);
        logConfigChange(LocalDateTime.of(2025, 9, 1, 6, 40, 0), 150, 2);
        logFault(LocalDateTime.of(2025, 9, 1, 6, 45, 0), 9, new int[]{4598, 4600, 0, 240, 0, 238}, -12, 0, 0, 0, 3, 0);
        logStart(LocalDateTime.of(2025, 9, 2, 7, 30, 45), new int[]{4600, 4602, 4599, 4410, 4412, 4405, 219, 220, 218, 1288}, 85, 4, 1, 1);
        drop();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name());
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, System.nanoTime()));
    }

    public synchronized void set(int address, long raw) {
        registers.put(address, raw & 0xFFFFFFFFL);
    }

    public synchronized long get(int address) {
        Long raw = registers.get(address);
        return raw == null ? 0 : raw;
    }

    /** Stores a version such as "1.3" as the app reads it: major above the low byte, minor in it. */
    public void setVersion(int address, String version) {
        String[] parts = version.split("\\.");
        set(address, Integer.parseInt(parts[0]) << 8 | Integer.parseInt(parts[1]));
    }

    /** Runs the motor at the load (percent of FLA), or stops it (0). */
    public synchronized void run(int loadPercent) {
        load = loadPercent;
    }

    /** The device's clock now. */
    public synchronized LocalDateTime clock() {
        return clock.plusNanos(System.nanoTime() - clockSetAt);
    }

    private void setClock(LocalDateTime time) {
        clock = time;
        clockSetAt = System.nanoTime();
    }

    public synchronized String nameTag() {
        return nameTag;
    }

    /**
     * Logs a fault: its code, the AB, BC, CA voltages and A, B, C currents (raw, x0.1), the power
     * factor (x0.01, signed), then alarms 1-3, motor state and input states.
     */
    public synchronized void logFault(LocalDateTime at, int code, int[] readings, int powerFactor, int... states) {
        ByteBuffer record = record(FAULTS).put((byte) code);
        log(FAULTS, at, readings(record, readings, powerFactor, states));
    }

    /**
     * Logs a start: the AB, BC, CA voltages, their minimums, the A, B, C currents and the peak
     * inrush (raw, x0.1), the power factor (x0.01, signed), then system state, HOA and motor state.
     */
    public synchronized void logStart(LocalDateTime at, int[] readings, int powerFactor, int... states) {
        log(STARTS, at, readings(record(STARTS), readings, powerFactor, states));
    }

    /** Logs a change of the setting at the address to the raw value. */
    public synchronized void logConfigChange(LocalDateTime at, int address, int value) {
        log(CONFIG_CHANGES, at, record(CONFIG_CHANGES).putShort((short) address).putInt(value));
    }

    private ByteBuffer record(int region) {
        return ByteBuffer.allocate(LOG_RECORD[region]).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer readings(ByteBuffer record, int[] readings, int powerFactor, int[] states) {
        for (int reading : readings) {
            record.putInt(reading);
        }
        record.put((byte) powerFactor);
        for (int state : states) {
            record.put((byte) state);
        }
        return record;
    }

    /** Stamps the record with the date and time and writes it over the oldest slot of its region. */
    private void log(int region, LocalDateTime at, ByteBuffer record) {
        record.putInt(bcd(at.getYear() % 100) | bcd(at.getDayOfMonth()) << 8 | bcd(at.getMonthValue()) << 16)
                .putInt(bcd(at.getSecond()) | bcd(at.getMinute()) << 8 | bcd(at.getHour()) << 16);
        int slot = logged[region]++ % LOG_RECORDS[region];
        System.arraycopy(record.array(), 0, log, LOG_AT[region] + slot * LOG_RECORD[region], LOG_RECORD[region]);
    }

    /** True: the device comes up in (or is now in) its bootloader, not running its firmware. */
    public synchronized void setBootloader(boolean bootloader) {
        this.bootloader = bootloader;
        request.reset();
    }

    public synchronized boolean inBootloader() {
        return bootloader;
    }

    /** False: the bootloader hangs, answering nothing and taking nothing written to it. */
    public synchronized void setBootloaderAnswering(boolean answers) {
        bootloaderAnswers = answers;
    }

    /** The image the bootloader took at the start address (0x1800 meter, 0x5000 IO), or null. */
    public synchronized byte[] image(int address) {
        return images.get(address);
    }

    /** False: the device is seen but a connection attempt fails, as out of reach. */
    public synchronized void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    /** Local name and the service UUID, as advertising data. */
    private byte[] advertisement() {
        byte[] name = name().getBytes(StandardCharsets.US_ASCII);
        UUID service = BleUuid.METOLIUS_SERVICE_UUID;
        return ByteBuffer.allocate(name.length + 20).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) (name.length + 1)).put((byte) 0x09).put(name)
                .put((byte) 17).put((byte) 0x07)
                .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits())
                .array();
    }

    /** Ends the session: the last connection reaches the device no more. */
    private void drop() {
        if (link != null) {
            link.device = null;
        }
        gatt = null;
        link = null;
        shift = null;
        entered = false;
        request.reset();
    }

    /** A new GATT connection from the app: offers the service and comes up (or fails) shortly. */
    private synchronized void connected(BluetoothGatt gatt) {
        drop();
        BleGatt link = Shadow.extract(gatt);
        link.device = this;
        BluetoothGattService service = new BluetoothGattService(BleUuid.METOLIUS_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(BleUuid.METOLIUS_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BleUuid.METOLIUS_CHAR_DES_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        link.addDiscoverableService(service);
        this.gatt = gatt;
        this.link = link;
        boolean accept = connectable;
        thread.schedule(() -> {
            if (accept) {
                gatt.connect();
            } else {
                link.getGattCallback().onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
            }
        }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** A chunk the app wrote: the IV first, then ciphertext of request frames. */
    synchronized void received(byte[] chunk) {
        if (bootloader) {
            if (bootloaderAnswers) {
                request.write(chunk, 0, chunk.length);
                boot();
            }
            return;
        }
        if (shift == null) {
            shift = chunk;
            return;
        }
        for (byte c : chunk) {
            request.write(c ^ keystream());
            shift(c);
        }
        byte[] bytes = request.toByteArray();
        int start = 0;
        while (start < bytes.length) {
            if ((bytes[start] & 0xFF) != HEADER) {
                start++;
                continue;
            }
            if (bytes.length - start < 7) {
                break;
            }
            int length = (bytes[start + 6] & 0xFF) + 9;
            if (bytes.length - start < length) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(bytes, start, start + length);
            if (crc(frame, length - 2) == u16(frame, length - 2)) {
                answer(frame);
                start += length;
            } else {
                start++;
            }
        }
        request.reset();
        request.write(bytes, start, bytes.length - start);
    }

    /** Answers one request frame whose CRC is right. */
    private void answer(byte[] frame) {
        int command = frame[1] & 0xFF;
        int address = u16(frame, 2);
        int count = u16(frame, 4);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        switch (command) {
            case READ:
                for (int a = address; a < address + count; a++) {
                    byte[] value = a == NAME ? nameBytes()
                            : ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) value(a)).array();
                    payload.write(value, 0, value.length);
                }
                break;
            case WRITE:
                int at = 7;
                int end = 7 + (frame[6] & 0xFF);
                for (int a = address; a < address + count; a++) {
                    int size = a == NAME ? NAME_SIZE : 4;
                    if (at + size > end) {
                        break;
                    }
                    if (a == NAME) {
                        nameTag = new String(frame, at, NAME_SIZE, StandardCharsets.US_ASCII).trim();
                    } else {
                        write(a, ByteBuffer.wrap(frame, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
                    }
                    at += size;
                }
                break;
            case LOG_INFO:
                ByteBuffer info = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) LOG_SIZE);
                for (int region = 0; region < logged.length; region++) {
                    info.putShort((short) (Math.max(logged[region] - 1, 0) % LOG_RECORDS[region]));
                }
                payload.write(info.array(), 0, 8);
                break;
            case LOG_DATA:
                byte[] bytes = new byte[count];
                System.arraycopy(log, Math.min(address, LOG_SIZE), bytes, 0, Math.max(0, Math.min(count, LOG_SIZE - address)));
                payload.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(address).array(), 0, 4);
                payload.write(bytes, 0, count);
                break;
            default:
                return;
        }
        reply(command, address, count, payload.toByteArray());
    }

    /** A register as read: the motor's live values and the clock are computed, the rest stored. */
    private long value(int address) {
        boolean running = load > 0;
        double amps = get(26) * 0.1 * load / 100;
        double kva = Math.sqrt(3) * SUPPLY_VOLTS * amps / 1000;
        double nominal = get(57);
        LocalDateTime now = clock();
        switch (address) {
            case 0: case 1: case 2: case 3: case 8: case 9: case 10:
                return Math.round(SUPPLY_VOLTS * 10);
            case 11: case 12: case 13: case 14:
                return Math.round(amps * 10);
            case 16:
                return running ? get(26) * 6 : 0;
            case 18:
                return Math.round(kva * POWER_FACTOR * 100);
            case 19:
                return Math.round(kva * 100);
            case 20:
                return running ? Math.round(POWER_FACTOR * 100) : 0;
            case 21:
                return 600;
            case 130:
                return running ? 4 : 1;
            case 131:
                return 2;
            case 132:
                return running ? 2 : 0;
            case 134:
                return get(58) != 0 && SUPPLY_VOLTS > nominal * get(59) / 100 ? 1
                        : get(64) != 0 && SUPPLY_VOLTS < nominal * get(65) / 100 ? 2 : 0;
            case 135:
                return running && get(86) != 0 && load > get(87) ? 1
                        : running && get(78) != 0 && load < get(79) ? 2 : 0;
            case 211:
                return bcd(now.getYear() % 100) | bcd(now.getDayOfMonth()) << 8 | bcd(now.getMonthValue()) << 16;
            case 212:
                return bcd(now.getSecond()) | bcd(now.getMinute()) << 8 | bcd(now.getHour()) << 16;
            default:
                return get(address);
        }
    }

    /** A value the app wrote to a register, with its side effect. */
    private void write(int address, long value) {
        boolean locked = get(PASSCODE) != 0 && !entered;
        switch (address) {
            case 239:
                entered = value == get(PASSCODE);
                return;
            case 139: case 140: case 141: case 142:
                if (value == 0) {
                    // A reset runs on a 1 (the app's reset); a 0, as a saved setup holds, is none.
                    return;
                }
                // fall through
            case PASSCODE:
                if (locked) {
                    return;
                }
                break;
            default:
                break;
        }
        switch (address) {
            case 139:
                set(22, 0);
                break;
            case 140:
                set(218, 0);
                break;
            case 141:
                set(PASSCODE, 0);
                break;
            case 142:
                for (int[] setting : FACTORY) {
                    set(setting[0], setting[1]);
                }
                break;
            case 148:
                setClock(LocalDateTime.of(LocalDate.of(2000 + unbcd(value), unbcd(value >> 16), unbcd(value >> 8)),
                        clock().toLocalTime()));
                break;
            case 149:
                setClock(LocalDateTime.of(clock().toLocalDate(),
                        LocalTime.of(unbcd(value >> 16), unbcd(value >> 8), unbcd(value))));
                break;
            case BOOTLOADER:
                set(address, value);
                // Acknowledged in the session, then the bootloader listens in the clear.
                if (value == 1) {
                    bootloader = true;
                }
                break;
            default:
                set(address, value);
        }
    }

    private static int bcd(int n) {
        return n / 10 << 4 | n % 10;
    }

    /** The low byte as BCD. */
    private static int unbcd(long b) {
        return (int) ((b >> 4 & 0xF) * 10 + (b & 0xF));
    }

    /** Takes the whole bootloader packets received, and the app's ACKs; other bytes are refused. */
    private void boot() {
        byte[] bytes = request.toByteArray();
        int at = 0;
        boolean refused = false;
        while (at < bytes.length) {
            int b = bytes[at] & 0xFF;
            if (b == BOOT_ACK) {
                at++;
                continue;
            }
            if (b != BOOT_HEADER) {
                refused = true;
                at++;
                continue;
            }
            if (bytes.length - at < 5) {
                break;
            }
            int size = u16(bytes, at + 1);
            int command = bytes[at + 4] & 0xFF;
            if (!fits(command, size)) {
                refused = true;
                at++;
                continue;
            }
            if (bytes.length - at < size) {
                break;
            }
            byte[] payload = Arrays.copyOfRange(bytes, at + 5, at + size);
            int sum = command;
            for (byte p : payload) {
                sum += p & 0xFF;
            }
            if ((sum & 0xFF) == (bytes[at + 3] & 0xFF)) {
                bootCommand(command, payload);
            } else {
                refused = true;
            }
            at += size;
        }
        if (refused) {
            plain(0x00, 0x33);
        }
        request.reset();
        request.write(bytes, at, bytes.length - at);
    }

    /** Whether a packet of the command may have that size (header included). */
    private static boolean fits(int command, int size) {
        switch (command) {
            case PING:
            case GET_STATUS:
            case RESET:
                return size == 5;
            case IV:
                return size == 21;
            case DOWNLOAD:
                return size == 13;
            case SEND_DATA:
                return size > 5 && size <= MAX_DATA + 5;
            default:
                return size >= 5 && size <= MAX_DATA + 5;
        }
    }

    private void bootCommand(int command, byte[] payload) {
        switch (command) {
            case PING:
                break;
            case IV:
                shift = payload;
                break;
            case DOWNLOAD:
                ByteBuffer download = ByteBuffer.wrap(payload);
                imageAddress = download.getInt();
                imageLength = download.getInt();
                image = new ByteArrayOutputStream();
                status = STATUS_SUCCESS;
                break;
            case GET_STATUS:
                plain(0x00, BOOT_ACK);
                plain(BOOT_HEADER, 5, 0, status, status);
                return;
            case SEND_DATA:
                if (image == null || shift == null || image.size() + payload.length > imageLength) {
                    status = STATUS_INVALID;
                    break;
                }
                for (byte c : payload) {
                    image.write(c ^ keystream());
                    shift(c);
                }
                status = STATUS_SUCCESS;
                break;
            case RESET:
                if (image != null && image.size() == imageLength) {
                    images.put(imageAddress, image.toByteArray());
                }
                image = null;
                if (imageAddress == IO_IMAGE) {
                    // The boards run their firmware again: the next session starts with its IV.
                    bootloader = false;
                    shift = null;
                }
                break;
            default:
                status = STATUS_UNKNOWN_COMMAND;
                break;
        }
        plain(0x00, BOOT_ACK);
    }

    /** Sends bytes in the clear, as the bootloader does, from the device's thread. */
    private void plain(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        BluetoothGatt to = gatt;
        thread.schedule(() -> deliver(to, out), REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private byte[] nameBytes() {
        byte[] padded = new byte[NAME_SIZE];
        Arrays.fill(padded, (byte) ' ');
        byte[] name = nameTag.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, padded, 0, Math.min(name.length, NAME_SIZE));
        return padded;
    }

    /** Frames the reply and sends it, encrypted, in 20-byte notifications from the device's thread. */
    private void reply(int command, int address, int count, byte[] payload) {
        byte[] frame = new byte[payload.length + 9];
        frame[0] = (byte) HEADER;
        frame[1] = (byte) command;
        put16(frame, 2, address);
        put16(frame, 4, count);
        frame[6] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 7, payload.length);
        put16(frame, frame.length - 2, crc(frame, frame.length - 2));
        BluetoothGatt to = gatt;
        thread.schedule(() -> send(to, frame), REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void send(BluetoothGatt to, byte[] frame) {
        byte[] out = new byte[frame.length];
        synchronized (this) {
            if (to != gatt || link.isClosed()) {
                return;
            }
            for (int i = 0; i < frame.length; i++) {
                out[i] = (byte) (frame[i] ^ keystream());
                shift(out[i]);
            }
        }
        deliver(to, out);
    }

    /** Delivers the bytes as notifications of 20 bytes at most. */
    private void deliver(BluetoothGatt to, byte[] out) {
        BluetoothGattCallback callback;
        BluetoothGattCharacteristic notified;
        synchronized (this) {
            if (to != gatt || link.isClosed()) {
                return;
            }
            callback = link.getGattCallback();
            notified = characteristic;
        }
        for (int i = 0; i < out.length; i += CHUNK) {
            notified.setValue(Arrays.copyOfRange(out, i, Math.min(out.length, i + CHUNK)));
            callback.onCharacteristicChanged(to, notified);
        }
    }

    /** CFB8: the first byte of AES over the shift register. */
    private byte keystream() {
        try {
            return aes.doFinal(shift)[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void shift(byte cipherByte) {
        System.arraycopy(shift, 1, shift, 0, shift.length - 1);
        shift[shift.length - 1] = cipherByte;
    }

    /** CRC-16/MODBUS: init 0xFFFF, reflected polynomial 0xA001. */
    private static int crc(byte[] bytes, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static int u16(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8;
    }

    private static void put16(byte[] bytes, int at, int value) {
        bytes[at] = (byte) value;
        bytes[at + 1] = (byte) (value >> 8);
    }
}

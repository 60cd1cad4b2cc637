package com.zenlenex.feconnect.bt.bluetooth.communicationObjects;

import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One frame of the device protocol (normal mode; the bootloader's frames are BootloadObject's).
 * Requests and replies have the same layout, 9 bytes around the payload:
 * <pre>
 * byte 0     header 0x35
 * byte 1     command: 0x11 read, 0x13 write, 0x15 log info, 0x16 log data
 * bytes 2-3  address, u16 little-endian (for log data: the byte offset in the log)
 * bytes 4-5  count, u16 little-endian: registers (for log data: the record size in bytes)
 * byte 6     byte count of the payload (getSize())
 * bytes 7-   payload
 * last 2     CRC-16/MODBUS (init 0xFFFF, reflected polynomial 0xA001) over all bytes before it,
 *            low byte first
 * </pre>
 * Register values are 4 bytes little-endian, except the 16-byte ASCII name at 214 (space padded).
 * Version registers hold the major number above the low byte and the minor in it (0x0102 is
 * "1.2"); date registers hold the BCD bytes YY DD MM 00 and time registers SS MM HH 00, in that
 * byte order (see FEUtilities.convertNowToHex).
 * Requests carry a payload only when they write. Replies repeat command, address and count: a
 * read reply carries count values, a write reply no payload (an acknowledgement), a log-info reply
 * four u16 little-endian (log size, indexes of the newest fault, start and config records), a
 * log-data reply the offset as u32 little-endian followed by the record bytes. The whole frame
 * goes out encrypted in 20-byte writes, and replies come back the same way as notifications.
 */
public class HexObject {
    private static final int HEADER = 0x35;
    private static final int COMMAND_READ = 0x11;
    private static final int COMMAND_WRITE = 0x13;
    private static final int COMMAND_LOG_INFO = 0x15;
    private static final int COMMAND_LOG_DATA = 0x16;

    /**
     * Byte offsets within a frame, as in the layout above.
     */
    private static final int ADDRESS_START = 2;
    private static final int COUNT_START = 4;
    private static final int SIZE_START = 6;
    private static final int PAYLOAD_START = 7;
    private static final int CRC_SIZE = 2;

    /**
     * Bytes per register value in a payload; the name register takes STRING_SIZE bytes instead.
     */
    private static final int VALUE_SIZE = 4;
    private static final int STRING_SIZE = 16;
    private static final int NAME_ADDRESS = 214;
    /**
     * Hex digits of the offset that starts a log-data payload.
     */
    private static final int LOG_OFFSET_DIGITS = 8;

    /**
     * The frame without its CRC for a request, or the bytes as received for a reply.
     */
    private byte[] mData = new byte[0];
    /**
     * The addresses a read asked for, by address; their formats and multipliers decode the reply.
     */
    private HashMap<Integer, Address> mBlockRequestAddresses = new HashMap<>();

    /**
     * Without request addresses, a reply decodes every address with Address's defaults.
     */
    public HexObject() {
    }

    public HexObject(HashMap<Integer, Address> blockRequestAddresses) {
        mBlockRequestAddresses = blockRequestAddresses;
    }

    /**
     * A zeroed frame with the header and room for a payload of size bytes.
     */
    public void initWithSize(int size) {
        // The CRC is not held in mData; getDataPacket appends it. The byte count field keeps only
        // the low 8 bits, so size must stay below 256.
        mData = new byte[PAYLOAD_START + size];
        mData[0] = (byte) HEADER;
        mData[SIZE_START] = (byte) size;
    }

    private void initRequest(int command, int address, int count, int size) {
        initWithSize(size);
        mData[1] = (byte) command;
        setAddressAndCount(address, count);
    }

    private void setAddressAndCount(int address, int count) {
        putLittleEndian(ADDRESS_START, address, 2);
        putLittleEndian(COUNT_START, count, 2);
    }

    private void putLittleEndian(int index, int value, int length) {
        for (int i = 0; i < length; i++) {
            // Low byte first. Bits above length bytes are dropped, so address 0x12345 goes out as
            // 0x2345.
            mData[index + i] = (byte) (value >> (8 * i));
        }
    }

    private int getU16(int index) {
        // The & 0xFF masks keep bytes above 0x7F from sign-extending, so the result is 0 to 65535.
        return (mData[index] & 0xFF) | (mData[index + 1] & 0xFF) << 8;
    }

    public void initWithReadForAddress(int address) {
        initRequest(COMMAND_READ, address, 1, 0);
    }

    /**
     * A read of count registers; setReadPayloadForAddress sets where it starts.
     */
    public void initWithReadWrite(int count) {
        // The address stays 0 until setReadPayloadForAddress sets it.
        initRequest(COMMAND_READ, 0, count, 0);
    }

    public void setReadPayloadForAddress(int startAddress, int count) {
        // Rewrites only the address and count fields, so the frame must already have been made by
        // an init method.
        setAddressAndCount(startAddress, count);
    }

    public void initWithWriteForAddress(int address, int value) {
        initWithWriteForAddress(address, 1, Collections.singletonList(value));
    }

    public void initWithWriteForAddress(int address, int count, List<Integer> values) {
        // 4 payload bytes per value whatever count says, so 3 values make a 12-byte payload and a
        // 19-byte frame before the CRC.
        initRequest(COMMAND_WRITE, address, count, values.size() * VALUE_SIZE);
        for (int i = 0; i < values.size(); i++) {
            // Negative values go out in two's complement, low byte first.
            putLittleEndian(PAYLOAD_START + i * VALUE_SIZE, values.get(i), VALUE_SIZE);
        }
    }

    /**
     * Makes this a write of the given register bytes (hex, in byte order, as from
     * FEUtilities.convertNowToHex) to addressAndCount.get(0), count addressAndCount.get(1).
     */
    public void setPayloadForDateTime(List<Integer> addressAndCount, String valueHex) {
        byte[] value = FEUtilities.convertHexStringToData(valueHex);
        initRequest(COMMAND_WRITE, addressAndCount.get(0), addressAndCount.get(1), value.length);
        System.arraycopy(value, 0, mData, PAYLOAD_START, value.length);
    }

    /**
     * Makes this a write of the name at 214: the text as ASCII, padded with spaces or cut to 16
     * bytes.
     */
    public void setStringPayload(String text) throws UnsupportedEncodingException {
        // padString only grows text, so the substring cuts longer names to 16 characters.
        // Characters outside ASCII become '?'.
        byte[] value = FEUtilities.padString(text, " ", STRING_SIZE, false).substring(0, STRING_SIZE).getBytes("US-ASCII");
        // One register that holds 16 bytes. getResponse reads STRING_SIZE bytes only for an
        // address whose format is STRING.
        initRequest(COMMAND_WRITE, NAME_ADDRESS, 1, STRING_SIZE);
        System.arraycopy(value, 0, mData, PAYLOAD_START, STRING_SIZE);
    }

    public void initForLogging() {
        initRequest(COMMAND_LOG_INFO, 0, 0, 0);
    }

    /**
     * Asks for size bytes of the log starting at offset.
     */
    public void initForLoggingRequest(int size, int offset) {
        // The offset goes in the address field and the size in the count field, and each is cut to
        // 16 bits.
        initRequest(COMMAND_LOG_DATA, offset, size, 0);
    }

    /**
     * Takes bytes as they are: a received packet or frame, or raw bytes to send without a CRC.
     */
    public void initWithData(byte[] data) {
        // Cloned, so later changes to the caller's array do not reach this object.
        mData = data.clone();
    }

    public HashMap<Integer, Address> getBlockRequestAddresses() {
        return mBlockRequestAddresses;
    }

    public void setBlockRequestAddresses(HashMap<Integer, Address> blockRequestAddresses) {
        mBlockRequestAddresses = blockRequestAddresses;
    }

    /**
     * The frame followed by its CRC, ready to send.
     */
    public byte[] getDataPacket() throws UnsupportedEncodingException {
        // The CRC covers every byte held, so this is meant for frames built here. A received frame
        // already ends with its own CRC.
        int crc = crc16(mData, mData.length);
        // Low byte first, so a CRC of 0x1234 goes out as 34 12.
        return FEUtilities.concatByteArrays(mData, new byte[]{(byte) crc, (byte) (crc >> 8)});
    }

    /**
     * The bytes held, without adding a CRC.
     */
    public byte[] getDataPacketWithoutCrc() throws UnsupportedEncodingException {
        return mData.clone();
    }

    /**
     * The bytes held, as upper-case hex.
     */
    public String getDataString() {
        return FEUtilities.convertDataToHexString(mData);
    }

    /**
     * The command byte as two hex digits, e.g. "16" for log data.
     */
    public String getCommand() {
        return mData.length > 1 ? FEUtilities.convertDataToHexString(new byte[]{mData[1]}) : "";
    }

    /**
     * The payload byte count of the frame.
     */
    public int getSize() {
        // Read unsigned, 0 to 255. A frame shorter than 7 bytes gives 0.
        return mData.length > SIZE_START ? mData[SIZE_START] & 0xFF : 0;
    }

    /**
     * The payload as upper-case hex, cut short if fewer bytes are held.
     */
    public String getPayloadAsString() {
        int start = Math.min(PAYLOAD_START, mData.length);
        // Clamped, so a short packet gives fewer digits instead of throwing.
        int end = Math.min(PAYLOAD_START + getSize(), mData.length);
        return FEUtilities.convertDataToHexString(Arrays.copyOfRange(mData, start, end));
    }

    /**
     * The record bytes of a log-data reply as hex: the payload without its leading offset.
     */
    public String getLogDataPacket() {
        String payload = getPayloadAsString();
        // The first 8 hex digits are the 4-byte offset. A shorter payload gives empty text.
        return payload.substring(Math.min(LOG_OFFSET_DIGITS, payload.length()));
    }

    /**
     * The last two bytes of a received frame, as hex.
     */
    public String getCRCFromPacket() {
        String dataString = getDataString();
        // Upper case, while calculateCRC returns lower case, so compare the two ignoring case.
        return dataString.substring(dataString.length() - 2 * CRC_SIZE);
    }

    /**
     * The CRC a received frame (given as hex, CRC included) should end with, as 4 lower-case hex
     * digits in byte order.
     */
    public String calculateCRC(String frameHex) {
        byte[] frame = FEUtilities.convertHexStringToData(frameHex);
        // Leaves out the last two bytes, which are the CRC itself.
        int crc = crc16(frame, frame.length - CRC_SIZE);
        // Byte order as sent. crc never exceeds 0xFFFF, so crc >> 8 is the high byte.
        return String.format("%02x%02x", crc & 0xFF, crc >> 8);
    }

    private static int crc16(byte[] bytes, int length) {
        // The standard check input "123456789" gives 0x4B37, which is sent as 37 4B.
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // The unsigned shift, with a start value of 0xFFFF, keeps crc within 16 bits.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /**
     * Decodes a reply into values by address: numbers as Float (raw value times the address's
     * multiplier), versions, dates, times and the name as String. A write reply gives an empty
     * map; anything that is not a frame gives null.
     */
    public Object getResponse() throws UnsupportedEncodingException {
        // At least header, command, address, count, byte count and CRC: 9 bytes.
        if (mData.length < PAYLOAD_START + CRC_SIZE || (mData[0] & 0xFF) != HEADER) {
            return null;
        }
        HashMap<Integer, Object> response = new HashMap<>();
        int address = getU16(ADDRESS_START);
        int count = getU16(COUNT_START);
        int offset = PAYLOAD_START;
        // Stops before the CRC even if the byte count field claims more.
        int end = Math.min(PAYLOAD_START + getSize(), mData.length - CRC_SIZE);
        // The address steps by one per value, so a read of 3 at 100 fills 100, 101 and 102 in
        // payload order.
        for (int i = 0; i < count; i++, address++) {
            Address format = mBlockRequestAddresses.get(address);
            if (format == null) {
                format = new Address(address);
            }
            int size = format.getAddressType() == Address.STRING ? STRING_SIZE : VALUE_SIZE;
            // A short payload ends the map early instead of throwing. A write reply has byte count
            // 0, so it gives an empty map.
            if (offset + size > end) {
                break;
            }
            response.put(address, decodeValue(format, offset, size));
            offset += size;
        }
        return response;
    }

    private Object decodeValue(Address format, int offset, int size) throws UnsupportedEncodingException {
        if (format.getAddressType() == Address.STRING) {
            return new String(mData, offset, size, "US-ASCII").trim();
        }
        String hex = FEUtilities.convertDataToHexString(Arrays.copyOfRange(mData, offset, offset + size));
        // Little-endian and unsigned, so bytes 01 02 00 00 give 0x201 = 513.
        long raw = FEUtilities.convertHexToDecimal(hex, true);
        double value;
        switch (format.getAddressType()) {
            case Address.STRING_VERSION_FORMAT:
                // high bytes the major number, low byte the minor: 0x0102 is "1.2"
                return (raw >> 8) + "." + (raw & 0xFF);
            case Address.STRING_DATE_FORMAT:
                return FEUtilities.convertHexStringToDate(hex);
            case Address.STRING_TIME_FORMAT:
                return FEUtilities.convertHexStringToTime(hex);
            case Address.INT32:
                // The low 32 bits read as signed, so FFFFFFFF gives -1.
                value = (int) raw;
                break;
            case Address.INT8:
                // The low byte read as signed, so FF gives -1.
                value = (byte) raw;
                break;
            case Address.UINT8:
                value = raw & 0xFF;
                break;
            case Address.FLOAT:
                // The 32 bits are the IEEE 754 float itself, and are then scaled like any other
                // number.
                value = Float.intBitsToFloat((int) raw);
                break;
            default:
                value = raw;
                break;
        }
        // Scaled, then narrowed to float: raw 1234 with multiplier 0.1 gives 123.4. Versions,
        // dates, times and the name skip the multiplier.
        return (float) (value * format.getMultiplier());
    }
}

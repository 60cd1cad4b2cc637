package com.zenlenex.feconnect.bt.bluetooth.util;

import android.util.Log;

import com.zenlenex.feconnect.bt.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Conversions used by the device protocol: bytes and hex text (written in upper case, read in
 * either case), byte order, the device clock encoding, number formatting and firmware archives.
 */
public class FEUtilities {
    private static final String TAG = "FEUtilities";

    /**
     * Two hex digits per byte, upper case, with a space between bytes when withSpaces is set.
     */
    public static String hexRepresentationWithSpaces_AS(boolean withSpaces, byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (withSpaces && i > 0) {
                builder.append(' ');
            }
            // & 0xFF makes a negative byte print as two digits, e.g. (byte) -1 as FF and not
            // FFFFFFFF.
            builder.append(String.format("%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    public static String convertDataToHexString(byte[] data) {
        return hexRepresentationWithSpaces_AS(false, data);
    }

    /**
     * The inverse of convertDataToHexString. An odd number of digits is read as if it had a leading
     * '0'.
     */
    public static byte[] convertHexStringToData(String hex) {
        if (hex.length() % 2 != 0) {
            // So "ABC" is read as 0A BC.
            hex = "0" + hex;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // A non-hex digit throws NumberFormatException.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * The ASCII bytes of the text, one byte per character.
     */
    public static byte[] convertAsciiStringToHexData(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] concatByteArrays(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Parses hex digits as an unsigned number; with littleEndian the first byte is the lowest, so
     * "0100" gives 1.
     */
    public static long convertHexToDecimal(String hex, boolean littleEndian) {
        // Long.parseLong is signed, so 16 digits starting above 7 throw. Register values are at
        // most 8 digits.
        return Long.parseLong(littleEndian ? littleEndianToBigEndian(hex) : hex, 16);
    }

    /**
     * The value in hex without leading zeros (26 gives "1A"); with littleEndian the bytes come
     * lowest first.
     */
    public static String convertDecimalToHex(long value, boolean littleEndian) {
        String hex = Long.toHexString(value).toUpperCase(Locale.US);
        if (littleEndian) {
            // Pads to an even digit count first so every byte has two digits: 0x1A2 becomes
            // "01A2", then "A201".
            hex = bigEndianToLittleEndian(padString(hex, "0", hex.length() + hex.length() % 2, true));
        }
        return hex;
    }

    /**
     * Repeats pad on the left (or the right) until the text is at least length characters long.
     */
    public static String padString(String text, String pad, int length, boolean left) {
        StringBuilder builder = new StringBuilder(text);
        // A multi-character pad can overshoot length.
        while (builder.length() < length) {
            if (left) {
                builder.insert(0, pad);
            } else {
                builder.append(pad);
            }
        }
        return builder.toString();
    }

    /**
     * Reverses the order of the two-digit bytes, so "0500" becomes "0005".
     */
    public static String littleEndianToBigEndian(String hex) {
        StringBuilder builder = new StringBuilder();
        // An odd leading digit is dropped: "ABC" gives "BC".
        for (int i = hex.length(); i >= 2; i -= 2) {
            builder.append(hex, i - 2, i);
        }
        return builder.toString();
    }

    public static String bigEndianToLittleEndian(String hex) {
        // Reversing byte order undoes itself, so both directions are the same call.
        return littleEndianToBigEndian(hex);
    }

    public static String zeroStringOfLength(int length) {
        return padString("", "0", length, true);
    }

    /**
     * A decimal integer, or 0 for null or text that is not one.
     */
    public static int parseInt(String text) {
        try {
            // Signs are accepted and spaces are not, so " 12" gives 0.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The byte count field (byte 6) of a frame given as hex; see HexObject for the layout.
     */
    public static int getSizeFromModbusHexString(String frameHex) {
        // Digits 12 and 13 are byte 6. Hex shorter than 14 digits throws.
        return (int) convertHexToDecimal(frameHex.substring(12, 14), false);
    }

    /**
     * The low byte of a value, 0 to 255.
     */
    public static int getInt8(long value) {
        return (int) (value & 0xFF);
    }

    /**
     * Reads an 8-bit value as two's complement and scales it, so 0xFF with 0.01 gives -0.01.
     */
    public static double twos(int value, float multiplier) {
        // 200 with multiplier 1 gives -56.
        return (value > 127 ? value - 256 : value) * multiplier;
    }

    /**
     * Formats an already scaled value with as many decimals as the multiplier has (0.1 gives one,
     * 1 gives none), with '.' as the decimal point and no grouping.
     */
    public static String stringWithMultiplier(double value, double multiplier) {
        // Goes through Float.toString so 0.1 has scale 1 instead of the long binary expansion of a
        // double. 10 strips to scale -1, which max turns into 0.
        int decimals = Math.max(0, new BigDecimal(Float.toString((float) multiplier)).stripTrailingZeros().scale());
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /**
     * The device clock is kept in the order of Constants.SSMMHHYYDDMM_DATE_FORMAT, one BCD byte per
     * part. Returns two register values as hex in byte order: first the time "SSMMHH00" (for
     * address 149), then the date "YYDDMM00" (for address 148).
     */
    public static List<String> convertNowToHex() {
        // The pattern must give six two-digit, ':'-separated parts, which become the BCD bytes as
        // they stand. At 14:05:09 the time value is "09051400". Locale.US keeps the digits ASCII.
        String[] parts = new SimpleDateFormat(Constants.SSMMHHYYDDMM_DATE_FORMAT, Locale.US).format(new Date()).split(":");
        List<String> dateTime = new ArrayList<>();
        dateTime.add(parts[0] + parts[1] + parts[2] + "00");
        dateTime.add(parts[3] + parts[4] + parts[5] + "00");
        return dateTime;
    }

    /**
     * A date register ("YYDDMM00" in byte order, BCD) as "yyyy-MM-dd".
     */
    public static String convertHexStringToDate(String hex) {
        // The byte order is YY DD MM, so the month comes from the third byte. The year is always
        // put in the 2000s.
        return "20" + hex.substring(0, 2) + "-" + hex.substring(4, 6) + "-" + hex.substring(2, 4);
    }

    /**
     * A time register ("SSMMHH00" in byte order, BCD) as "HH:mm:ss".
     */
    public static String convertHexStringToTime(String hex) {
        // Reverses the byte order: "09051400" gives "14:05:09".
        return hex.substring(4, 6) + ":" + hex.substring(2, 4) + ":" + hex.substring(0, 2);
    }

    /**
     * Splits a number of seconds into whole years (of 365 days), days, hours and minutes.
     */
    public static String[] convertSecondsToYear(float seconds) {
        // Fractions of a second are dropped. 90061 s gives 0 years, 1 day, 1 hour and 1 minute.
        long minutes = (long) seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        return new String[]{String.valueOf(days / 365), String.valueOf(days % 365),
                String.valueOf(hours % 24), String.valueOf(minutes % 60)};
    }

    /**
     * The contents of every file in the zip archive, in archive order. A read error is logged and
     * ends the list early.
     */
    public static List<byte[]> unzipZipFileAtPath(String path) {
        List<byte[]> files = new ArrayList<>();
        // The archive is closed on both paths, and files read before an error are still returned.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int count;
                while ((count = zip.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                files.add(out.toByteArray());
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not unzip " + path + ": " + e);
        }
        return files;
    }

    /**
     * Puts the meter image first and the IO image second. A firmware archive holds the two images
     * and the meter image is the smaller one, so the images are ordered by size.
     */
    public static List<byte[]> sortFirmwareZipFileArray(List<byte[]> images) {
        // Copied, so the caller's list keeps its order.
        List<byte[]> sorted = new ArrayList<>(images);
        Collections.sort(sorted, new Comparator<byte[]>() {
            @Override
            public int compare(byte[] first, byte[] second) {
                // Ascending by length. Collections.sort is stable, so images of equal size keep
                // archive order.
                return first.length - second.length;
            }
        });
        return sorted;
    }
}

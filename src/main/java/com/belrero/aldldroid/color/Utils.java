package com.belrero.aldldroid.color;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.sensor.DataChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the app: hex dumps and multi-byte reads of raw ECU data, lenient number
 * parsing for the ADX and XDF definition files, data log CSV helpers and the error report e-mail.
 * The number parsers never throw: empty or malformed text gives 0 (false for parseBoolean), because the
 * definition parsers call them on attributes that may be absent.
 */
public class Utils {

    private static final String LOG_TAG = "Utils";

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Hex dump of the first count bytes, upper-case and space-separated, e.g. "6B 01 6C". A null
     * array or a count of 0 or less gives "".
     */
    public static String toHexString(byte[] data, int count) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]);
            sb.append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex dump of the whole array, in the same format as toHexString(byte[], int). A null array gives "".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        return toHexString(data, data.length);
    }

    /**
     * The byte at offset as an int: -128..127 when signed, otherwise 0..255.
     */
    public static int readByte(byte[] data, boolean signed, int offset) {
        if (signed) {
            return data[offset];
        }
        return data[offset] & 0xFF;
    }

    /**
     * The 16-bit word at offset and offset + 1. With lsbFirst the byte at offset is the low byte,
     * otherwise the high byte. Signed words range -32768..32767, unsigned ones 0..65535. Example:
     * bytes {0x12, 0x34} give 0x1234, or 0x3412 with lsbFirst.
     */
    public static int readWord(byte[] data, boolean signed, boolean lsbFirst, int offset) {
        int first = data[offset] & 0xFF;
        int second = data[offset + 1] & 0xFF;
        int value = lsbFirst ? (second << 8) | first : (first << 8) | second;
        if (signed) {
            return (short) value;
        }
        return value;
    }

    /**
     * The 32-bit value at offset..offset + 3, byte order as for readWord. An int holds all 32 bits either
     * way, so the signed flag does not change the result: an unsigned value above 0x7FFFFFFF
     * comes back negative.
     */
    public static int readDword(byte[] data, boolean signed, boolean lsbFirst, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = data[offset + i] & 0xFF;
            if (lsbFirst) {
                value |= b << (8 * i);
            } else {
                value = (value << 8) | b;
            }
        }
        return value;
    }

    /**
     * Rounds half up (away from zero) to the given number of decimal places, e.g. 12.345 with 2
     * gives 12.35. NaN and infinite values are returned as they are.
     */
    public static double round(double value, int decimalPlaces) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Where value lies in min..max, as a percentage: min gives 0, max gives 100. Values outside
     * the range are not clamped. An empty range (min equal to max) gives 0.
     */
    public static float toPercent(float value, float min, float max) {
        if (max == min) {
            return 0f;
        }
        return (value - min) * 100f / (max - min);
    }

    /**
     * Converts density-independent pixels to pixels for the app's display.
     */
    public static float dpToPixels(float dp) {
        DisplayMetrics metrics = ALDLdroid.getContext().getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Parses a long from decimal text or from hex text with a 0x prefix, ignoring surrounding
     * white space. Hex text may use all 64 bits, e.g. "0xFFFFFFFFFFFFFFFF" gives -1. Null, empty
     * or malformed text gives 0.
     */
    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        String s = text.trim();
        try {
            if (s.startsWith("0x") || s.startsWith("0X")) {
                return new BigInteger(s.substring(2), 16).longValue();
            }
            return Long.parseLong(s);
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    /**
     * Parses an int with the rules of parseLong and keeps the low 32 bits, so "0xFF000000" gives the
     * colour int 0xFF000000. Malformed text gives 0.
     */
    public static int parseInt(String text) {
        return (int) parseLong(text);
    }

    /**
     * Parses a float, ignoring surrounding white space. Hex text with 0x is read as an integer.
     * Null, empty or malformed text gives 0.
     */
    public static float parseFloat(String text) {
        if (text == null) {
            return 0f;
        }
        String s = text.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            return (float) parseLong(s);
        }
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException ex) {
            return 0f;
        }
    }

    /**
     * Parses a byte with the rules of parseLong and keeps the low 8 bits, so "0x80" and "128" give -128.
     */
    public static byte parseByte(String text) {
        return (byte) parseLong(text);
    }

    /**
     * Parses a flag: "true" and "false" in any case, otherwise a number where anything but 0 is
     * true, so "1" and "0x1" give true. Null, empty or malformed text gives false.
     */
    public static boolean parseBoolean(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        if (s.equalsIgnoreCase("true")) {
            return true;
        }
        if (s.equalsIgnoreCase("false")) {
            return false;
        }
        return parseLong(s) != 0;
    }

    /**
     * Parses a byte string written as hex bytes separated by white space or commas, with or
     * without the 0x prefix: "0xF4 0x57" and "F4 57" both give {0xF4, 0x57}. A byte that is not
     * valid hex becomes 0 so later bytes keep their positions. Null or empty text gives an empty
     * array.
     */
    public static byte[] parseBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        String s = text.trim();
        if (s.length() == 0) {
            return new byte[0];
        }
        String[] tokens = s.split("[\\s,]+");
        byte[] bytes = new byte[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (token.startsWith("0x") || token.startsWith("0X")) {
                token = token.substring(2);
            }
            try {
                bytes[i] = (byte) Integer.parseInt(token, 16);
            } catch (NumberFormatException ex) {
                bytes[i] = 0;
            }
        }
        return bytes;
    }

    /**
     * Column names from the header line of a data log CSV file, unquoted. The header ends with a
     * separator, so the empty name after it is dropped. A missing file, an unreadable one or an
     * empty one gives an empty list, which callers may add to.
     */
    public static ArrayList<String> readColumnNames(String path) {
        ArrayList<String> columns = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String header = reader.readLine();
            if (header != null) {
                for (String name : splitCsvLine(header, ',')) {
                    columns.add(name);
                }
                int last = columns.size() - 1;
                if (last >= 0 && columns.get(last).length() == 0) {
                    columns.remove(last);
                }
            }
        } catch (IOException ex) {
            Log.e(LOG_TAG, "Exception while reading data log header", ex);
        }
        return columns;
    }

    /**
     * Position of the exactly matching column name in the list, or -1 when it is not there.
     */
    public static int indexOfColumn(List<String> columns, String name) {
        return columns.indexOf(name);
    }

    /**
     * Column index of the latitude channel in the data log at path, or -1.
     */
    public static int getLatitudeColumn(String path) {
        return indexOfColumn(readColumnNames(path), DataChannel.LATITUDE.getLabel());
    }

    /**
     * Column index of the longitude channel in the data log at path, or -1.
     */
    public static int getLongitudeColumn(String path) {
        return indexOfColumn(readColumnNames(path), DataChannel.LONGITUDE.getLabel());
    }

    /**
     * Splits one CSV line on separator. A field may be enclosed in double quotes, inside which
     * separators are kept and a doubled quote stands for one quote: a,"b,""c""",d gives
     * {a, b,"c", d}. Every separator starts a new field, so "1,2," gives {1, 2, ""}.
     */
    public static String[] splitCsvLine(String line, char separator) {
        ArrayList<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        final int len = line.length();
        for (int i = 0; i < len; i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    if (i + 1 < len && line.charAt(i + 1) == '"') {
                        field.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == separator) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields.toArray(new String[fields.size()]);
    }

    /**
     * The field at index parsed as a float, or 0 when the index is outside the array or the field
     * is not a number (e.g. a bit mask's text).
     */
    public static float parseField(String[] values, int index) {
        if (index < 0 || index >= values.length) {
            return 0f;
        }
        try {
            return Float.parseFloat(values[index].trim());
        } catch (NumberFormatException ex) {
            return 0f;
        }
    }

    /**
     * Zips files into zipPath and starts an e-mail to "to" (and "cc" when not null) with the zip
     * attached. From a context that is not an Activity the mail app starts in a new task.
     */
    public static void sendFilesByEmail(Context context, String to, String cc, String subject, String body,
            ArrayList<String> files, String zipPath) {
        new FileZipper(files, zipPath).zip();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The zip is handed on through the app's FileProvider: a file:// address may not leave the app.
        intent.putExtra(Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(context,
                context.getPackageName() + ".datalogs", new File(zipPath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

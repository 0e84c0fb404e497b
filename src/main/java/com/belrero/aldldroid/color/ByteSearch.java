package com.belrero.aldldroid.color;

import java.util.ArrayList;

/**
 * Byte-pattern search helpers. The two pattern searches return the start index of the first match,
 * or -1 when there is none.
 */
public class ByteSearch {
    /**
     * Builds the Knuth–Morris–Pratt failure table for the needle byte array.
     * @param needle Array of byte to find
     * @return Array of failure table indexes
     */
    private static int[] buildFailureTable(byte[] needle) {
        // table[i] is the length of the longest proper prefix of needle that is also a suffix of
        // needle[0..i]. Example: needle {1,2,1,2} gives {0,0,1,2}.
        int[] table = new int[needle.length];

        int j = 0;
        for (int i = 1; i < needle.length; i++) {
            while (j > 0 && needle[j] != needle[i]) {
                j = table[j - 1];
            }
            if (needle[j] == needle[i]) {
                j++;
            }
            table[i] = j;
        }
        return table;
    }

    public static byte[] toByteArray(ArrayList<Byte> list) {
        byte[] result = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Same scan as indexOfBytes, over a boxed list. needle must be non-empty, because needle[0] is
     * read for the first element.
     */
    public static int indexOfPattern(ArrayList<Byte> byteList, byte[] needle) {
        int[] table = ByteSearch.buildFailureTable(needle);

        if (byteList.size() == 0){
            return -1;
        }

        int j = 0;

        for (int i = 0; i < byteList.size(); i++) {
            // On a mismatch, fall back to the longest prefix still matched, so no haystack byte is
            // read twice.
            while (j > 0 && needle[j] != byteList.get(i)) {
                j = table[j - 1];
            }
            if (needle[j] == byteList.get(i)) {
                j++;
            }
            if (j == needle.length) {
                // i is the index of the last matched byte. Example: a 3-byte needle ending at i=7
                // starts at 5.
                return i - needle.length + 1;
            }
        }
        return -1;
    }

    /**
     * Uses the Knuth–Morris–Pratt algorithm to match the presence of the needle array of byte within
     * the haystack array of byte.
     * @param haystack Source array of byte
     * @param needle Array of byte to find within haystack
     * @return Index of the first occurrence or -1 if the needle array of byte is not contained in the haystack.
     */
    public static int indexOfBytes(byte[] haystack, byte[] needle) {
        int[] table = ByteSearch.buildFailureTable(needle);

        if(haystack.length == 0){
            return -1;
        }

        int j = 0;

        for (int i = 0; i < haystack.length; i++) {
            while (j > 0 && needle[j] != haystack[i]) {
                j = table[j - 1];
            }
            if (needle[j] == haystack[i]) {
                j++;
            }
            if (j == needle.length) {
                return i - needle.length + 1;
            }
        }
        return -1;
    }

    public static int indexOfValue(Integer[] haystack, int value){
        for(int i = 0; i < haystack.length; i++){
            if(haystack[i].intValue() == value){
                return i;
            }
        }
        return -1;
    }
}

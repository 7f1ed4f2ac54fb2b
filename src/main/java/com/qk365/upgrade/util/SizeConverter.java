/*
 * Formats a byte count as a size with one decimal, in either 1000-based or 1024-based units, up to
 * TB or TiB.
 */
package com.qk365.upgrade.util;

import java.util.Locale;

/**
 * 字节数转为可读的大小
 */
public class SizeConverter {
    private static final String[] SI_UNITS = {"B", "kB", "MB", "GB", "TB"};
    private static final String[] BINARY_UNITS = {"B", "KiB", "MiB", "GiB", "TiB"};

    /**
     * @param si true: 以 1000 进位 (kB, MB); false: 以 1024 进位 (KiB, MiB)
     */
    public static String convertBytes(long bytes, boolean si) {
        String[] units = si ? SI_UNITS : BINARY_UNITS;
        int base = si ? 1000 : 1024;
        // Values below one step are shown as whole bytes, e.g. 999 with si gives "999 B".
        if (bytes < base) {
            return bytes + " B";
        }
        double size = bytes;
        int unit = 0;
        // For example, 1536 bytes in binary mode divides once to give "1.5 KiB"; values beyond TB
        // stay in TB.
        while (size >= base && unit < units.length - 1) {
            size /= base;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}

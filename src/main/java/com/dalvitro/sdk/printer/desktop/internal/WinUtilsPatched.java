/*
 * Reads registry strings first through WinRegJna. If that throws anything, errors included, it
 * falls back to running the reg query command and parsing its text output. Reading a whole key has
 * no such fallback and returns an empty map on any failure.
 */
package com.dalvitro.sdk.printer.desktop.internal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public final class WinUtilsPatched {

    private WinUtilsPatched() {
    }

    public static String readRegString(int hkey, String key, String valueName) {
        try {
            return WinRegJna.readString(hkey, key, valueName);
        } catch (Throwable ignore) {
            try {
                final Process p = new ProcessBuilder(
                        "reg", "query",
                        (hkey == WinRegJna.HKEY_LOCAL_MACHINE ? "HKLM" : "HKCU") + "\\" + key,
                        "/v", valueName
                ).redirectErrorStream(true).start();
                // The command's error output is merged into this stream, so error text is read by
                // the same loop and simply fails to match the value name.
                try (final BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        final String t = line.trim();
                        if (t.toLowerCase(Locale.ROOT).startsWith(valueName.toLowerCase(Locale.ROOT))) {
                            // formato: NombreV     REG_SZ     Valor
                            final String[] parts = t.split("\\s{2,}");
                            if (parts.length >= 3) {
                                return parts[2];
                            }
                        }
                    }
                }
                p.waitFor();
            } catch (Throwable ignore2) {
            }
            return null;
        }
    }

    public static Map<String, String> readRegValues(int hkey, String key) {
        try {
            return WinRegJna.readStringValues(hkey, key);
        } catch (Throwable t) {
            return Collections.emptyMap();
        }
    }

    public static void main(String[] args) {
        String value = readRegString(
                WinRegJna.HKEY_LOCAL_MACHINE,
                "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion",
                "ProductName"
        );
        System.out.println("Windows Distribution = " + value);
    }
}

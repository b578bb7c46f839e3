/*
 * Reads Windows registry values through JNA's Advapi32Util and returns them as Strings. Callers
 * pass one of the two int root constants, which toHKey turns into a JNA root handle. A missing key
 * or value is checked for first and gives null, or an empty map for the whole-key read, instead of
 * an exception.
 */
package com.dalvitro.sdk.printer.desktop.internal;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WinRegJna {

    public static final int HKEY_CURRENT_USER = 0x80000001;
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;

    private WinRegJna() {
    }

    /**
     * Any value other than HKEY_LOCAL_MACHINE, unknown ints included, falls back to the
     * current-user root.
     */
    private static WinReg.HKEY toHKey(int hkey) {
        return (hkey == HKEY_LOCAL_MACHINE) ? WinReg.HKEY_LOCAL_MACHINE : WinReg.HKEY_CURRENT_USER;
    }

    public static String readString(int hkey, String key, String valueName) {
        if (!Advapi32Util.registryKeyExists(toHKey(hkey), key)) {
            return null;
        } else if (!Advapi32Util.registryValueExists(toHKey(hkey), key, valueName)) {
            return null;
        }
        // Non-string types are rendered with String.valueOf, so a DWORD of 42 comes back as "42".
        Object v = Advapi32Util.registryGetValue(toHKey(hkey), key, valueName);
        return v == null ? null : String.valueOf(v);
    }

    public static Map<String, String> readStringValues(int hkey, String key) {
        Map<String, String> out = new LinkedHashMap<>();
        if (!Advapi32Util.registryKeyExists(toHKey(hkey), key)) {
            return out;
        }
        Map<String, Object> values = Advapi32Util.registryGetValues(toHKey(hkey), key);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.put(e.getKey(), (e.getValue() == null) ? null : String.valueOf(e.getValue()));
        }
        return out;
    }
}

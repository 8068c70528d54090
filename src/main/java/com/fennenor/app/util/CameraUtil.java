/*
 * Reports whether val appears in the optional supported list, returning false when the list is
 * absent or lacks the value.
 */
package com.fennenor.app.util;

import java.util.List;
import java.util.Optional;

public class CameraUtil {

    private CameraUtil() {
    }

    public static boolean isSupported(String val, Optional<List<String>> supported) {
        if (!supported.isEmpty()
                && supported.get().contains(val)) {
            return true;
        }

        return false;
    }
}

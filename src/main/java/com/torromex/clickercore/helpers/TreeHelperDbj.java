package com.torromex.clickercore.helpers;

import java.io.File;

/**
 * Device integrity check: tells whether the device looks rooted.
 */
public final class TreeHelperDbj {
    /**
     * Usual places of an su binary on a rooted device.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    /**
     * Static helper; it is never instantiated.
     */
    private TreeHelperDbj() {
    }

    /**
     * True when an su binary exists in one of the usual paths.
     */
    public static boolean isJellyBrean() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}

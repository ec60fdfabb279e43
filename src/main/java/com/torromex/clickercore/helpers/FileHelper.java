package com.torromex.clickercore.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for files in the app's storage.
 */
public final class FileHelper {
    /**
     * Static helper; it is never instantiated.
     */
    private FileHelper() {
    }

    /**
     * Copies the asset with the given name byte for byte to dest, replacing any file there.
     */
    public static void CopyFileFromAssets(String assetName, File dest, Context context) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

/*
 * Stores string values as one UTF-8 file per key in a folder under the context's cache directory.
 * get builds that folder and wraps it, then getAsString and put read or overwrite a key's whole
 * file. Read and write failures are printed and swallowed, so a failed read returns null just like
 * a missing key.
 */
package demo;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's small string cache: one UTF-8 file a key under the context's cache folder, so values
 * outlive the activity and the process.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // mkdirs returns false when the folder already exists, so every call to get can safely
        // repeat it.
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * The value stored under key, or null when the key holds nothing.
     */
    public String getAsString(String key) {
        // The key is used directly as the file name, so it must be a valid file name inside dir.
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void put(String key, String value) {
        try {
            // Files.write replaces any earlier contents, so the last put for a key wins; a null
            // value throws NullPointerException from getBytes, which the IOException handler does
            // not catch.
            Files.write(new File(dir, key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Stores lists of Parcelables in a named directory under the cache dir. put marshals a list into a
 * Parcel and writes its bytes to a file named by the key, then trim enforces the size limit. get
 * reads the file back and unmarshals it with the class loader given to create. get and put are
 * synchronized on the instance, so one instance never interleaves its own reads and writes. Two
 * instances over the same directory do not coordinate.
 */
package com.dalvofen.periodcalendar.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists of Parcelables kept as files under the app's cache directory, one file per key. When the
 * files together pass maxBytes, the oldest are deleted.
 */
public class DiskCache {
    private final File directory;
    private final ClassLoader classLoader;
    private final long maxBytes;

    private DiskCache(File directory, ClassLoader classLoader, long maxBytes) {
        this.directory = directory;
        this.classLoader = classLoader;
        this.maxBytes = maxBytes;
    }

    public static DiskCache create(Context context, ClassLoader classLoader, String name, long maxBytes)
            throws IOException {
        File directory = new File(context.getCacheDir(), name);
        // mkdirs runs only when the path is not already a directory, and a failure throws. A
        // constructed DiskCache therefore always starts with an existing directory.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
        return new DiskCache(directory, classLoader, maxBytes);
    }

    /**
     * The stored list for the key, or null if there is none or it can't be read.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        File file = new File(directory, key);
        if (!file.isFile()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // The whole file is read into one array sized by the file's length.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                // read can return fewer bytes than requested, so the loop continues from the
                // offset reached until the array is full.
                while (read < bytes.length) {
                    read += in.read(bytes, read, bytes.length - read);
                }
            } finally {
                in.close();
            }
            parcel.unmarshall(bytes, 0, bytes.length);
            // Unmarshalling leaves the position at the end, so it is rewound before readArrayList.
            parcel.setDataPosition(0);
            // The unchecked cast lets the caller choose T. A wrong type shows up only where the
            // caller uses the result.
            return (T) parcel.readArrayList(classLoader);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // recycle runs on every path, including the returns above.
            parcel.recycle();
        }
    }

    public synchronized void put(String key, List<? extends Parcelable> values) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(new ArrayList<>(values));
            // FileOutputStream truncates an existing file, so put replaces the earlier list for
            // the same key.
            FileOutputStream out = new FileOutputStream(new File(directory, key));
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
            // trim runs after each successful write, so the new file counts toward the limit and
            // is deleted too if it alone still exceeds maxBytes.
            trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }

    private void trim() {
        // listFiles returns null when the directory cannot be read, and then nothing is trimmed.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Oldest files go first until the total fits. For example, with maxBytes 100 and files of
        // 60 (older) and 70 (newer), the total of 130 drops to 70 after the 60-byte file is
        // deleted, and the loop stops.
        for (int i = 0; total > maxBytes && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}

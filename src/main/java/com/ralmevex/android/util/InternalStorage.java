/*
 * Stores Java-serialized objects in the app's private files, one file per key, and reads them
 * back. writeObject replaces the whole file. readObject throws when no file exists for the key or
 * the stored class cannot be loaded. addListContents merges a list saved under key + "_OLD" with
 * new data, saves the result under key, and then deletes the _OLD file.
 */
package com.ralmevex.android.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Customer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public final class InternalStorage {

    private static final String TAG = InternalStorage.class.getSimpleName();

    private InternalStorage() {
    }

    public static void writeObject(Context context, String key,
                                   Object object) throws IOException {
        // MODE_PRIVATE overwrites any earlier file with this name rather than appending to it.
        FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(object);
        oos.close();
        fos.close();
    }

    public static Object readObject(Context context,
                                    String key) throws IOException,
            ClassNotFoundException {
        // openFileInput throws FileNotFoundException, an IOException, when nothing has been stored
        // under the key.
        FileInputStream fis = context.openFileInput(key);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object object = ois.readObject();
            ois.close();
            return object;
        } finally {
            fis.close();
        }
    }

    public static void deleteObject(Context context, String key) {
        // File.delete returns false, with no exception, when the file is absent; only that result
        // is logged.
        File file = new File(context.getFilesDir(), key);
        boolean b = file.delete();
        Log.d(TAG, "" + b);
    }

    /**
     * Returns null when nothing is stored under CUSTOMERS or it cannot be read; the cast is
     * unchecked, so a wrong element type fails only later, when elements are used.
     */
    public static List<Customer> getCachedCustomers(Context context) {
        try {
            Object object = readObject(context, "CUSTOMERS");
            if (object != null) return (List<Customer>) object;
        } catch (IOException | ClassNotFoundException err) {
            ThrowableExtension.printStackTrace(err);
        }
        return null;
    }

    /**
     * Example: _OLD holds [a] and dataToAdd is [b], so key ends up holding [a, b]. When the old
     * object is not a List, nothing is written and _OLD is kept; when only dataToAdd is not a
     * List, the old list is saved alone. A missing _OLD file throws from readObject to the caller.
     */
    public static void addListContents(Context context, String key, Object dataToAdd) throws IOException, ClassNotFoundException {
        Object oldObject = InternalStorage.readObject(context, key + "_OLD");
        List dataList = null;
        if (oldObject != null) {
            if (oldObject instanceof List)
                dataList = (List) oldObject;
            if (dataToAdd instanceof List) {
                if (dataList != null) {
                    dataList.addAll((List) dataToAdd);
                }
            }
        } else {
            dataList = (List) dataToAdd;
        }
        if (dataList != null) {
            InternalStorage.writeObject(context, key, dataList);
            InternalStorage.deleteObject(context, key + "_OLD");
        }
    }
}

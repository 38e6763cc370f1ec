package fr.obrerex.common.tools;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A toolbox for file/stream manipulation.
 */
public final class FileUtils {

    private static final String TAG = FileUtils.class.getName();

    private FileUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Read an asset file and save it in the phone's memory.
     *
     * @param contextApp      Context of the application.
     * @param assetFilename   The filename relative to the assets folder.
     * @param outputPathMemory The path and filename where to write the file in the memory.
     * @return The file that has been created in the memory.
     * @throws IOException If any error occurs during the copy.
     */
    public static File copyFileFromAssets(final Context contextApp, final String assetFilename, final String outputPathMemory) throws IOException {
        // Any existing file at outputPathMemory is overwritten. Data is copied in 1024-byte
        // chunks, and read returns -1 only at the end of the stream. Both streams are closed on
        // every path.
        try (InputStream in = contextApp.getResources().getAssets().open(assetFilename);
             OutputStream out = new FileOutputStream(outputPathMemory)) {
            final byte[] buffer = new byte[1024];

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            out.flush();
        }
        return new File(outputPathMemory);
    }

    /**
     * Read a text file from the assets. Line breaks are not kept.
     *
     * @param context  the application context
     * @param filename the assets filename
     * @return the content in string of the filename that has been read.
     * @throws IOException If the file cannot be read.
     */
    public static String readAssetsFile(final Context context, final String filename) throws IOException {
        final StringBuilder buf = new StringBuilder();
        final InputStream stream = context.getAssets().open(filename);
        final BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String str;

        // readLine strips line separators, so "a\nb" becomes "ab".
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }

        in.close();
        return buf.toString();
    }

    /**
     * Save a serializable object in a file.
     *
     * @param context  the application context
     * @param filename the file's name
     * @param object   an instance of a {@link Serializable} object to be stored in the device
     */
    public static void saveSerializableInFile(final Context context, final String filename, final Serializable object) {
        // MODE_PRIVATE replaces any earlier content of the file in internal storage. The file is
        // closed on every path; errors are only logged, so the caller gets no signal of failure.
        try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(object);
        } catch (IOException e) {
            Log.w(TAG, "Cannot save serializable in the file " + filename, e);
        }
    }

    /**
     * Load a serializable object from a file.
     *
     * @param context  the application context
     * @param filename the file's name
     * @return the loaded object from the internal storage, or null if it cannot be loaded
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadSerializableInFile(final Context context, final String filename) {
        // Any failure, including a missing file or a class that cannot be found, yields null, and
        // the file is closed on every path.
        try (FileInputStream fis = context.openFileInput(filename);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            final Object object = ois.readObject();
            // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller's
            // assignment instead of here.
            return (T) object;
        } catch (Exception e) {
            Log.w(TAG, "Cannot load the serializable from the file " + filename, e);
            return null;
        }
    }
}

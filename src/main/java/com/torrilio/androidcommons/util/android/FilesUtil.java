package com.torrilio.androidcommons.util.android;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.torrilio.androidcommons.AppConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

public class FilesUtil {

    private static final String TAG = FilesUtil.class.getName();

    /**
     * Accepts null and logs IOException instead of throwing it, so closing in a finally block
     * never hides the method's result.
     */
    public static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param sendingFile  The file to read. Must exist.
     * @param outputStream The output stream to which the sendingFile will be written to.
     * @return True if success, false otherwise.
     */
    public static boolean writeFromFileToStream(File sendingFile, OutputStream outputStream) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(sendingFile);
            byte[] buffer = new byte[(int) sendingFile.length()];
            new DataInputStream(inputStream).readFully(buffer);
            outputStream.write(buffer);
            outputStream.flush();
            Log.d(TAG, "Writing to stream was successful.");
            return true;
        } catch (IOException e) {
            Log.d(TAG, "Writing to stream failed.");
            return false;
        } finally {
            close(inputStream);
            close(outputStream);
        }
    }

    /**
     * @param inputStream   The inputstream from which write from.
     * @param receivingFile The file to write to.
     * @return True if success, false otherwise.
     */
    public static boolean writeFromStreamToFile(InputStream inputStream, File receivingFile) {
        FileOutputStream outputStream = null;
        try {
            // Empty the file before writing to it.
            PrintWriter deleteContent = new PrintWriter(receivingFile);
            deleteContent.print("");
            deleteContent.close();
            outputStream = new FileOutputStream(receivingFile);
            byte buffer[] = new byte[16 * 1024];
            int len1;
            while ((len1 = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, len1);
            }
            outputStream.flush();
            Log.d(TAG, "Writing to file was successful.");
            return true;
        } catch (IOException e) {
            Log.d(TAG, "Writing to file failed.");
            return false;
        } finally {
            close(inputStream);
            close(outputStream);
        }
    }

    /**
     * @param toWrite  The text to append to the file.
     * @param toOpenAt The file to append to.
     */
    public void appendToFile(File toOpenAt, String toWrite) {
        if (!TextUtils.isEmpty(toWrite)) {
            if (isExternalStorageWritable()) {
                FileWriter writer = null;
                BufferedWriter out = null;
                try {
                    writer = new FileWriter(toOpenAt, true);
                    out = new BufferedWriter(writer);
                    Log.i(TAG, "Writing new clip to history:");
                    Log.i(TAG, toWrite.toString());
                    out.write(String.format("[%s]: ", new Date(System.currentTimeMillis())));
                    out.write(toWrite.toString());
                    out.newLine();
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, String.format("Failed to open file %s for writing!", toOpenAt.getAbsoluteFile()));
                } finally {
                    close(writer);
                    close(out);
                }
            } else {
                Log.w(TAG, "External storage is not writable!");
            }
        }
    }

    /**
     * @param context The context of the calling activity.
     * @param subdir  The name for the new subdirectory.
     * @return The File object representing the desired subdirectory in the app's external downloads directory.
     */
    public File getDownloadsStorageDir(Context context, String subdir) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), subdir);
        // mkdirs also returns false when the directory already exists, so this is logged on every
        // call after the first. The File is returned either way.
        if (!file.mkdirs()) {
            Log.e(TAG, "Directory not created");
        }
        return file;
    }

    /**
     * @param subdir The name for the new subdirectory.
     * @return The File object representing the desired subdirectory in the public downloads directory.
     */
    public File getDownloadsStorageDir(String subdir) {
        // Get the directory for the user's public downloads directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), subdir);
        if (!file.mkdirs()) {
            Log.e(TAG, "Directory not created");
        }
        return file;
    }

    /**
     * Call this method to check if external storage is readable.
     *
     * @return True if external storage is readable, otherwise false.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable here but not as writable in
        // isExternalStorageWritable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Call this method to check if external storage is writable.
     *
     * @return True if external storage is writable, otherwise false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Reads the whole file, ending every line with the line separator.
     */
    public String readFile(String filePath) throws java.io.IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        try {
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            String ls = AppConstants.LINE_SEPARATOR;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append(ls);
            }
            return stringBuilder.toString();
        } finally {
            close(reader);
        }
    }

    /**
     * @param filename Name of file to write at.
     */
    public void write(Context context, String filename) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write("Hello world!".getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(outputStream);
        }
    }

    /**
     * @param context  Context instance.
     * @param filename The file to write to.
     * @param content  The string to write.
     */
    public void writeToFile(Context context, String filename, String content) {
        OutputStreamWriter outputStreamWriter = null;
        try {
            outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(content);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        } finally {
            close(outputStreamWriter);
        }
    }
}

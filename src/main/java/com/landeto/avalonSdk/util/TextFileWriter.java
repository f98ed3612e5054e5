package com.landeto.avalonSdk.util;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Use me to write text to a file
 */
public final class TextFileWriter {

    public final File file;

    public TextFileWriter(File file) {
        this.file = file;
    }

    /**
     * I write text to a file provided in the constructor. If the file does not exist, then I end up creating it,
     * otherwise, the file is overwritten.
     *
     * @param text - text contents for the file
     */
    public void writeText(String text) {
        byte [] inputStr = null;

        // Null or empty text returns early and leaves any existing file untouched.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        try {
            if (file.exists()) { // delete the old file, new one will be created.
                file.delete();
            }

            // The file must have a parent directory, because getParentFile() is null for a bare
            // name. The results of mkdirs and createNewFile are ignored; the exists() check below
            // decides.
            file.getParentFile().mkdirs(); // will create the folder if it is not there yet
            file.createNewFile();

            if (!file.exists()) {
                LogInstrumentation.e("g", "Could not create the new text file.");
                return;
            }

            try (FileOutputStream fis = new FileOutputStream(file)) {
                // Encodes with the platform default charset, which is UTF-8 on Android.
                inputStr = text.getBytes();
                fis.write(inputStr, 0, inputStr.length);
            }
        } catch (IOException e) {
            LogInstrumentation.e("g", "Exception when writing to the file:\n" + e.toString());
        }
    }
}

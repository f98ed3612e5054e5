/*
 * Runs a chain of extractors, where each one turns an input name into a file inside its own
 * subfolder of one shared data folder. extract runs this extractor's extractFile and, on success,
 * passes the absolute path of the produced file to the next extractor. The first failure stops the
 * chain and is returned. A chain is built from its last link: a constructor taking a folder name
 * ends the chain, and each wrapping constructor copies that name. For example, a network extractor
 * wrapping a zip extractor downloads a file, then unzips it beside the download.
 */
package com.landeto.readerShellApp.avalon.util;

import android.text.TextUtils;

import com.landeto.readerShellApp.application.ReaderApplication;

import java.io.File;

public abstract class FileExtractor {

    protected abstract String destinationFolderName();

    public abstract Result extractFile(String name);

    /**
     * Null for the last extractor in a chain; otherwise it receives this extractor's output path.
     */
    private final FileExtractor mNext;

    /** Name of the data directory; a relative name is resolved against the app's internal files directory. */
    private final String mFolderName;

    /**
     * Constructor
     *
     * @param folderName Relative name of the folder where the archive will be extracted
     */
    public FileExtractor(String folderName) {
        mNext = null;
        mFolderName = folderName;
    }

    /**
     * Constructor
     *
     * @param next The next extractor in the chain
     */
    public FileExtractor(FileExtractor next) {
        mNext = next;
        // Copying the folder name from the next link makes every extractor in a chain share one
        // data folder, so they differ only by destinationFolderName.
        mFolderName = next.mFolderName;
    }

    /**
     * An absolute name is used as is, and a relative one is placed under the app's internal files
     * directory; mkdir creates only the last level of the path.
     */
    private File getDataFolder() {
        File folder = new File(mFolderName);
        if (!folder.isAbsolute()) {
            folder = new File(ReaderApplication.getAppContext().getFilesDir(), mFolderName);
        }
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }

    protected File destinationFolder() {
        return new File(getDataFolder(), destinationFolderName());
    }

    /**
     * An empty or null name returns null rather than an error Result, so callers must check for
     * both.
     */
    public Result extract(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Result result = extractFile(name);
        if (!result.didSucceed()) {
            return result;
        }
        if (mNext != null) {
            result = mNext.extract(result.getFile().getAbsolutePath());
        }
        return result;
    }

    /**
     * Looks only one link ahead, which in a two-step chain is where the final output lands.
     */
    public File finalDestinationFolder() {
        if (mNext == null) {
            return destinationFolder();
        } else {
            return mNext.destinationFolder();
        }
    }

    /**
     * Carries either a file or an error; success means only that no error was set.
     */
    public static class Result {
        private final File      file;
        private final Throwable e;

        private Result(File f, Throwable ex) {
            file = f;
            e = ex;
        }

        public static Result create(File file) {
            return new Result(file, null);
        }

        public static Result create(Throwable ex) {
            return new Result(null, ex);
        }

        public boolean didSucceed() {
            return getError() == null;
        }

        public Throwable getError() {
            return e;
        }

        public File getFile() {
            return file;
        }
    }
}

/*
 * Loads a native library by name, falling back to copying it out of the app's own APK when the
 * system loader fails. loadLibrary tries System.loadLibrary first. On UnsatisfiedLinkError,
 * extractLibrary finds lib/<abi>/<mapped name> in the APK at sourceDir and copies it into a
 * private app directory obtained through LIB_DIR. The copy is then loaded by absolute path with
 * System.load.
 */
package com.netease.nis.bugrpt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p/>
 * ReLinker
 * <p/>
 * 如果System.loadLibrary()失败
 */

public class ReLinker {

    private static final int MAX_RETRIES = 5;
    private static final String LIB_DIR = "lib";

    private ReLinker() {

    }

    private static File getLibDir(Context context) {
        return context.getDir(LIB_DIR, Context.MODE_PRIVATE);
    }

    /**
     * System.mapLibraryName turns "foo" into the platform file name, for example "libfoo.so" on
     * Android, placed in the private lib directory.
     */
    private static File getLibFile(Context context, final String library) {
        String mappedLibraryName = System.mapLibraryName(library);
        return new File(getLibDir(context), mappedLibraryName);
    }

    private static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static final int BUFFER_SIZE = 4096;

    /**
     * Copies until read returns -1; neither stream is closed here, so the caller owns both.
     */
    private static void copyStream(final InputStream from, final OutputStream to)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        while (true) {
            final int r = from.read(buffer);
            if (r == -1) {
                break;
            }
            to.write(buffer, 0, r);
        }
    }

    @SuppressWarnings("deprecation")
    private static void extractLibrary(Context context, String library) {
        ZipFile zipFile = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            int retry = 0;
            ApplicationInfo appInfo = context.getApplicationInfo();
            while (zipFile == null && (retry++) < MAX_RETRIES) {
                try {
                    zipFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
                } catch (IOException ignored) {
                }
            }

            if (zipFile != null) {
                retry = 0;
                while (retry++ < MAX_RETRIES) {
                    try {
                        String vmLibraryName = null;
                        ZipEntry zipEntry = null;

                        // On Lollipop and later the ABIs are tried in Build.SUPPORTED_ABIS order
                        // and the first one with an entry wins: with arm64-v8a then armeabi-v7a
                        // and library foo, lib/arm64-v8a/libfoo.so is checked before
                        // lib/armeabi-v7a/libfoo.so. Older devices check only Build.CPU_ABI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && Build.SUPPORTED_ABIS.length > 0) {
                            for (String abi : Build.SUPPORTED_ABIS) {
                                vmLibraryName = "lib" + "/" + abi + "/" + System.mapLibraryName(library);
                                zipEntry = zipFile.getEntry(vmLibraryName);
                                if (zipEntry != null) {
                                    break;
                                }
                            }
                        } else {
                            vmLibraryName = "lib" + "/" + Build.CPU_ABI + "/" + System.mapLibraryName(library);
                            zipEntry = zipFile.getEntry(vmLibraryName);
                        }

                        if (zipEntry != null) {
                            File file = getLibFile(context, library);
                            try {
                                // Deleting first lets createNewFile start from an empty file; if
                                // it still returns false, the attempt is used up and the loop
                                // retries.
                                file.delete();
                                if (!file.createNewFile()) {
                                    continue;
                                }
                            } catch (IOException e) {
                                continue;
                            }
                            try {
                                inputStream = zipFile.getInputStream(zipEntry);
                                fileOutputStream = new FileOutputStream(file);
                                copyStream(inputStream, fileOutputStream);
                            } catch (FileNotFoundException e) {
                                continue;
                            } catch (IOException e) {
                                continue;
                            } finally {
                                closeQuietly(inputStream);
                                closeQuietly(fileOutputStream);
                            }

                            // Read and execute are granted to everyone, not just the owner, while
                            // write is granted to the owner only.
                            file.setReadable(true, false);
                            file.setExecutable(true, false);
                            file.setWritable(true);
                            break;
                        } else {
                            // When no entry matched, the exception names the last path tried, or
                            // the bare library name if no path was built.
                            if (vmLibraryName != null) {
                                throw new LibraryNotFoundException(vmLibraryName);
                            } else {
                                throw new LibraryNotFoundException(library);
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            }
        } finally {
            // The APK is closed here in finally, whichever way the method exits, including a
            // thrown LibraryNotFoundException.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Rejects a null context or an empty name before loading. On the fallback, System.load is
     * given the extracted file's path whether or not extraction succeeded.
     */
    public static void loadLibrary(Context context, final String library) {
        if (context == null) {
            throw new IllegalArgumentException("Given context is null");
        }

        if (TextUtils.isEmpty(library)) {
            throw new IllegalArgumentException("Given library is either null or empty");
        }

        try {
            System.loadLibrary(library);
        } catch (UnsatisfiedLinkError e) {
            File file = getLibFile(context, library);
            extractLibrary(context, library);
            System.load(file.getAbsolutePath());
        }
    }

}

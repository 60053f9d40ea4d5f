/*
 * File helpers: write or read a whole file as a string, hash a file with MD5, split paths at the
 * platform separator, and turn file and content URIs into File objects. Content URIs are resolved
 * through the MediaStore data column, using AppContext2's content resolver. Most methods report
 * failure through a return value or a printed stack trace rather than by throwing. The methods
 * share no state.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.util.EncodingUtils;

public class FileUtils2 {
    /**
     * Replaces the file's contents with data encoded in the platform default charset. An I/O error
     * is printed and swallowed, so the caller gets no signal that the write failed.
     */
    public static void writeFile(String path, String data) {
        File file = new File(path);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream when the write path failed; calling close again
            // on an already closed FileOutputStream has no effect.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Returns the lowercase hex MD5 of the file's bytes. It returns null when file is null,
     * missing or unreadable, or when a read fails. The file is streamed in 8 KB chunks, so file
     * size does not bound memory use.
     */
    public static String md5(File file) {
        String readableHex = null;
        byte hash[];
        if (file != null && file.exists()) {
            FileInputStream input = null;
            try {
                input = new FileInputStream(file);
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }
                input.close();
                hash = md.digest();
            } catch (NoSuchAlgorithmException nsae) {
                // Every Java platform must provide MD5, so its absence is rethrown unchecked
                // instead of being folded into a null result.
                throw new RuntimeException("Huh, MD5 should be supported?", nsae);
            } catch (FileNotFoundException e) {
                return readableHex;
            } catch (IOException e) {
                return null;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Pads values below 0x10 so each byte takes exactly two characters: 0x0A gives 0a,
                // not a. b & 0xFF turns a negative byte such as -1 into 255, giving ff.
                if ((b & 0xFF) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xFF));
            }
            readableHex = sb.toString();
        }
        return readableHex;
    }
    /**
     * Returns a File inside the app-private data directory from getDir and creates it empty if it
     * is absent. A creation error is printed and the File is still returned.
     */
    public static File getDataFile(Context context, String fileName) {
        File dataFolder = context.getDir("data", Context.MODE_PRIVATE);
        File dataFile = new File(dataFolder.getAbsolutePath() + File.separator + fileName);
        try {
            if(!dataFile.exists()) {
                dataFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataFile;
    }

    /**
     * Reads the file and decodes it as UTF-8. Any exception is printed and yields the empty
     * string, so a missing file and an empty file look the same to the caller.
     */
    public static String readFile(String path) {
        File file = new File(path);
        String res = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ignored) {
                }
            }
        }
        return res;
    }

    /**
     * 根据文件路径获取文件名<br>
     * 路径以分隔符结尾，返回空字符串
     */
    public static String getFileName(String filePath) {
        // Examples with / as separator: /a/b.txt gives b.txt, /a/b/ gives the empty string, and
        // b.txt with no separator is returned as is.
        String fileName = filePath;
        if (filePath.endsWith(File.separator)) {
            fileName = "";
        } else {
            int position = filePath.lastIndexOf(File.separator);
            if (position >= 0) {
                fileName = filePath.substring(position + 1, filePath.length());
            }
        }
        return fileName;
    }

    /**
     * 根据文件的路径获取父目录
     */
    public static String getParentPath(String filePath) {
        // The trailing separator is kept: /a/b.txt gives /a/, a path already ending in / is
        // returned unchanged, and a bare name gives the empty string.
        String fileName = filePath;
        if (!filePath.endsWith(File.separator)) {
            int position = filePath.lastIndexOf(File.separator);
            if (position < 0) {
                fileName = "";
            } else {
                fileName = filePath.substring(0, position + 1);
            }
        }
        return fileName;
    }

    /**
     * 创建目录
     *
     * @param directoryName 目录名称
     * @return 创建成功，返回true；创建失败，返回false
     */
    public static boolean createDirectory(String directoryName) {
        boolean result = false;
        // Returns false without touching the file system unless external storage is mounted, even
        // when directoryName points elsewhere.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(directoryName);
            if (file.exists()) { // 先判定有没有该目录
                result = true;
            } else {
                if (file.mkdirs()) { // 创建目录
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 判断文件存不存在
     */
    public static boolean fileExists(String uri) {
        Uri file = Uri.parse(uri);
        File f = new File(file.getPath());
        return f.exists();
    }

    /**
     * 获得文件的大小，单位字节
     */
    public static long fileLength(String uri) {
        Uri file = Uri.parse(uri);
        File f = new File(file.getPath());
        // File.length gives 0 for a missing file, so 0 does not tell an absent file from an empty
        // one.
        return f.length();
    }

    /**
     * 把一个 URI 转换成普通文件
     */
    public static File uriToFile(Uri uri) {
        // No scheme and the file scheme both take the URI path directly. The content scheme reads
        // the data column of the first row of a query. Any other scheme, or a content query with
        // no row or no such column, gives null.
        File file = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            String path = null;
            if (scheme == null) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
                Cursor cursor = AppContext2.getContext().getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        // getColumnIndex returns -1 when the provider's result has no data column.
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
            if (path != null) {
                file = new File(path);
            }
        }
        return file;
    }

    /**
     * 把一个 资源 URI 转换成普通文件
     */
    public static File uriStringToFile(String uri) {
        if (uri == null) {
            return null;
        }
        // A null string returns null before parsing; other strings follow uriToFile's scheme
        // rules.
        return uriToFile(Uri.parse(uri));
    }

    /**
     * 删除文件
     *
     * @param path 路径
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // The result of delete is ignored, so a failed delete goes unreported.
            file.delete();
        }
    }

    public static boolean deleteFileByUri(String uri) {
        // The result starts as true, so a null uri or an already absent file also returns true:
        // true means the file is gone, not that something was deleted.
        boolean result = true;
        if (uri != null) {
            File file = new File(Uri.parse(uri).getPath());
            if (file.exists()) {
                result = file.delete();
            }
        }
        return result;
    }

}

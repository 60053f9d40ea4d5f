/*
 * Reads a channel name and a numeric code from a custom block at the very end of the app's APK
 * file. It finds the APK path by reflection, so callers may pass a Context typed as Object. It
 * then reads the block backwards from a seven-byte end marker and looks up entries by their own
 * seven-byte key markers. getChannel caches its first result; getChannelId reads the file on every
 * call.
 */
package unnamed;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("WeakerAccess")
public final class MarketChannel {
    /**
     * Holds the first channel resolved, including a fallback default, so later calls return it
     * whatever defMarket they pass. If the read fails and defMarket is null, it stays null and the
     * next call reads again.
     */
    private static String cachedChannel;

    /**
     *
     * Channel
     *
     * @param context    {@link android.content.Context}
     * @param defMarket 如果读不到, 返回的默认值
     * @return Channel
     *
     */
    public static synchronized String getChannel(Object context, String defMarket) {
        if (cachedChannel == null) {
            MarketInfo marketInfo = readChannel(context, defMarket);
            cachedChannel = marketInfo.channel;
        }
        return cachedChannel;
    }

    @SuppressWarnings({"TryWithIdenticalCatches", "TryFinallyCanBeTryWithResources"})
    private static MarketInfo readChannel(Object context, String defMarket) {
        // The exception is kept in MarketInfo, but getChannel uses only the channel.
        Exception my = null;
        String marketChannel = null;
        try {
            String path = ZipCommentReader.getApkPath(context);
            marketChannel = ZipCommentReader.readChannelName(new File(path));
        } catch (Exception e) {
            my = e;
        }
        // The default applies both when reading throws and when the block has no channel entry.
        if (marketChannel == null) marketChannel = defMarket;
        return new MarketInfo(marketChannel, my);
    }

    public static int getChannelId(Object context,int defChannel){
        int rt = defChannel;
        try {
            String path = ZipCommentReader.getApkPath(context);
            // Any exception yields defChannel, but a block that lacks the code entry yields 0 from
            // readVersionCode rather than defChannel.
            rt = ZipCommentReader.readVersionCode(new File(path));
        } catch (Exception e) {

        }
        return rt;
    }

    public static class MarketInfo {
        public final String channel;
        /** 可能出现的异常 */
        public final Exception error;

        public MarketInfo(String market, Exception error) {
            this.channel = market;
            this.error = error;
        }

        @Override public String toString() {
            return "MarketInfo{" +
                    "market='" + channel + '\'' +
                    ", error=" + error +
                    '}';
        }
    }

    public static class ZipCommentReader {
        /**
         * endMagic must be the file's last seven bytes; channelMagic and codeMagic start the
         * entries read by readChannelName and readVersionCode.
         */
        final static byte[] endMagic = new byte[] { 0x23, 0x21, 0x4b, 0x5a, 0x43, 0x21, 0x23 };
        final static byte[] versionMagic = new byte[] { 0x23, 0x21, 0x4b, 0x5a, 0x56, 0x21, 0x23 };
        final static byte[] channelMagic = new byte[] { 0x23, 0x21, 0x4b, 0x5a, 0x4d, 0x21, 0x23 };
        final static byte[] codeMagic = new byte[] { 0x23, 0x21, 0x4b, 0x5a, 0x41, 0x21, 0x23 };

        /**
         * Tries publicSourceDir, then sourceDir, then getPackageCodePath. Reflection failures
         * propagate to the callers, which catch them.
         */
        private static String getApkPath(Object context) throws ClassNotFoundException,
                InvocationTargetException, IllegalAccessException, NoSuchFieldException,
                NoSuchMethodException {
            Class<?> $Context = Class.forName("android.content.Context");
            Class<?> $ApplicationInfo = Class.forName("android.content.pm.ApplicationInfo");

            Method getApplicationInfo = $Context.getMethod("getApplicationInfo");
            Object applicationInfo = getApplicationInfo.invoke(context);
            Field publicSourceDir = $ApplicationInfo.getField("publicSourceDir");
            String path = (String) publicSourceDir.get(applicationInfo);
            if (path == null) {
                Field sourceDir = $ApplicationInfo.getField("sourceDir");
                path = (String) sourceDir.get(applicationInfo);
            }
            if (path == null) {
                Method getPackageCodePath = $Context.getMethod("getPackageCodePath");
                path = (String) getPackageCodePath.invoke(context);
            }
            return path;
        }

        /** checks whether data contains all bytes of A starting at index */
        private static boolean matchesAt(byte[] A, byte[] data, int index) {
            // Returns false when fewer than A.length bytes remain after index, so the loop below
            // never reads past the array.
            if (data.length - index < A.length) return false;
            for (int i = 0; i < A.length; i++) {
                if (data[i + index] != A[i]) return false;
            }
            return true;
        }

        private static int readUnsignedByte(byte[] data, int index) {
            return data[index] & 0xFF;
        }

        private static short readLittleEndianShort(byte[] data, int index) {
            // The absolute getShort uses the backing array's index, and the limit is index + 2, so
            // exactly bytes index and index + 1 are read.
            ByteBuffer buffer = ByteBuffer.wrap(data, index, 2).order(ByteOrder.LITTLE_ENDIAN);
            return buffer.getShort(index);
        }

        private static int readLittleEndianInt(byte[] data, int index) {
            // Same scheme as the short reader; the limit is index + 4.
            ByteBuffer buffer = ByteBuffer.wrap(data, index, 4).order(ByteOrder.LITTLE_ENDIAN);
            return buffer.getInt(index);
        }

        private static short readShortFrom(DataInput input) throws IOException {
            byte[] bytes = new byte[2];
            input.readFully(bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            return buffer.getShort(0);
        }

        /**
         * The end of the file is:
         * [comment bytes] [2 bytes: length of comment, little endian] [end magic]
         */
        private static byte[] readZipComment(File file) throws IOException {
            RandomAccessFile io = null;
            try {
                io = new RandomAccessFile(file, "r");

                // Worked layout: in a 1000-byte file the end marker occupies bytes 993 to 999, the
                // length bytes 991 and 992, and a length of 50 puts the comment at bytes 941 to
                // 990.
                long commentLenLoc = io.length() - endMagic.length;
                byte[] tryEndMarker = new byte[endMagic.length];
                io.seek(commentLenLoc);
                io.readFully(tryEndMarker);
                if (!matchesAt(endMagic, tryEndMarker, 0)) {
                    throw new IOException("zip comment magic bytes not found");
                }
                commentLenLoc -= 2;

                io.seek(commentLenLoc);
                short commentLen = readShortFrom(io);
                // A length of zero, or one that reads as negative in a signed short, is rejected.
                if (commentLen <= 0) {
                    throw new IOException("zip comment content not found");
                }
                commentLenLoc -= commentLen;

                io.seek(commentLenLoc);
                byte[] commentData = new byte[commentLen];
                io.readFully(commentData);
                return commentData;
            } finally {
                if (io != null) io.close();
            }
        }

        /**
         * Data is a count byte, then that many little endian entry lengths,
         * then the entries, each MAGIC+DATA.
         */
        private static byte[] findEntry(byte[] data, byte[] key) {
            // Example: data starting 2, 10, 0, 12, 0 has two entries, of lengths 10 and 12, that
            // include their key. The first entry starts at index 5 and the second at 15.
            int magicPairs = readUnsignedByte(data, 0);
            int index = magicPairs * 2 + 1;
            for (int pairId = 0; pairId < magicPairs; pairId++) {
                short length = readLittleEndianShort(data, pairId * 2 + 1);
                // The first entry whose start matches the key wins; its payload is the entry
                // length minus the key length.
                if (matchesAt(key, data, index)) {
                    byte[] r = new byte[length - key.length];
                    System.arraycopy(data, index + key.length, r, 0, length - key.length);
                    return r;
                }
                index += length;
            }
            return null;
        }

        public static String readChannelName(File file) throws IOException {
            byte[] zipComment = readZipComment(file);
            byte[] data = findEntry(zipComment, channelMagic);
            if (data == null) return null;
            // Payload bytes are decoded as UTF-8; null means no channel entry, while a missing end
            // marker throws IOException.
            return new String(data, "UTF-8");
        }

        public static int readVersionCode(File file) throws IOException {
            byte[] zipComment = readZipComment(file);
            byte[] data = findEntry(zipComment, codeMagic);
            if (data != null) {
                // The first four payload bytes, read little endian, give the value.
                return readLittleEndianInt(data,0);
            } else {
                return 0;
            }
        }
    }
}

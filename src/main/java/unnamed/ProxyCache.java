package unnamed;

import com.netease.gamecenter.video.ProxyCacheException;

/**
 * Cache for some source.
 */
public interface ProxyCache {

    /**
     * Reads source bytes from specified position.
     *
     * @param buffer   buffer to store source bytes.
     * @param offset   offset in source from which bytes should be read.
     * @param length   length of bytes which should be read.
     * @return bytes count which were read.
     * @throws com.netease.gamecenter.video.ProxyCacheException
     */
    int read(byte[] buffer, long offset, int length) throws ProxyCacheException;

    int getLength() throws ProxyCacheException;

    /**
     * Closes the cache.
     *
     * @throws com.netease.gamecenter.video.ProxyCacheException
     */
    void close() throws ProxyCacheException;

    /**
     * Opens the cache.
     *
     * @throws com.netease.gamecenter.video.ProxyCacheException
     */
    void open() throws ProxyCacheException;

    boolean isCompleted();

    void append(byte[] data, int length) throws ProxyCacheException;

    void stop();
}

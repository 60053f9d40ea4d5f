package unnamed;

import java.io.File;

/**
 * Callback that notifies about caching of a file.
 */
public interface CacheCallback {

    /**
     * Notifies about the cache state of a file.
     *
     * @param cacheFile       file in cache.
     * @param url             url to fetch data from.
     * @param percentsAvailable       percentsAvailable the file cached for
     */
    public void onFileReady(File cacheFile, String url, int percentsAvailable);
}

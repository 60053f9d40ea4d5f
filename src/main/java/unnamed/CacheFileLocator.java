/*
 * Resolves a URL to a cache file by placing the name generator's output for that URL inside the
 * configured directory.
 */
package unnamed;

import java.io.File;

class CacheFileLocator {
    public final File directory;
    public final FileNameGenerator nameGenerator;
    public final CacheIndex cacheIndex;

    CacheFileLocator(File directory, FileNameGenerator nameGenerator, CacheIndex cacheIndex) {
        this.directory = directory;
        this.nameGenerator = nameGenerator;
        this.cacheIndex = cacheIndex;
    }

    /**
     * Neither creates nor checks the file. The same URL maps to the same File whenever the
     * generator is deterministic.
     */
    File resolveFile(String url) {
        String name = nameGenerator.generate(url);
        return new File(directory, name);
    }
}

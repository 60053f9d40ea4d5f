/*
 * Describes where a store file lives and which schema version it expects, assembled through the
 * fluent Builder. The private constructor copies the builder's values once in build(), so later
 * changes to the builder do not reach a config that is already built.
 */
package unnamed;

import java.io.File;

/**
 * Where RealmStore keeps its file, and which schema version the data must have.
 */
public class RealmStoreConfig {
    final File file;
    final long schemaVersion;
    final boolean deleteIfMigrationNeeded;

    private RealmStoreConfig(Builder builder) {
        // The name is "default" unless name() was called. A null directory makes File use the name
        // alone, relative to the working directory.
        file = new File(builder.directory, builder.name);
        schemaVersion = builder.schemaVersion;
        deleteIfMigrationNeeded = builder.deleteIfMigrationNeeded;
    }

    public static class Builder {
        private File directory;
        private String name = "default";
        private long schemaVersion;
        private boolean deleteIfMigrationNeeded;

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Takes no argument, so once this is called the flag stays true for this builder.
         */
        public Builder deleteIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmStoreConfig build() {
            return new RealmStoreConfig(this);
        }
    }
}

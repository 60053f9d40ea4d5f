/*
 * Static configuration feeds a lazily opened singleton, which reads the whole JSON file into an
 * ObjectNode when it opens. A class's objects are turned from the array under the class name into
 * a cached list the first time they are needed. Queries filter that list by exact field values
 * through reflection. Each write replaces the class's array and rewrites the whole file.
 * Transactions hold the store's lock for their whole run.
 */
package unnamed;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A small object store: objects of each class are kept in memory and written, field by field, to
 * one JSON file named by the configuration. Data of another schema version is dropped when the
 * configuration allows it; otherwise open fails.
 */
public class RealmStore {
    /**
     * Only fields, of any visibility, are read and written, never getters or setters; JSON
     * properties with no matching field are ignored.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Read by the next open; init or setConfiguration must run before open, or construction has no
     * configuration to use.
     */
    private static RealmStoreConfig configuration;
    private static RealmStore instance;

    private final RealmStoreConfig config;
    private ObjectNode data;
    /**
     * Per-class cache of live objects; each list is built once from data and then shared by every
     * query and write.
     */
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();

    public static void init(Context context) {
        configuration = new RealmStoreConfig.Builder().directory(context.getFilesDir()).build();
    }

    public static synchronized void setConfiguration(RealmStoreConfig config) {
        configuration = config;
        // Clearing the instance makes the next open build a store from the new configuration.
        instance = null;
    }

    public static synchronized RealmStore open() throws IOException {
        if (instance == null) {
            instance = new RealmStore(configuration);
        }
        return instance;
    }

    private RealmStore(RealmStoreConfig config) throws IOException {
        this.config = config;
        if (config.file.exists()) {
            data = (ObjectNode) mapper.readTree(config.file);
            // A missing version reads as 0 through path, so a file without one counts as version
            // 0.
            if (data.path("version").asLong() != config.schemaVersion) {
                if (!config.deleteIfMigrationNeeded) {
                    throw new IOException("migration needed: " + config.file);
                }
                // Only the tree in memory is dropped; the file keeps the old data until the next
                // write overwrites it.
                data = null;
            }
        }
        if (data == null) {
            data = mapper.createObjectNode().put("version", config.schemaVersion);
        }
    }

    private synchronized List<Object> table(Class<?> cls) throws IOException {
        List<Object> table = tables.get(cls);
        if (table == null) {
            table = new ArrayList<>();
            // A class with no array under its name gets an empty list, since path returns a
            // missing node that iterates nothing.
            for (JsonNode node : data.path(cls.getName())) {
                table.add(mapper.treeToValue(node, cls));
            }
            tables.put(cls, table);
        }
        return table;
    }

    public <T> Query<T> where(Class<T> cls) {
        return new Query<>(cls);
    }

    /**
     * Adds the object unless this store already holds it, then writes the file.
     */
    public synchronized void copyToRealmOrUpdate(Object object) {
        try {
            List<Object> table = table(object.getClass());
            // contains uses the class's equals; with Object's identity equals, a new object with
            // the same content is added again.
            if (!table.contains(object)) {
                table.add(object);
            }
            // The whole table is serialized and the whole document rewritten on each call; adding
            // one object to a table of 50 writes all 51.
            data.set(object.getClass().getName(), mapper.valueToTree(table));
            mapper.writeValue(config.file, data);
        } catch (IOException e) {
            // An IO failure surfaces unchecked after the object is already in the cached table, so
            // memory and file can differ.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the transaction on an io thread; the callbacks come on the main thread.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        // One io worker per transaction, unsubscribed once the callback has been posted.
        final Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                Throwable error = null;
                try {
                    // Holding the store's lock keeps the other locked methods out until the
                    // transaction ends.
                    synchronized (RealmStore.this) {
                        transaction.execute(RealmStore.this);
                    }
                } catch (Throwable e) {
                    error = e;
                }
                final Throwable result = error;
                // The callback runs on the main thread; only the one matching the outcome is
                // invoked.
                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        if (result == null) {
                            onSuccess.onSuccess();
                        } else {
                            onError.onError(result);
                        }
                    }
                });
                worker.unsubscribe();
            }
        });
    }

    public interface Transaction {
        void execute(RealmStore realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public class Query<T> {
        private final Class<T> cls;
        private final Map<String, Object> conditions = new HashMap<>();

        Query(Class<T> cls) {
            this.cls = cls;
        }

        /**
         * Conditions are combined with AND, and a second equalTo on the same field replaces the
         * earlier value.
         */
        public Query<T> equalTo(String field, Object value) {
            conditions.put(field, value);
            return this;
        }

        public RealmQueryResults<T> findAll() {
            RealmQueryResults<T> results = new RealmQueryResults<>();
            synchronized (RealmStore.this) {
                try {
                    for (Object object : table(cls)) {
                        boolean match = true;
                        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                            // getDeclaredField finds only fields declared on cls itself; an
                            // unknown name raises NoSuchFieldException, rethrown as
                            // IllegalStateException.
                            Field field = cls.getDeclaredField(condition.getKey());
                            field.setAccessible(true);
                            // equals is called on the condition value, so a null value throws. An
                            // int field holding 5 matches Integer 5 but not Long 5, since its
                            // boxed value is an Integer.
                            match &= condition.getValue().equals(field.get(object));
                        }
                        if (match) {
                            results.add(cls.cast(object));
                        }
                    }
                } catch (IOException | ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            return results;
        }

        public RealmQueryResults<T> findAllAsync() {
            // Runs synchronously on the caller's thread, exactly like findAll.
            return findAll();
        }
    }
}

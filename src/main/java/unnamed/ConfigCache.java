/*
 * Wraps one private SharedPreferences file, "config_cache", in static getters and setters. Many
 * methods are aliases that forward to get, put or remove. Per-user methods build their key with
 * key(user, key) before delegating. Objects go through Java serialization and Base64 into a string
 * entry. Every write uses apply, so it lands in memory at once and reaches disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.netease.gamecenter.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;

/**
 * Key-value store of the app in one preferences file: server configs and settings by plain key,
 * per-user values under "<user>_<key>", and objects as Base64 of their Java serialization.
 */
public class ConfigCache {

    public static SharedPreferences getPreferences() {
        // Android caches SharedPreferences per file name, so calling this on each access returns
        // the same store rather than reopening it.
        return AppContext.getInstance().getSharedPreferences("config_cache", Context.MODE_PRIVATE);
    }

    private static String key(Object user, String key) {
        // User 42 and key "draft" give "42_draft". Integer ids and account strings share one
        // namespace, so user 42 and account "42" produce the same key.
        return user + "_" + key;
    }

    public static String get(String key) {
        // A missing key gives null, not an empty string.
        return getPreferences().getString(key, null);
    }

    public static String getString(String key) {
        return get(key);
    }

    public static String getConfig(String key) {
        return get(key);
    }

    public static void put(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void setConfig(String key, String value) {
        put(key, value);
    }

    public static void put(Map<String, String> values) {
        // All entries go into one editor, so they are applied together in a single write.
        SharedPreferences.Editor editor = getPreferences().edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static void putAll(Map<String, String> values) {
        put(values);
    }

    public static void save(Map<String, String> values) {
        put(values);
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public static void removeConfig(String key) {
        remove(key);
    }

    /**
     * The overloads are chosen by argument type: an int id and an account string both pass through
     * key() before removal.
     */
    public static void remove(int userId, String key) {
        remove(key(userId, key));
    }

    public static void remove(String account, String key) {
        remove(key(account, key));
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static int getInt(int userId, String key, int defValue) {
        return getInt(key(userId, key), defValue);
    }

    public static void putInt(int userId, String key, int value) {
        putInt(key(userId, key), value);
    }

    public static long getLong(int userId, String key, long defValue) {
        return getPreferences().getLong(key(userId, key), defValue);
    }

    public static void putLong(int userId, String key, long value) {
        getPreferences().edit().putLong(key(userId, key), value).apply();
    }

    /**
     * The result is boxed, but getBoolean always supplies a value, so it is never null.
     */
    public static Boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static Set<String> getStringSet(String key, Set<String> defValues) {
        return getPreferences().getStringSet(key, defValues);
    }

    public static void putStringSet(String key, Set<String> values) {
        getPreferences().edit().putStringSet(key, values).apply();
    }

    public static Set<String> getStringSet(int userId, String key, Set<String> defValues) {
        return getStringSet(key(userId, key), defValues);
    }

    public static void putStringSet(int userId, String key, Set<String> values) {
        putStringSet(key(userId, key), values);
    }

    /**
     * If value isn't Serializable, writeObject throws, the error is logged and nothing is stored;
     * an earlier entry under that key stays.
     */
    public static void save(Object user, String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // NO_WRAP keeps the encoded data on one line, and load decodes it with the same flag.
            put(key(user, key), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            LogManager.logThrowable(e, "save " + key);
        }
    }

    /**
     * The int is boxed to Integer, so the key becomes "<userId>_<key>", the same as in save.
     */
    public static void saveList(int userId, String key, Object list) {
        save(userId, key, list);
    }

    /**
     * The object saved for the user under key, or null if there is none or it no longer reads.
     */
    public static Object load(Object user, String key) {
        String data = get(key(user, key));
        if (data == null) {
            return null;
        }
        try {
            // Data that no longer deserialises, for example after the stored class changed, falls
            // into the catch and returns null, as a missing entry does.
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP))).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object read(int userId, String key) {
        return load(userId, key);
    }

    public static void saveAccount(String account) {
        LoginErrorHelper.saveLoginHistory(account);
    }

    /**
     * Remembers the account and, when given, the nickname under the account's key.
     */
    public static void saveNickname(String account, String nickname) {
        saveAccount(account);
        if (nickname != null) {
            // The nickname is stored under the bare account string, not under a "<user>_<key>"
            // key.
            put(account, nickname);
        }
    }
}

package unnamed;

/**
 * An installed app as kept in the list of installed apps.
 */
public interface Selectable {
    String getKey();

    void setKey(String key);

    String getPackageName();

    int getVersion();

    void setVersion(int version);

    String getDescription();

    void setDescription(String description);

    String getIconUrl();

    void setIconUrl(String iconUrl);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    Long getTimestamp();

    void setTimestamp(Long timestamp);
}

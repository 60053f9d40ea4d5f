package unnamed;

/**
 * Settings for Analytics: events are logged only while enabled.
 */
public class AnalyticsConfig {
    public boolean enabled = true;
}

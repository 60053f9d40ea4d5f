/*
 * One query parameter whose key prefix ("_b_", "_f_", "_i_" or "_l_") decides how its raw string
 * is parsed. name is the key without the prefix, and type records the prefix, or is empty for
 * plain strings.
 */
package unnamed;

public class RouteParam {

    public Object value;
    public final String key;
    public final String rawValue;
    public String name;
    public String type;

    public RouteParam(String key, String rawValue) {
        this.key = key;
        this.rawValue = rawValue;
        parseValue();
    }

    private void parseValue() {
        if (key.startsWith("_b_")) {
            name = key.substring("_b_".length());
            // Boolean.valueOf gives true only for "true" in any letter case; anything else,
            // including null, gives false.
            value = Boolean.valueOf(rawValue);
            type = "_b_";
        } else if (key.startsWith("_f_")) {
            name = key.substring("_f_".length());
            try {
                value = Float.valueOf(rawValue);
            } catch (NumberFormatException nfe) {
                value = 0.0f;
            }
            type = "_f_";
        } else if (key.startsWith("_i_")) {
            name = key.substring("_i_".length());
            try {
                // A value that is not a valid int becomes 0, so "_i_id=abc" yields name "id" and
                // value 0; the float and long branches fall back the same way.
                value = Integer.valueOf(rawValue);
            } catch (NumberFormatException nfe) {
                value = 0;
            }
            type = "_i_";
        } else if (key.startsWith("_l_")) {
            name = key.substring("_l_".length());
            try {
                value = Long.valueOf(rawValue);
            } catch (NumberFormatException nfe) {
                value = 0L;
            }
            type = "_l_";
        } else {
            name = key;
            value = rawValue;
            type = "";
        }
    }

    @Override
    public boolean equals(Object param) {
        if (param != null && param instanceof RouteParam) {
            // Equality uses the key and raw value, which list removal in RouteUri relies on.
            return this.key.equals(((RouteParam) param).key) && this.rawValue.equals(((RouteParam) param).rawValue);
        } else {
            return false;
        }
    }
}

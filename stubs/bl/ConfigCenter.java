/*
 * Stand-in for the host app's remote config service: it reads key=value lines from the
 * java.util.Properties file that the system property bl.config names, again at each call.
 */
package bl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigCenter {

    private static final ConfigCenter sInstance = new ConfigCenter();

    public static ConfigCenter getInstance() {
        return sInstance;
    }

    /**
     * The properties in the bl.config file; empty when the property is unset or the file unreadable.
     */
    static Properties load() {
        Properties properties = new Properties();
        String path = System.getProperty("bl.config");
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                properties.load(in);
            } catch (IOException e) {
                ExceptionLogger.log(e);
            }
        }
        return properties;
    }

    public int getInt(String key, int defaultValue) {
        String value = load().getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public String getString(String key, String defaultValue) {
        return load().getProperty(key, defaultValue);
    }
}

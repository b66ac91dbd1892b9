/*
 * Stand-in for the platform's configuration: system properties.
 */
package kd.bos.util;

public class ConfigurationUtil {
    public static Integer getInteger(String key, int defaultValue) {
        return Integer.getInteger(key, defaultValue);
    }
}

/*
 * Stand-in for the platform's log factory: a Log that writes to stderr.
 */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getSimpleName());
    }
}

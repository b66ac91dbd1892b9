/*
 * Stand-in for the platform's log: writes to stderr, "{}" in the message filled from the
 * arguments in order.
 */
package kd.bos.logging;

/**
 * Each "{}" takes the next argument, extras dropped; info with a Throwable prints no stack trace.
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void info(String message, Throwable e) {
        write("INFO", message + " " + e, new Object[0]);
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    public void error(String message, Throwable e) {
        write("ERROR", message, new Object[0]);
        e.printStackTrace();
    }

    public void error(Throwable e) {
        error(String.valueOf(e), e);
    }

    private void write(String level, String message, Object[] args) {
        StringBuilder text = new StringBuilder(String.valueOf(message));
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text.replace(at, at + 2, String.valueOf(arg));
        }
        System.err.println(level + " " + name + " " + text);
    }
}

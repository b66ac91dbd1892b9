/*
 * Stand-in for the platform's request context: the current user id comes from the setting
 * (system property) opmc.user.id, default 1.
 */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Long.getLong("opmc.user.id", 1L);
    }
}

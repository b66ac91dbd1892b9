/*
 * Stand-in for the HR platform's extension-point proxy over the default implementation.
 */
package kd.hr.hbp.business.service.diff;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultImpl;

    HRPluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    /** One result per implementation that ran: here, the default one. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return Collections.singletonList(call.apply(defaultImpl));
    }

    public void callAfter(Function<T, ?> call) {
        call.apply(defaultImpl);
    }
}

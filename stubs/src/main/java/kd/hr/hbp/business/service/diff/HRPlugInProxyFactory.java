/*
 * Stand-in for the HR platform's extension-point factory. No extensions are installed here, so
 * the proxy calls the default implementation it was given.
 */
package kd.hr.hbp.business.service.diff;

import kd.bos.extplugin.PluginFilter;

public class HRPlugInProxyFactory {
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, PluginFilter filter) {
        return new HRPluginProxy<>(defaultImpl);
    }
}

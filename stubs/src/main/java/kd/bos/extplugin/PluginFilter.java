/*
 * Stand-in for the platform's extension-plugin filter; the stand-in proxy takes no filter.
 */
package kd.bos.extplugin;

public interface PluginFilter {
}

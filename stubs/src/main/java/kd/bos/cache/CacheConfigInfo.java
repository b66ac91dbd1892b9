/*
 * Stand-in for the platform's cache settings.
 */
package kd.bos.cache;

/**
 * Settings are stored, never read.
 */
public class CacheConfigInfo {
    private int maxItemSize;
    private int timeout;

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}

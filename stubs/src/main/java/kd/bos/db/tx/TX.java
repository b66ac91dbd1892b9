/*
 * Stand-in for the platform's transactions: required() begins one over the stand-in store.
 */
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}

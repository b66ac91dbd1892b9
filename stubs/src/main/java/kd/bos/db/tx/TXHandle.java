/*
 * Stand-in for the platform's transaction handle: markRollback() then close() restores the
 * stand-in store as it was when the transaction began; close() alone keeps the changes.
 */
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class TXHandle {
    private final Map<String, List<DynamicObject>> begin = DataStore.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        if (rollback) {
            DataStore.restore(begin);
        }
    }
}

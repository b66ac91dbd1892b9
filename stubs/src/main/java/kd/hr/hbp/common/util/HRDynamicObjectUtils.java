/*
 * Stand-in for the HR platform's row utilities: copy copies every field but id (entry rows too).
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class HRDynamicObjectUtils {
    public static void copy(DynamicObject source, DynamicObject target) {
        if (source == null) {
            return;
        }
        DataStore.copy(source).getValues().forEach((name, value) -> {
            if (!"id".equals(name)) {
                target.set(name, value);
            }
        });
    }
}

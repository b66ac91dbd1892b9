/*
 * Stand-in for the platform's operation service: "save" saves the rows into the stand-in store.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class OperationServiceImpl {
    public void invokeOperation(String operationKey, DynamicObject[] rows, OperateOption option) {
        if (!"save".equals(operationKey)) {
            throw new IllegalArgumentException("operation not supported: " + operationKey);
        }
        for (DynamicObject row : rows) {
            DataStore.save(row);
        }
    }
}

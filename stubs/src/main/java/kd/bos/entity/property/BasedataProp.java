/*
 * Stand-in for the platform's reference (basedata) field metadata: the entity it points to.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BasedataProp extends IDataEntityProperty {
    private final String baseEntityName;

    public BasedataProp(String name, String baseEntityName) {
        super("f" + name);
        this.baseEntityName = baseEntityName;
    }

    public String getBaseEntityName() {
        return baseEntityName;
    }
}

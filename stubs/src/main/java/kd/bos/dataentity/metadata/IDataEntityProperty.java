/*
 * Stand-in for the platform's field metadata: a field's column alias (empty for an
 * entry collection).
 */
package kd.bos.dataentity.metadata;

public class IDataEntityProperty {
    private final String alias;

    public IDataEntityProperty(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}

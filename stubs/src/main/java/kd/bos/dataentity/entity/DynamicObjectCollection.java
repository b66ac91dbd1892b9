/*
 * Stand-in for the platform's collection of rows: a list of DynamicObject. addNew() appends an
 * empty entry row.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private final String entryName;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(String entryName) {
        this.entryName = entryName;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entryName);
        add(row);
        return row;
    }
}

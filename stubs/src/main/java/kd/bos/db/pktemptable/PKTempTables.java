/*
 * Stand-in for the platform's primary-key temp tables: a real table on the route's database.
 */
package kd.bos.db.pktemptable;

import kd.bos.db.DBRoute;

public class PKTempTables {
    public static PKTempTable createPKLong(DBRoute route) {
        return new PKTempTable(route);
    }
}

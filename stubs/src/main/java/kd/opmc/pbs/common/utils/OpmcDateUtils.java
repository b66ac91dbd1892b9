/*
 * Stand-in for the sibling module's date utilities.
 */
package kd.opmc.pbs.common.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class OpmcDateUtils {
    /** 2999-12-31, the open end of a validity range. */
    public static Date getDefaultBsled() {
        return Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date addDay(Date date, long days) {
        return new Date(date.getTime() + days * 24L * 3600L * 1000L);
    }
}

/*
 * Progress of a batch run: how many items it has, when it started and its status (0 when reset).
 */
package kd.opmc.pmd.business.domain.perffile.entity;

import java.io.Serializable;
import java.util.Date;

public class RosterProgressInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int total;
    private Date startDate;
    private int status;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

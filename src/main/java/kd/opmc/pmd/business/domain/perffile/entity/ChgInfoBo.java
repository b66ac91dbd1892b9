/*
 * Holds one personnel change as a plain mutable bean. It carries the ids of the change record,
 * change category, person, employee, the depempa and depempb records, the empposrela and
 * empposrelb records and the action. It also carries the effective date, a flow type, a name and
 * the ids of the performance files from before the change. Most ids default to 0L rather than
 * null, so an unset id reads as 0. empposrelaId, empposrelbId, changeDate, name and the file id
 * list start as null.
 */
package kd.opmc.pmd.business.domain.perffile.entity;

import java.util.Date;
import java.util.List;

/**
 * 人事异动体
 */
public class ChgInfoBo {

    /** 异动记录ID */
    private Long recordId = 0L;
    /** 异动类型ID */
    private Long chgCategoryId = 0L;
    /** 人员ID */
    private Long personId = 0L;
    /** 雇员ID */
    private Long employeeId = 0L;

    /** B部门任职岗位 */
    private Long depempbId = 0L;
    /** A部门任职岗位 */
    private Long depempaId = 0L;

    /** 生效日期 */
    private Date changeDate;
    /**
     * Defaults to 0L like the ids above it.
     */
    private Long actionId = 0L;
    /**
     * Unlike the ids above, this and empposrelbId start as null, so callers unboxing or comparing
     * them must allow for null.
     */
    private Long empposrelaId;
    private Long empposrelbId;
    /**
     * A String that defaults to "0", so comparisons need string equality, not numeric checks.
     */
    private String flowType = "0";

    private String name;

    /**
     * Starts as null. The setter stores the list it is given without copying, so the caller and
     * this bean share one list.
     */
    private List<Long> beforeChgPerfFileIdList;




    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getChgCategoryId() {
        return chgCategoryId;
    }

    public void setChgCategoryId(Long chgCategoryId) {
        this.chgCategoryId = chgCategoryId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getDepempbId() {
        return depempbId;
    }

    public void setDepempbId(Long depempbId) {
        this.depempbId = depempbId;
    }

    public Long getDepempaId() {
        return depempaId;
    }

    public void setDepempaId(Long depempaId) {
        this.depempaId = depempaId;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public Long getActionId() {
        return actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public Long getEmpposrelaId() {
        return empposrelaId;
    }

    public void setEmpposrelaId(Long empposrelaId) {
        this.empposrelaId = empposrelaId;
    }

    public Long getEmpposrelbId() {
        return empposrelbId;
    }

    public void setEmpposrelbId(Long empposrelbId) {
        this.empposrelbId = empposrelbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, or null if the setter was never called.
     */
    public List<Long> getBeforeChgPerfFileIdList() {
        return beforeChgPerfFileIdList;
    }

    public void setBeforeChgPerfFileIdList(List<Long> beforeChgPerfFileIdList) {
        this.beforeChgPerfFileIdList = beforeChgPerfFileIdList;
    }

    /**
     * Prints every field except beforeChgPerfFileIdList, quoting only flowType and name.
     */
    @Override
    public String toString() {
        return "ChgInfoBo{" +
                "recordId=" + recordId +
                ", chgCategoryId=" + chgCategoryId +
                ", personId=" + personId +
                ", employeeId=" + employeeId +
                ", depempbId=" + depempbId +
                ", depempaId=" + depempaId +
                ", changeDate=" + changeDate +
                ", actionId=" + actionId +
                ", empposrelaId=" + empposrelaId +
                ", empposrelbId=" + empposrelbId +
                ", flowType='" + flowType + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}

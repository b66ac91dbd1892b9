/*
 * Stand-in for the sibling module's facade over the HR employee service: employees, their job
 * relations and employment relations.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface IEmployeeService {

    Map<String, Object> listEmpJobRel(List<Long> employeeIds);

    Map<String, Object> listEmpJobRel(List<Long> employeeIds, QFilter filter);

    Map<String, Object> getEmpentrel(Long employeeId);

    Map<String, Object> getEmployee(Long employeeId);
}

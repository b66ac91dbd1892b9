/*
 * Stand-in for the sibling module's facade over the HR person service: a person's employment
 * stints (hrpi_depemp) and their current position-org relations (hrpi_empposorgrel).
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDepempService {

    List<DynamicObject> listDataEmpOrgrelDys(List<Long> depempIds);

    Map<String, Object> getDataEmpOrgrel(Long depempId);

    Map<String, Object> getEmpOrgrel(Long depempId);

    Map<String, Object> getDepemp(Long depempId);

    Map<String, Object> listDepEmpInfo(List<Map<String, Object>> request);
}

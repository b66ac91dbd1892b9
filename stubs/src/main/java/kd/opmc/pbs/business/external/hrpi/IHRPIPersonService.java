/*
 * Stand-in for the sibling module's facade over the HR person service: a person's base data.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.Map;

public interface IHRPIPersonService {

    Map<String, Object> getPersonBaseInfo(Long personId);
}

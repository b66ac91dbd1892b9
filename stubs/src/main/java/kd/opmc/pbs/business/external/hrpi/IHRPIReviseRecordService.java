/*
 * Stand-in for the sibling module's facade over the HR revise-record service: which persons,
 * employees, stints and relations a set of revisions touched, and when.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;

public interface IHRPIReviseRecordService {

    Map<String, Object> queryAndCompareReviseLog(String entityNumber, List<Long> reviseRecordIds);
}

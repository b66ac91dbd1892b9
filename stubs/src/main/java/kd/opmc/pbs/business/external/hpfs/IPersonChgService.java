/*
 * Stand-in for the sibling module's facade over the personnel-change service: what a personnel
 * change record changed.
 */
package kd.opmc.pbs.business.external.hpfs;

import java.util.Map;

public interface IPersonChgService {

    Map<String, Object> getChgInfoByRecordId(Long recordId);

    Map<String, Object> getChgInfoDetailByRecordId(Long recordId);
}

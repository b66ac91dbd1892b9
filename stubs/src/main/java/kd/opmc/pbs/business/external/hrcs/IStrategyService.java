/*
 * Stand-in for the sibling module's facade over the HR strategy service: the performance org an
 * admin org belongs to.
 */
package kd.opmc.pbs.business.external.hrcs;

public interface IStrategyService {

    Long getPerfOrgId(Long adminOrgId);
}

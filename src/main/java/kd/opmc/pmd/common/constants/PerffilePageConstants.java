/*
 * Constants of the perffile pages: the ids of the default performance-person identity and of the
 * default assessment policy that new perffiles and add-change records start with.
 */
package kd.opmc.pmd.common.constants;

public class PerffilePageConstants {
    /**
     * 默认绩效人员身份
     */
    public static final Long DEFAULT_PMDPERSON = 1010L;

    /**
     * 默认考核政策
     */
    public static final Long DEFAULT_POLICY = 1020L;
}

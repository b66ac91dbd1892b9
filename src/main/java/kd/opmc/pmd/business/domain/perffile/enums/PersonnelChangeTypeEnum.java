/*
 * Maps each personnel change kind to a change-category id, an action id and two string codes, and
 * finds a constant by either id. Both lookups scan the constants in declaration order and return
 * the first match, or null when nothing matches. For most constants the category id and the action
 * id are equal. Where they differ, or where two constants share a category id, the two lookups can
 * give different answers.
 */
package kd.opmc.pmd.business.domain.perffile.enums;

import java.util.Arrays;

public enum PersonnelChangeTypeEnum {

    ONBRD_HIRE(1010L, 1010L, "1", "10"),
    QUIT_HIRE(1020L, 1020L, "3", "20"),
    ONBRD_PRACTICE(1030L, 1030L,"1","30"),
    INTRA_TRANS(1050L, 1050L, "2", "40"),
    CROSS_TRANS(1060L, 1060L,"2","50"),
    QUIT_PRACTICE(1180L, 1180L,"3","60"),
    TERM_ASSIGN(1140L, 1140L,"4","70"),
    CHANGE_ASSIGN(1260L, 1260L,"4","75"),
    ASSIGN(1130L, 1130L,"4","80"),
    PART_TIME(1070L, 1070L,"6","85"),
    TERM_PART_TIME(1100L, 1100L,"6","90"),
    BEAREG_HIRE(1090L, 1090L,"5","95"),
    CHANGE_EMP_INFO(1240L, 1240L,"7","96"),
    CHANGE_PERSON_INFO(101240L, 101240L,"8","11"),
    CHANGE_WORK_EXPERIENCE(103000L, 103000L,"9","12"),
    /**
     * Shares category id 103000 and both codes with CHANGE_WORK_EXPERIENCE above it, so
     * getChangeType(103000) always returns that earlier constant; this one is reached only through
     * getAction(1929790259239996416L).
     */
    REVISE_WORK_EXPERIENCE(103000L, 1929790259239996416L,"9","12"),
    BELONGING_COMPANY_CHANGE(103117L, 103117L, "10", "13"),
    WITHDRAW_ONBRD(1210L, 1210L,"1","14"),
    WITHDRAW_QUIT(1110L, 1110L,"3","15"),
    /**
     * One of the constants whose action id differs from its category id: getChangeType(102030) and
     * getAction(101360) both resolve here, while getChangeType(101360) returns null.
     */
    RANK_AND_GRADE_ADJUSTMENT(102030L, 101360L,"11","16"),
    REVISION_OF_OCCUPATIONAL_INFORMATION(1929790108270218240L, 1929790108270218240L,"12","17"),
    CONTRACT_STAFF_ONSITE(1080L, 1080L,"1","18");
    private final Long chgCategoryId;
    private final Long action;
    private final String changeType;
    private final String detailType;

    public Long getChgCategoryId() {
        return chgCategoryId;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getDetailType() {
        return detailType;
    }

    PersonnelChangeTypeEnum(Long chgCategoryId, Long action, String changeType, String detailType) {
        this.chgCategoryId = chgCategoryId;
        this.action = action;
        this.changeType = changeType;
        this.detailType = detailType;
    }

    public Long getAction() {
        return action;
    }

    /**
     * Each stored Long is unboxed and compared by value with the primitive argument; for example
     * 103000 yields CHANGE_WORK_EXPERIENCE because findFirst keeps declaration order.
     */
    public static PersonnelChangeTypeEnum getChangeType(long chgCategoryId) {
        return Arrays.stream(PersonnelChangeTypeEnum.values()).filter(typeEnum -> typeEnum.getChgCategoryId() == chgCategoryId).findFirst().orElse(null);
    }

    /**
     * Every constant shown has a distinct action id, so each constant can be found uniquely this
     * way; an unknown id gives null.
     */
    public static PersonnelChangeTypeEnum getAction(long actionId) {
        return Arrays.stream(PersonnelChangeTypeEnum.values()).filter(typeEnum -> typeEnum.getAction() == actionId).findFirst().orElse(null);
    }
}

/*
 * Person certificates of the licence service. verifyCert splits the persons of the given perffiles
 * into those that already hold a certificate (successList) and those that still need one
 * (requireList). verifyCertCount asks the licence service whether that many more certificates may
 * be given out and returns its answer under "DATA" (infoType, message). calPersonCertByPersonId
 * asks the licence service to give the persons their certificates.
 */
package kd.opmc.pmd.business.file;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class PersonCertCommonHelper {
    private static final Log LOG = LogFactory.getLog(PersonCertCommonHelper.class);

    /**
     * 人员证照校验
     * @param files 任职档案（需含 person.id）
     * @return requireList 需分配证照的人员id, successList 已有证照的人员id
     */
    public static Map<String, Object> verifyCert(List<DynamicObject> files) {
        Set<Long> personIds = new HashSet<>(16);
        for (DynamicObject file : files) {
            personIds.add(file.getLong("person.id"));
        }
        Set<Long> successList = LicenseServiceHelper.getCertPersonIds(personIds);
        Set<Long> requireList = new HashSet<>(personIds);
        requireList.removeAll(successList);
        Map<String, Object> result = new HashMap<>(4);
        result.put("requireList", requireList);
        result.put("successList", successList);
        return result;
    }

    /**
     * 必要性证照数量校验
     * @param ids 需分配证照的人员id
     */
    public static Map<String, Object> verifyCertCount(List<Object> ids) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("DATA", LicenseServiceHelper.checkPersonCertCount(ids.size()));
        return result;
    }

    /**
     * 生成或更新人员证照计算表
     */
    public static void calPersonCertByPersonId(List<Long> personIds) {
        if (!LicenseServiceHelper.assignPersonCert(personIds)) {
            LOG.error("person certificates not assigned: {}", personIds);
        }
    }
}

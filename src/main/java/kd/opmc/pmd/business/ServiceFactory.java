/*
 * Creates service objects by short name. A static map ties each key to a fully qualified class
 * name, and each lookup loads that class through this class's loader and builds a fresh instance
 * with its no-argument constructor. The Class-based overload turns the class's simple name into
 * the key and casts the result, so both overloads end in the same lookup. Nothing is cached, so
 * every call returns a new object and callers share no state.
 */
package kd.opmc.pmd.business;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 服务工厂类
 * 
 * @deprecated 不推荐使用，改为直接使用new创建出的方式实现
 */
@Deprecated
public class ServiceFactory {
    /**
     * Keys are the simple names that callers pass or derive from a Class, and values are the
     * classes actually instantiated. The map is written only in the static block below and is only
     * read after that.
     */
    private static final Map<String, String> SERVICE_MAP;

    static {
        // Some values lie outside this module's package tree; for example, the ProjectOrgTeam keys
        // point into kd.opmc.pbs. Those classes must be reachable by this class's loader when they
        // are looked up.
        SERVICE_MAP = new HashMap<>();
        SERVICE_MAP.put("PerffileEntityService",
                "kd.opmc.pmd.business.domain.perffile.entityservice.PerffileEntityService");
        SERVICE_MAP.put("PerffileChangeEntityService",
                "kd.opmc.pmd.business.domain.perffile.entityservice.PerffileChangeEntityService");
        SERVICE_MAP.put("PerffileDepempEntityService",
                "kd.opmc.pmd.business.domain.perffile.entityservice.PerffileDepempEntityService");
        SERVICE_MAP.put("PerffileDepempDomainService",
                "kd.opmc.pmd.business.domain.perffile.service.PerffileDepempDomainService");
        SERVICE_MAP.put("PerffileBaseEntityService",
                "kd.opmc.pmd.business.domain.perffile.entityservice.PerffileBaseEntityService");
        SERVICE_MAP.put("PerffileBaseDomainService",
                "kd.opmc.pmd.business.domain.perffile.service.PerffileBaseDomainService");
        SERVICE_MAP.put("PerffileChangeDomainService",
                "kd.opmc.pmd.business.domain.perffile.service.PerffileChangeDomainService");
        SERVICE_MAP.put("PerffileDomainService",
                "kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService");
        SERVICE_MAP.put("PerffileChangeApplicationService",
                "kd.opmc.pmd.business.application.service.PerffileChangeApplicationService");
        SERVICE_MAP.put("PotMemberService", "kd.opmc.pmd.business.domain.potmember.service.PotMemberService");
        SERVICE_MAP.put("ObjectiveDomainService",
                "kd.opmc.pmd.business.domain.objective.service.ObjectiveDomainService");
        SERVICE_MAP.put("ObjectiveEntityService",
                "kd.opmc.pmd.business.domain.objective.entityservice.ObjectiveEntityService");
        SERVICE_MAP.put("ObjectiveApplicationService",
                "kd.opmc.pmd.business.application.service.ObjectiveApplicationService");

        SERVICE_MAP.put("ObjectiveCoopPersonEntityService",
                            "kd.opmc.pmd.business.domain.objective.entityservice.ObjectiveCoopPersonEntityService");
        SERVICE_MAP.put("ProjectOrgTeamEntityService","kd.opmc.pbs.business.domain.pot.entityservice.ProjectOrgTeamEntityService");
        SERVICE_MAP.put("ProjectOrgTeamDomainService","kd.opmc.pbs.business.domain.pot.service.ProjectOrgTeamDomainService");
        SERVICE_MAP.put("PerffileApplicationService","kd.opmc.pmd.business.application.service.PerffileApplicationService");
        SERVICE_MAP.put("PerfFileEvaluObjectApplicationService","kd.opmc.pmd.business.application.service.evaluobject.PerfFileEvaluObjectApplicationService");
        SERVICE_MAP.put("PerfFileEvaluObjectSerivce","kd.opmc.pmd.business.domain.evaluobject.service.PerfFileEvaluObjectSerivce");

        // Interface-named keys map to an implementation class. For example,
        // getService(IPerffileChangeService.class) yields a PerffileChangeServiceImpl instance
        // because the interface's simple name is the key.
        SERVICE_MAP.put("IPerffileChangeService", "kd.opmc.pmd.business.ext.impl.PerffileChangeServiceImpl");
        SERVICE_MAP.put("IEPAEvalResultService", "kd.opmc.pmd.business.external.epa.impl.IEPAEvalResultServiceImpl");
        //导出任职资格数据到员工初始化界面
        SERVICE_MAP.put("ExportInItDataApplicationService", "kd.opmc.pmd.business.application.service.exportinitdata.ExportInItDataApplicationService");
        SERVICE_MAP.put("ExportInItDataService", "kd.opmc.pmd.business.domain.exportinitdata.service.ExportInItDataService");
        //任职资格档案批量处理
        SERVICE_MAP.put("PerffileBatchDomainService","kd.opmc.pmd.business.domain.perffile.service.PerffileBatchDomainService");
    }
    
    
    
    /**
     * 获取服务实体，在使用本方式时，类名与Calss<T>中的<T>必须保持一致，否则将导致服务找不到。
     * 若需要保证类名与实际接口类名一致，请使用getService(String serviceName)
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T getService(Class<T> clazz) {
        // Only the simple name is used, so two classes with the same simple name in different
        // packages resolve to the same entry. The cast is unchecked: if the mapped class is not a
        // T, the ClassCastException surfaces at the caller's assignment, not here.
        return (T)getService(clazz.getSimpleName());
    }
    
    public static Object getService(String serviceName) {
        String className = SERVICE_MAP.get(serviceName);
        // An unknown key fails at once with the localized not-found message naming the key.
        if (className == null) {
            throw new RuntimeException(String.format(
                    ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "opmc-pmd-business", new Object[0]), serviceName));
        } else {
            try {
                @SuppressWarnings("rawtypes")
                Class clz = ServiceFactory.class.getClassLoader().loadClass(className);
                // This needs an accessible no-argument constructor. A missing class, a failing
                // constructor or an access error all end in the catch below, which rethrows the
                // same not-found message with the original exception as its cause.
                return clz.newInstance();
            } catch (Exception exp) {
                throw new RuntimeException(String.format(
                    ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "opmc-pmd-business", new Object[0]), serviceName), exp);
            }
        }
    }
    
}

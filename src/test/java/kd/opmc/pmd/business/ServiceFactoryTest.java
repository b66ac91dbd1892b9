/*
 * Checks ServiceFactory.getService: a mapped interface class or service name yields an instance of
 * its implementation, each call builds a new instance, and an unknown name or a mapped name whose
 * class cannot be found fails with one message.
 */
package kd.opmc.pmd.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.opmc.pmd.business.domain.perffile.service.PerffileBatchDomainService;
import kd.opmc.pmd.business.external.epa.IEPAEvalResultService;
import kd.opmc.pmd.business.external.epa.impl.IEPAEvalResultServiceImpl;

public class ServiceFactoryTest {

    @Test
    public void mappedServicesAreNewInstances() {
        assertTrue(ServiceFactory.getService(IEPAEvalResultService.class) instanceof IEPAEvalResultServiceImpl);
        Object service = ServiceFactory.getService("PerffileBatchDomainService");
        assertTrue(service instanceof PerffileBatchDomainService);
        // Two calls with the same name must return different objects, so the factory must not
        // cache instances.
        assertNotSame(service, ServiceFactory.getService("PerffileBatchDomainService"));
    }

    @Test
    public void anUnknownNameOrAMissingClassIsNotFound() {
        for (String name : new String[]{"NoSuchService", "PotMemberService"}) {
            try {
                ServiceFactory.getService(name);
                fail(name);
            } catch (RuntimeException e) {
                // Both kinds of failure give the same message, with the requested name embedded in
                // it.
                assertEquals("未找到“" + name + "”对应的服务实现。", e.getMessage());
            }
        }
    }
}

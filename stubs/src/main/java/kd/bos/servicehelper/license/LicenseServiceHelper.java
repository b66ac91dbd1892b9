/*
 * Stand-in for the platform's licence service. It always refuses: no person holds a certificate,
 * none may be given out, and none is assigned. No setting or key changes that.
 */
package kd.bos.servicehelper.license;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LicenseServiceHelper {

    /** The persons among these that hold a certificate. */
    public static Set<Long> getCertPersonIds(Collection<Long> personIds) {
        return new HashSet<>();
    }

    /** Whether that many more certificates may be given out: infoType and message. */
    public static Map<String, Object> checkPersonCertCount(int count) {
        Map<String, Object> answer = new HashMap<>(4);
        answer.put("infoType", "FORBIDDEN");
        answer.put("message", String.format("The licence allows no more person certificates (%d requested).", count));
        return answer;
    }

    /** Gives the persons certificates; false when refused. */
    public static boolean assignPersonCert(Collection<Long> personIds) {
        return false;
    }
}

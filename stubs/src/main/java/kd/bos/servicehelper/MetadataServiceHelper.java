/*
 * Stand-in for the platform's metadata service: entity metadata read by MainEntityType.
 */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return MainEntityType.of(entityNumber);
    }
}

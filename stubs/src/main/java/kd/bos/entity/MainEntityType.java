/*
 * Stand-in for the platform's entity metadata. Read from two properties files on the class path:
 * entity-metadata.properties (the module's own entities) and stub-entity-metadata.properties (the
 * HR entities of the stand-ins). Each line is "<entity>.<field>=field", "basedata:<entity>" for a
 * field that references another entity, or "entry" for an entry collection.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

public class MainEntityType {
    private static final Map<String, MainEntityType> TYPES = load();

    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    public static MainEntityType of(String entity) {
        return TYPES.getOrDefault(entity, new MainEntityType());
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return fields;
    }

    /** The entity a reference field points to, or null. */
    public String getRefEntity(String field) {
        IDataEntityProperty prop = fields.get(field);
        return prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityName() : null;
    }

    private static Map<String, MainEntityType> load() {
        Map<String, MainEntityType> types = new LinkedHashMap<>();
        for (String file : new String[]{"entity-metadata.properties", "stub-entity-metadata.properties"}) {
            try (InputStream in = MainEntityType.class.getClassLoader().getResourceAsStream(file)) {
                if (in == null) {
                    continue;
                }
                Properties props = new Properties();
                props.load(in);
                for (String key : props.stringPropertyNames()) {
                    String entity = key.substring(0, key.indexOf('.'));
                    String field = key.substring(key.indexOf('.') + 1);
                    String kind = props.getProperty(key).trim();
                    IDataEntityProperty prop = kind.startsWith("basedata:")
                            ? new BasedataProp(field, kind.substring("basedata:".length()))
                            : new IDataEntityProperty("entry".equals(kind) ? "" : "f" + field);
                    types.computeIfAbsent(entity, e -> new MainEntityType()).fields.put(field, prop);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return types;
    }
}

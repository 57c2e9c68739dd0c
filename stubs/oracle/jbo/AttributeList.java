// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo;

import java.util.LinkedHashMap;

/** Attribute names to values, in the order they were put. */
public class AttributeList extends LinkedHashMap<String, Object> {
}

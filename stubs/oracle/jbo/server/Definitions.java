// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

import java.io.InputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads the XML definitions and converts attribute values to their types. */
final class Definitions {
  private static final Map<String, Element> DEFS = new HashMap<String, Element>();

  /** The definition named by its dotted name, read once from the class path. */
  static synchronized Element find(String name) {
    Element def = DEFS.get(name);
    if (def == null) {
      try (InputStream in = Definitions.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".xml")) {
        def = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      } catch (Exception e) {
        throw new RuntimeException("Cannot read the definition " + name, e);
      }
      DEFS.put(name, def);
    }
    return def;
  }

  /** The child elements with one of the tag names, in the order of the definition. */
  static List<Element> children(Element parent, String... tags) {
    List<Element> found = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && Arrays.asList(tags).contains(((Element) n).getTagName()))
        found.add((Element) n);
    }
    return found;
  }

  /** The index of the attribute with this name. */
  static int index(List<Element> attrs, String name) {
    for (int i = 0; i < attrs.size(); i++) {
      if (attrs.get(i).getAttribute("Name").equals(name))
        return i;
    }
    throw new IllegalArgumentException("No attribute " + name);
  }

  static Object newInstance(String className) {
    try {
      return Class.forName(className).newInstance();
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException("Cannot create " + className, e);
    }
  }

  /** The value as the attribute's Type, when it has one. */
  static Object convert(Object value, String type) {
    if (value == null || type.isEmpty() || type.equals(value.getClass().getName()))
      return value;
    if (type.equals("java.lang.String"))
      return value.toString();
    if (type.equals("java.lang.Integer"))
      return value instanceof java.lang.Number ? ((java.lang.Number) value).intValue() : Integer.valueOf(value.toString());
    if (type.equals("oracle.jbo.domain.Number"))
      return new oracle.jbo.domain.Number(value.toString());
    if (type.equals("oracle.jbo.domain.Timestamp"))
      return new oracle.jbo.domain.Timestamp(((java.util.Date) value).getTime());
    return value;
  }
}

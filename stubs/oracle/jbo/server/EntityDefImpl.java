// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/** An entity definition: its table, row class and attributes, accessors included. */
public class EntityDefImpl {
  private static final Map<String, EntityDefImpl> DEFS = new HashMap<String, EntityDefImpl>();

  final String name;
  final String table;
  final String rowClass;
  final List<Element> attrs;
  final String select;
  final String orderBy;

  private EntityDefImpl(String name) {
    Element def = Definitions.find(name);
    this.name = name;
    table = def.getAttribute("DBObjectName");
    rowClass = def.getAttribute("RowClass");
    attrs = Definitions.children(def, "Attribute", "AccessorAttribute");
    List<String> columns = new ArrayList<String>(), keys = new ArrayList<String>();
    for (Element a : attrs) {
      if (a.hasAttribute("ColumnName"))
        columns.add(a.getAttribute("ColumnName"));
      if ("true".equals(a.getAttribute("PrimaryKey")))
        keys.add(a.getAttribute("ColumnName"));
    }
    select = "SELECT " + String.join(", ", columns) + " FROM " + table;
    orderBy = " ORDER BY " + String.join(", ", keys);
  }

  public static synchronized EntityDefImpl findDefObject(String name) {
    EntityDefImpl def = DEFS.get(name);
    if (def == null)
      DEFS.put(name, def = new EntityDefImpl(name));
    return def;
  }

  /** A new entity of the row class with empty storage, in state NEW. */
  EntityImpl createInstance(ApplicationModuleImpl am) {
    EntityImpl entity = (EntityImpl) Definitions.newInstance(rowClass);
    entity.def = this;
    entity.am = am;
    entity.attrs = attrs;
    entity.values = new Object[attrs.size()];
    return entity;
  }

  /** The entity cache's key: this definition and the key attributes' values. */
  List<Object> key(Object[] values) {
    List<Object> key = new ArrayList<Object>();
    key.add(name);
    for (int i = 0; i < attrs.size(); i++) {
      if ("true".equals(attrs.get(i).getAttribute("PrimaryKey")))
        key.add(values[i]);
    }
    return key;
  }
}

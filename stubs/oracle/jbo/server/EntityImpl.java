// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.jbo.AttributeList;
import oracle.jbo.Row;

import org.w3c.dom.Element;

/** An entity: one row of its table, posted by the transaction through doDML. */
public class EntityImpl extends RowImpl {
  public static final int DML_INSERT = 1;
  public static final int DML_UPDATE = 2;
  public static final int DML_DELETE = 3;

  static final int STATUS_NEW = 0;
  static final int STATUS_UNMODIFIED = 1;
  static final int STATUS_MODIFIED = 2;
  static final int STATUS_DELETED = 3;

  EntityDefImpl def;
  int state = STATUS_NEW;

  DBTransactionImpl transaction() {
    return am.transaction;
  }

  protected Object getAttributeInternal(int index) {
    Element a = attrs.get(index);
    return a.hasAttribute("ColumnName") ? values[index] : accessor(a);
  }

  /** Sets a column's value, and queues an unmodified entity as modified; an accessor copies the source entity's key values. */
  protected void setAttributeInternal(int index, Object value) {
    Element a = attrs.get(index);
    if (!a.hasAttribute("ColumnName")) {
      for (Element p : pairs(a))
        setAttribute(p.getAttribute("Destination"), ((Row) value).getAttribute(p.getAttribute("Source")));
      return;
    }
    values[index] = Definitions.convert(value, a.getAttribute("Type"));
    if (state == STATUS_UNMODIFIED) {
      state = STATUS_MODIFIED;
      transaction().pending.add(this);
    }
  }

  /** Applies the attribute values and queues the new entity. */
  protected void create(AttributeList attributeList) {
    for (Map.Entry<String, Object> e : attributeList.entrySet())
      setAttribute(e.getKey(), e.getValue());
    transaction().pending.add(this);
  }

  /** Queues the entity for delete, or drops it when it is new. */
  public void remove() {
    if (state == STATUS_UNMODIFIED)
      transaction().pending.add(this);
    if (state == STATUS_NEW)
      transaction().pending.remove(this);
    else
      state = STATUS_DELETED;
  }

  /** Runs the INSERT, UPDATE (all non-key columns, by primary key) or DELETE of this entity. */
  protected void doDML(int operation, TransactionEvent e) {
    List<String> columns = new ArrayList<String>(), sets = new ArrayList<String>(), keys = new ArrayList<String>();
    List<Object> all = new ArrayList<Object>(), setValues = new ArrayList<Object>(), keyValues = new ArrayList<Object>();
    for (int i = 0; i < attrs.size(); i++) {
      Element a = attrs.get(i);
      if (!a.hasAttribute("ColumnName"))
        continue;
      boolean key = "true".equals(a.getAttribute("PrimaryKey"));
      columns.add(a.getAttribute("ColumnName"));
      all.add(values[i]);
      (key ? keys : sets).add(a.getAttribute("ColumnName") + " = ?");
      (key ? keyValues : setValues).add(values[i]);
    }
    String where = " WHERE " + String.join(" AND ", keys);
    if (operation == DML_INSERT) {
      transaction().execute("INSERT INTO " + def.table + " (" + String.join(", ", columns) + ") VALUES ("
                            + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", all);
    } else if (operation == DML_UPDATE) {
      setValues.addAll(keyValues);
      transaction().execute("UPDATE " + def.table + " SET " + String.join(", ", sets) + where, setValues);
    } else {
      transaction().execute("DELETE FROM " + def.table + where, keyValues);
    }
  }
}

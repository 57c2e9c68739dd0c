// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jbo.AttributeList;
import oracle.jbo.Row;
import oracle.jbo.RowSet;

import org.w3c.dom.Element;

/** A view object: the rows of its SQLQuery, or of its entity's table, with a current row. */
public class ViewObjectImpl implements RowSet {
  private static final Pattern BIND_VARIABLE = Pattern.compile(":(\\w+)");

  private final ApplicationModuleImpl am;
  private final Element def;
  private final List<Element> attrs;
  private final EntityDefImpl entityDef;
  private final Map<String, Object> params = new HashMap<String, Object>();
  /** Destination attribute to value, for the rows that an accessor gives. */
  final Map<String, Object> master = new LinkedHashMap<String, Object>();
  /** The link whose destination this is, and the links whose source this is. */
  ViewLinkImpl link;
  final List<ViewLinkImpl> links = new ArrayList<ViewLinkImpl>();
  final List<Row> rows = new ArrayList<Row>();
  Row current;
  private boolean executed;

  ViewObjectImpl(ApplicationModuleImpl am, String defName) {
    this.am = am;
    def = Definitions.find(defName);
    attrs = Definitions.children(def, "ViewAttribute", "AccessorAttribute", "ViewAccessor");
    List<Element> usage = Definitions.children(def, "EntityUsage");
    entityDef = usage.isEmpty() ? null : EntityDefImpl.findDefObject(usage.get(0).getAttribute("Entity"));
    // An entity attribute's view attribute takes its type, and its column as the alias the query selects
    for (Element a : attrs) {
      if (a.hasAttribute("EntityAttrName")) {
        Element entityAttr = entityDef.attrs.get(Definitions.index(entityDef.attrs, a.getAttribute("EntityAttrName")));
        a.setAttribute("Type", entityAttr.getAttribute("Type"));
        a.setAttribute("AliasName", entityAttr.getAttribute("ColumnName"));
      }
    }
  }

  public void setNamedWhereClauseParam(String name, Object value) {
    params.put(name, value);
  }

  /** Fetches the rows, makes the first current and re-executes the link's destinations. */
  public void executeQuery() {
    rows.clear();
    executed = true;
    Map<String, Object> masterValues = masterValues();
    if (masterValues != null)
      fetch(masterValues);
    setCurrentRow(rows.isEmpty() ? null : rows.get(0));
  }

  private Map<String, Object> masterValues() {
    return link == null ? master : link.values();
  }

  private void fetch(Map<String, Object> masterValues) {
    List<Object> binds = new ArrayList<Object>();
    Matcher bind = BIND_VARIABLE.matcher(entityDef == null ? def.getElementsByTagName("SQLQuery").item(0).getTextContent() : entityDef.select);
    StringBuffer sql = new StringBuffer();
    while (bind.find()) {
      binds.add(params.get(bind.group(1)));
      bind.appendReplacement(sql, "?");
    }
    bind.appendTail(sql);
    if (!masterValues.isEmpty()) {
      List<String> where = new ArrayList<String>();
      for (String name : masterValues.keySet())
        where.add(attrs.get(Definitions.index(attrs, name)).getAttribute("AliasName") + " = ?");
      sql.insert(0, "SELECT * FROM (").append(") QRSLT WHERE ").append(String.join(" AND ", where));
      binds.addAll(masterValues.values());
    }
    if (entityDef != null)
      sql.append(entityDef.orderBy);
    try (PreparedStatement ps = am.transaction.prepare(sql.toString(), binds)) {
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        ViewRowImpl row = newRow();
        if (entityDef == null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (attrs.get(i).hasAttribute("AliasName"))
              row.values[i] = Definitions.convert(rs.getObject(attrs.get(i).getAttribute("AliasName")), attrs.get(i).getAttribute("Type"));
          }
        } else {
          row.entity = entity(rs);
        }
        rows.add(row);
      }
    } catch (SQLException e) {
      throw new RuntimeException(e.getMessage() + ": " + sql, e);
    }
  }

  /** The entity of a fetched row: from the cache by primary key, or made from the result. */
  private EntityImpl entity(ResultSet rs) throws SQLException {
    EntityImpl entity = entityDef.createInstance(am);
    for (int i = 0; i < entityDef.attrs.size(); i++) {
      Element a = entityDef.attrs.get(i);
      if (a.hasAttribute("ColumnName"))
        entity.values[i] = Definitions.convert(rs.getObject(a.getAttribute("ColumnName")), a.getAttribute("Type"));
    }
    List<Object> key = entityDef.key(entity.values);
    EntityImpl cached = am.transaction.cache.get(key);
    if (cached != null)
      return cached;
    entity.state = EntityImpl.STATUS_UNMODIFIED;
    am.transaction.cache.put(key, entity);
    return entity;
  }

  private ViewRowImpl newRow() {
    String rowClass = def.getAttribute("RowClass");
    ViewRowImpl row = rowClass.isEmpty() ? new ViewRowImpl() : (ViewRowImpl) Definitions.newInstance(rowClass);
    row.vo = this;
    row.am = am;
    row.attrs = attrs;
    row.values = new Object[attrs.size()];
    return row;
  }

  private List<Row> rows() {
    if (!executed)
      executeQuery();
    return rows;
  }

  public Row getCurrentRow() {
    rows();
    return current;
  }

  public void setCurrentRow(Row row) {
    current = row;
    for (ViewLinkImpl l : links)
      l.destination.executeQuery();
  }

  public Row[] getAllRowsInRange() {
    return rows().toArray(new Row[0]);
  }

  /** A new row; on an entity, the entity is created with the link's source values. */
  public Row createRow() {
    ViewRowImpl row = newRow();
    if (entityDef != null) {
      row.entity = entityDef.createInstance(am);
      AttributeList attributeList = new AttributeList();
      Map<String, Object> masterValues = masterValues();
      if (masterValues != null) {
        for (Map.Entry<String, Object> e : masterValues.entrySet())
          attributeList.put(attrs.get(Definitions.index(attrs, e.getKey())).getAttribute("EntityAttrName"), e.getValue());
      }
      row.entity.create(attributeList);
    }
    return row;
  }

  public void insertRow(Row row) {
    rows().add(row);
    setCurrentRow(row);
  }

  /** The fetched rows, new ones included, whose attribute equals the value. */
  public Row[] getFilteredRows(String attrName, Object value) {
    List<Row> found = new ArrayList<Row>();
    for (Row r : rows()) {
      if (Objects.equals(value, r.getAttribute(attrName)))
        found.add(r);
    }
    return found.toArray(new Row[0]);
  }

  /** The fetched rows, new ones included, that the qualifier matches. */
  public Row[] getFilteredRows(RowQualifier qualifier) {
    List<Row> found = new ArrayList<Row>();
    for (Row r : rows()) {
      if (qualifier.matches(r))
        found.add(r);
    }
    return found.toArray(new Row[0]);
  }
}

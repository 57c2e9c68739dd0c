// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jbo.Row;

/** An in-memory filter: Attr='text' (with '' inside the quotes) or Attr=number, joined by and. */
public class RowQualifier {
  private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*(?:'((?:[^']|'')*)'|([-\\w.]+))");
  private final Map<String, String> conditions = new LinkedHashMap<String, String>();

  public RowQualifier(ViewObjectImpl vo) {
  }

  public void setWhereClause(String whereClause) {
    conditions.clear();
    Matcher m = CONDITION.matcher(whereClause);
    while (m.find())
      conditions.put(m.group(1), m.group(2) != null ? m.group(2).replace("''", "'") : m.group(3));
  }

  /** True when every named attribute's value is non-null and its text equals the literal. */
  boolean matches(Row row) {
    for (Map.Entry<String, String> c : conditions.entrySet()) {
      Object value = row.getAttribute(c.getKey());
      if (value == null || !value.toString().equals(c.getValue()))
        return false;
    }
    return true;
  }
}

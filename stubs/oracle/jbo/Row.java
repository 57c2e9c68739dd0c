// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo;

public interface Row {
  Object getAttribute(String name);

  void setAttribute(String name, Object value);

  void remove();
}

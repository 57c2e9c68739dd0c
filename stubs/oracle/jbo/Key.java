// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo;

/** The key values of a row, in the order of its key attributes. */
public class Key {
  private final Object[] values;

  public Key(Object[] values) {
    this.values = values;
  }
}

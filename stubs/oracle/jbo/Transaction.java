// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo;

public interface Transaction {
  /** Posts the changed entities through their doDML, then commits the database transaction. */
  void commit();

  /** Runs one SQL statement in this transaction and returns the number of rows it touched. */
  int executeCommand(String sql);
}

// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo;

public interface RowIterator {
  Row getCurrentRow();

  void setCurrentRow(Row row);

  Row[] getAllRowsInRange();

  Row createRow();

  void insertRow(Row row);
}

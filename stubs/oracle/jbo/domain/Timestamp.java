// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.domain;

public class Timestamp extends java.sql.Timestamp {
  public Timestamp(long time) {
    super(time);
  }
}

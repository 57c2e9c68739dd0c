// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.domain;

import java.math.BigDecimal;

public class Number extends BigDecimal {
  public Number(int value) {
    super(value);
  }

  public Number(String value) {
    super(value);
  }
}

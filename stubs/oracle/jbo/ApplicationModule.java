// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo;

public interface ApplicationModule {
  Transaction getTransaction();
}

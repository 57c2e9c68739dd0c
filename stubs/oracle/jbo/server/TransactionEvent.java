// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

/** Handed to each entity's doDML when the transaction posts it. */
public class TransactionEvent {
}

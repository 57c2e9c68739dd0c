// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

import java.math.BigDecimal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jbo.Transaction;

/** The JDBC connection, the entities waiting to be posted, and the entity cache by primary key. */
public class DBTransactionImpl implements Transaction {
  final Connection connection;
  final List<EntityImpl> pending = new ArrayList<EntityImpl>();
  final Map<List<Object>, EntityImpl> cache = new HashMap<List<Object>, EntityImpl>();

  DBTransactionImpl(Connection connection) {
    this.connection = connection;
  }

  /** Posts each queued entity through its doDML, in order, then commits; on an error rolls back and resets nothing. */
  public void commit() {
    try {
      for (int i = 0; i < pending.size(); i++) {
        EntityImpl e = pending.get(i);
        e.doDML(e.state == EntityImpl.STATUS_NEW ? EntityImpl.DML_INSERT :
                e.state == EntityImpl.STATUS_DELETED ? EntityImpl.DML_DELETE : EntityImpl.DML_UPDATE, new TransactionEvent());
      }
      connection.commit();
    } catch (Exception ex) {
      try {
        connection.rollback();
      } catch (SQLException rollback) {
        ex.addSuppressed(rollback);
      }
      throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
    }
    for (EntityImpl e : pending) {
      if (e.state == EntityImpl.STATUS_DELETED) {
        cache.remove(e.def.key(e.values));
      } else {
        e.state = EntityImpl.STATUS_UNMODIFIED;
        cache.put(e.def.key(e.values), e);
      }
    }
    pending.clear();
  }

  public int executeCommand(String sql) {
    return execute(sql, Collections.emptyList());
  }

  int execute(String sql, List<Object> binds) {
    try (PreparedStatement ps = prepare(sql, binds)) {
      return ps.executeUpdate();
    } catch (SQLException e) {
      throw new RuntimeException(e.getMessage() + ": " + sql, e);
    }
  }

  /** The statement with its ? bound in order; a domain number is bound as a plain BigDecimal. */
  PreparedStatement prepare(String sql, List<Object> binds) throws SQLException {
    PreparedStatement ps = connection.prepareStatement(sql);
    for (int i = 0; i < binds.size(); i++) {
      Object value = binds.get(i);
      ps.setObject(i + 1, value instanceof BigDecimal ? new BigDecimal(value.toString()) : value);
    }
    return ps;
  }
}

// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

import java.sql.Connection;
import java.sql.SQLException;

import java.util.HashMap;
import java.util.Map;

import oracle.jbo.ApplicationModule;
import oracle.jbo.Transaction;

import org.w3c.dom.Element;

/** An application module: its view object and view link instances on one transaction. */
public class ApplicationModuleImpl implements ApplicationModule {
  DBTransactionImpl transaction;
  private final Map<String, ViewObjectImpl> viewObjects = new HashMap<String, ViewObjectImpl>();
  private final Map<String, ViewLinkImpl> viewLinks = new HashMap<String, ViewLinkImpl>();

  /** Creates the module's ComponentClass with one view object per ViewUsage and one view link per ViewLinkUsage. */
  public static ApplicationModuleImpl createRootApplicationModule(String amDefName, Connection connection) {
    Element def = Definitions.find(amDefName);
    ApplicationModuleImpl am = (ApplicationModuleImpl) Definitions.newInstance(def.getAttribute("ComponentClass"));
    am.transaction = new DBTransactionImpl(connection);
    for (Element usage : Definitions.children(def, "ViewUsage"))
      am.viewObjects.put(usage.getAttribute("Name"), new ViewObjectImpl(am, usage.getAttribute("ViewObjectName")));
    for (Element usage : Definitions.children(def, "ViewLinkUsage")) {
      am.viewLinks.put(usage.getAttribute("Name"),
                       new ViewLinkImpl(am.viewObjects.get(usage.getAttribute("SrcViewUsageName")),
                                        am.viewObjects.get(usage.getAttribute("DstViewUsageName")),
                                        usage.getAttribute("ViewLinkObjectName")));
    }
    return am;
  }

  public ViewObjectImpl findViewObject(String name) {
    return viewObjects.get(name);
  }

  public ViewLinkImpl findViewLink(String name) {
    return viewLinks.get(name);
  }

  public Transaction getTransaction() {
    return transaction;
  }

  /** Closes the database connection. */
  public void remove() {
    try {
      transaction.connection.close();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
}

// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.client;

import java.io.InputStream;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jbo.ApplicationModule;
import oracle.jbo.server.ApplicationModuleImpl;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Configuration {
  /**
   * Opens the JDBC URL of the configuration named in the module's package's common/bc4j.xcfg
   * and creates the module on it.
   */
  public static ApplicationModule createRootApplicationModule(String amDefName, String configName) {
    String xcfg = amDefName.substring(0, amDefName.lastIndexOf('.')).replace('.', '/') + "/common/bc4j.xcfg";
    try (InputStream in = Configuration.class.getClassLoader().getResourceAsStream(xcfg)) {
      NodeList configs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("AppModuleConfig");
      for (int i = 0; i < configs.getLength(); i++) {
        Element config = (Element) configs.item(i);
        if (config.getAttribute("name").equals(configName)) {
          Connection connection = DriverManager.getConnection(config.getAttribute("JDBCURL"));
          connection.setAutoCommit(false);
          return ApplicationModuleImpl.createRootApplicationModule(amDefName, connection);
        }
      }
    } catch (Exception e) {
      throw new RuntimeException("Cannot create " + amDefName + " from " + xcfg, e);
    }
    throw new IllegalArgumentException("No configuration " + configName + " in " + xcfg);
  }

  /** Closes the module's database connection. */
  public static void releaseRootApplicationModule(ApplicationModule am, boolean remove) {
    ((ApplicationModuleImpl) am).remove();
  }
}

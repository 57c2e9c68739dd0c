// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.jbo.Row;

import org.w3c.dom.Element;

/** A master-detail link: the destination shows the rows that match the source's current row. */
public class ViewLinkImpl {
  private final ViewObjectImpl source;
  final ViewObjectImpl destination;
  private final List<Element> pairs;

  ViewLinkImpl(ViewObjectImpl source, ViewObjectImpl destination, String defName) {
    this.source = source;
    this.destination = destination;
    pairs = Definitions.children(Definitions.find(defName), "AttributePair");
    source.links.add(this);
    destination.link = this;
  }

  /** Each destination attribute with the source's current row's value; null when the source has no current row. */
  Map<String, Object> values() {
    Row row = source.getCurrentRow();
    if (row == null)
      return null;
    Map<String, Object> values = new LinkedHashMap<String, Object>();
    for (Element p : pairs)
      values.put(p.getAttribute("Destination"), row.getAttribute(p.getAttribute("Source")));
    return values;
  }
}

// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import java.util.List;

import oracle.jbo.Row;

import org.w3c.dom.Element;

/** What entities and view rows share: attributes by index and by name, and accessors. */
abstract class RowImpl implements Row {
  ApplicationModuleImpl am;
  List<Element> attrs;
  Object[] values;

  protected abstract Object getAttributeInternal(int index);

  protected abstract void setAttributeInternal(int index, Object value);

  /** The row class's own getter when it has one, else the internal accessor. */
  public Object getAttribute(String name) {
    Method getter = method("get" + name, 0);
    return getter != null ? invoke(getter) : getAttributeInternal(Definitions.index(attrs, name));
  }

  /** The row class's own setter when it has one, else the internal accessor, with the value as the attribute's type. */
  public void setAttribute(String name, Object value) {
    int index = Definitions.index(attrs, name);
    value = Definitions.convert(value, attrs.get(index).getAttribute("Type"));
    Method setter = method("set" + name, 1);
    if (setter != null)
      invoke(setter, value);
    else
      setAttributeInternal(index, value);
  }

  private Method method(String name, int parameters) {
    for (Method m : getClass().getMethods()) {
      if (m.getName().equals(name) && m.getParameterTypes().length == parameters)
        return m;
    }
    return null;
  }

  private Object invoke(Method m, Object... args) {
    try {
      return m.invoke(this, args);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  /** The attribute pairs of an accessor's view link. */
  static List<Element> pairs(Element accessor) {
    return Definitions.children(Definitions.find(accessor.getAttribute("ViewLinkName")), "AttributePair");
  }

  /**
   * An accessor attribute: the rows of its view object linked to this row, or with Cardinality 1
   * the one source entity. A view accessor: an executed row set of its view object.
   */
  Object accessor(Element a) {
    ViewObjectImpl vo = new ViewObjectImpl(am, a.getAttribute("ViewObjectName"));
    boolean one = "1".equals(a.getAttribute("Cardinality"));
    if (a.hasAttribute("ViewLinkName")) {
      for (Element p : pairs(a))
        vo.master.put(p.getAttribute(one ? "Source" : "Destination"), getAttribute(p.getAttribute(one ? "Destination" : "Source")));
    }
    vo.executeQuery();
    if (!one)
      return vo;
    ViewRowImpl source = (ViewRowImpl) vo.getCurrentRow();
    return source == null ? null : source.getEntity(0);
  }
}

// Stands in for the ADF Business Components runtime (oracle.jbo), which no registry serves.
package oracle.jbo.server;

import oracle.jbo.ApplicationModule;

import org.w3c.dom.Element;

/** A row of a view object: entity attributes read and write its entity, the others its own storage. */
public class ViewRowImpl extends RowImpl {
  ViewObjectImpl vo;
  EntityImpl entity;

  public EntityImpl getEntity(int index) {
    return entity;
  }

  protected Object getAttributeInternal(int index) {
    Element a = attrs.get(index);
    if (a.hasAttribute("EntityAttrName"))
      return entity.getAttribute(a.getAttribute("EntityAttrName"));
    return a.getTagName().equals("ViewAttribute") ? values[index] : accessor(a);
  }

  protected void setAttributeInternal(int index, Object value) {
    Element a = attrs.get(index);
    if (a.hasAttribute("EntityAttrName"))
      entity.setAttribute(a.getAttribute("EntityAttrName"), value);
    else
      values[index] = value;
  }

  public ApplicationModule getApplicationModule() {
    return am;
  }

  /** Removes the entity and the row. */
  public void remove() {
    entity.remove();
    vo.rows.remove(this);
    if (vo.current == this)
      vo.current = null;
  }
}

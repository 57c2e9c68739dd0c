/*
 * Runs the leave setup page's steps once from the command line and prints what each step leaves
 * behind, and gives the tests the same four helpers. startRequest must run before createModule and
 * before any module call, because it puts the faces and Trinidad contexts on the thread and fills
 * the pageFlowScope map that main and the tests later read ADD_EDIT_MODE back from. endRequest
 * undoes that, after the module is released. createModule gives a database whose reference rows
 * are already committed, and values flattens a row iterator for printing or asserting.
 */
package oblabex.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

import oblabex.model.modules.OblaBexAMImpl;

import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.jbo.client.Configuration;

import org.apache.myfaces.test.mock.MockApplication22;
import org.apache.myfaces.test.mock.MockExternalContext22;
import org.apache.myfaces.test.mock.MockFacesContext22;
import org.apache.myfaces.test.mock.MockHttpServletRequest;
import org.apache.myfaces.test.mock.MockHttpServletResponse;
import org.apache.myfaces.test.mock.MockHttpSession;
import org.apache.myfaces.test.mock.MockServletContext;
import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidadinternal.context.RequestContextFactoryImpl;
import org.apache.myfaces.trinidadinternal.el.TrinidadELResolver;

/**
 * The host's part: in production the ADF web application creates the module inside a faces request,
 * the task flow puts the user's context into pageFlowScope, and the leave setup page calls the module.
 * Here the myfaces-test mocks stand in for the web container's request.
 */
public class LeaveSetupExample {

  /** Builds the faces request with a Trinidad RequestContext and fills pageFlowScope as the task flow does. */
  public static Map<String, Object> startRequest() {
    MockServletContext servletContext = new MockServletContext();
    MockHttpServletRequest request = new MockHttpServletRequest(new MockHttpSession(servletContext));
    MockExternalContext22 externalContext =
      new MockExternalContext22(servletContext, request, new MockHttpServletResponse());
    MockApplication22 application = new MockApplication22();
    // The Trinidad EL resolver lets EL expressions resolve pageFlowScope in this application.
    application.addELResolver(new TrinidadELResolver());
    new MockFacesContext22(externalContext).setApplication(application);
    // createContext makes the RequestContext current on this thread, so getCurrentInstance on the
    // next line returns it rather than null.
    new RequestContextFactoryImpl().createContext(externalContext);
    Map<String, Object> pageFlowScope = RequestContext.getCurrentInstance().getPageFlowScope();
    // These four context values are passed again, as arguments, to bindVarPageLoad: cloud "0000",
    // head office "01", location 1, organisation "02". User 7 is one of the two users that
    // createModule inserts.
    pageFlowScope.put("GLBL_APP_USR", 7);
    pageFlowScope.put("GLBL_APP_CLD_ID", "0000");
    pageFlowScope.put("GLBL_APP_SERV_LOC", 1);
    pageFlowScope.put("GLBL_HO_ORG_ID", "01");
    pageFlowScope.put("GLBL_APP_USR_ORG", "02");
    return pageFlowScope;
  }

  /** Ends the request as the web container does. */
  public static void endRequest() {
    // Both contexts are bound to the thread, so they are released here; otherwise the next
    // startRequest on this thread would find them still current.
    RequestContext.getCurrentInstance().release();
    FacesContext.getCurrentInstance().release();
  }

  /** Creates the root module and puts the reference rows in: two organisations' leave types and groups, two users. */
  public static OblaBexAMImpl createModule() {
    // Reads the OblaBexAMLocal entry of oblabex/model/modules/common/bc4j.xcfg and opens its JDBC
    // URL with autocommit off, so nothing is stored until a commit.
    OblaBexAMImpl am =
      (OblaBexAMImpl) Configuration.createRootApplicationModule("oblabex.model.modules.OblaBexAM", "OblaBexAMLocal");
    // The three HCM_PARAM rows whose fourth value is '03' belong to another organisation. Page
    // load is expected to hide them, leaving two leave types and two groups for organisation '02'.
    am.getTransaction().executeCommand("INSERT INTO HCM_PARAM VALUES "
      + "('0000', 1, '01', '02', 'LEAVE', 'L1', 'Casual Leave'), ('0000', 1, '01', '02', 'LEAVE', 'L2', 'Sick Leave'), "
      + "('0000', 1, '01', '03', 'LEAVE', 'L1', 'Earned Leave'), ('0000', 1, '01', '02', 'GRP', 'G1', 'Staff'), "
      + "('0000', 1, '01', '02', 'GRP', 'G2', 'Officers'), ('0000', 1, '01', '03', 'GRP', 'G1', 'Workers')");
    am.getTransaction().executeCommand("INSERT INTO APP_USR VALUES (7, 'Asha'), (8, 'Ravi')");
    // No entity is queued yet, so commit only commits the connection. This makes the inserts
    // permanent before any page step runs.
    am.getTransaction().commit();
    return am;
  }

  /** The values of one attribute over the rows. */
  public static List<Object> values(RowIterator rows, String name) {
    List<Object> values = new ArrayList<Object>();
    // Reads only the rows in range, in their order; an empty row set gives an empty list.
    for (Row r : rows.getAllRowsInRange())
      values.add(r.getAttribute(name));
    return values;
  }

  public static void main(String[] args) {
    Map<String, Object> pageFlowScope = startRequest();
    OblaBexAMImpl am = createModule();
    try {
      am.bindVarPageLoad("0000", "01", 1, "02");
      System.out.println("page load: ADD_EDIT_MODE=" + pageFlowScope.get("ADD_EDIT_MODE") + ", leave types "
                         + values(am.getLeaveParam(), "ParamDesc") + ", groups " + values(am.getLovGrpId(), "ParamDesc"));
      // The search text goes into the DualVO row as the page's search field would, and
      // resetSearchMethod is later shown to clear it.
      am.getDualVO().getCurrentRow().setAttribute("TransLeaveDesc", "sick");
      am.searchLeaveName("sick");
      System.out.println("search 'sick': " + values(am.getLeaveParam(), "ParamDesc"));
      am.resetSearchMethod();
      System.out.println("reset: TransLeaveDesc=" + am.getDualVO().getCurrentRow().getAttribute("TransLeaveDesc")
                         + ", leave types " + values(am.getLeaveParam(), "ParamDesc"));

      // A new leave takes its leave type from the current leave type row, so the first row, Casual
      // Leave, is chosen before the leave row is created.
      am.getLeaveParam().setCurrentRow(am.getLeaveParam().getAllRowsInRange()[0]);
      Row leave = am.getHcmLeave().createRow();
      am.getHcmLeave().insertRow(leave);
      leave.setAttribute("LeaveNotation", "CL");
      System.out.println("new leave of " + leave.getAttribute("TransLeaveName") + ": chkDuplicateNotation(CL)="
                         + am.chkDuplicateNotation("CL"));
      Row group = am.getHcmLeaveGrp().createRow();
      am.getHcmLeaveGrp().insertRow(group);
      group.setAttribute("GrpId", "G1");
      // The group's accrual rate is left null on purpose; the committed value printed below shows
      // how the commit stores it.
      group.setAttribute("LeaveAccrualRate", null);
      System.out.println("new group G1: chkDuplicateGrpName(Staff)=" + am.chkDuplicateGrpName("Staff"));
      // The transaction posts its queued entities in queue order, so the leave, inserted first,
      // reaches the database before its group.
      am.getTransaction().commit();
      System.out.println("committed leave: AuthStat=" + leave.getAttribute("AuthStat") + ", UsrIdCreate="
                         + leave.getAttribute("UsrIdCreate") + ", UsrIdCreateDt=" + leave.getAttribute("UsrIdCreateDt"));
      System.out.println("committed group: LeaveId=" + group.getAttribute("LeaveId") + ", LeaveAccrualRate="
                         + group.getAttribute("LeaveAccrualRate") + ", ValidStartDt=" + group.getAttribute("ValidStartDt")
                         + ", UsrIdCreate=" + group.getAttribute("UsrIdCreate"));
      leave.setAttribute("Remarks", "paid");
      am.getTransaction().commit();
      System.out.println("changed leave: UsrIdMod=" + leave.getAttribute("UsrIdMod") + ", UsrIdModDt="
                         + leave.getAttribute("UsrIdModDt") + ", rows stored with that remark: "
                         + am.getTransaction().executeCommand("UPDATE HCM_LEAVE SET REMARKS = REMARKS WHERE REMARKS = 'paid' AND USR_ID_MOD = 7"));
    } finally {
      // Runs even after a failure. The module goes before endRequest, so the request contexts stay
      // current for as long as the module may use them.
      Configuration.releaseRootApplicationModule(am, true);
      endRequest();
    }
  }
}

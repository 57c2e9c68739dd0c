/*
 * Checks each job of the leave setup page against the database itself and against pageFlowScope.
 * Before every test, loadPage opens a new request, creates a freshly seeded module and runs page
 * load, so each test starts from the same state. After every test, release closes the module and
 * ends the request. newLeave and newGroup add child rows under whatever leave type, or leave, is
 * current, and stored counts matching rows through an update count.
 */
package oblabex.model;

import static java.util.Arrays.asList;

import static oblabex.example.LeaveSetupExample.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Map;

import oblabex.example.LeaveSetupExample;
import oblabex.model.entities.HcmLeaveGrpEOImpl;
import oblabex.model.modules.OblaBexAMImpl;
import oblabex.model.views.HcmLeaveVORowImpl;

import oracle.jbo.Row;
import oracle.jbo.client.Configuration;
import oracle.jbo.server.ViewRowImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The leave setup page's jobs, through the module as Configuration creates it, inside the example's host request. */
public class LeaveSetupTest {
  private Map<String, Object> pageFlowScope;
  private OblaBexAMImpl am;

  @Before
  public void loadPage() {
    // The map is kept so that tests can read what page load writes and can change the user before
    // a commit.
    pageFlowScope = LeaveSetupExample.startRequest();
    am = LeaveSetupExample.createModule();
    am.bindVarPageLoad("0000", "01", 1, "02");
  }

  @After
  public void release() {
    Configuration.releaseRootApplicationModule(am, true);
    LeaveSetupExample.endRequest();
  }

  /** A new leave row of the current leave type. */
  private Row newLeave(String notation) {
    Row leave = am.getHcmLeave().createRow();
    am.getHcmLeave().insertRow(leave);
    leave.setAttribute("LeaveNotation", notation);
    return leave;
  }

  /** A new group row of the current leave. */
  private Row newGroup(String grpId) {
    Row group = am.getHcmLeaveGrp().createRow();
    am.getHcmLeaveGrp().insertRow(group);
    group.setAttribute("GrpId", grpId);
    return group;
  }

  /** How many rows of the table match, as the database holds them. */
  private int stored(String table, String where) {
    // Setting CLD_ID to itself leaves rows unchanged, and the update count is the match count. The
    // query runs on the module's own connection, so it also sees uncommitted writes.
    return am.getTransaction().executeCommand("UPDATE " + table + " SET CLD_ID = CLD_ID WHERE " + where);
  }

  @Test
  public void pageLoadShowsTheOrganisationsLeaveTypesAndGroupsOnly() {
    // "V" is the mode that page load is expected to leave in pageFlowScope.
    assertEquals("V", pageFlowScope.get("ADD_EDIT_MODE"));
    assertEquals(asList("Casual Leave", "Sick Leave"), values(am.getLeaveParam(), "ParamDesc"));
    assertEquals(asList("Staff", "Officers"), values(am.getLovGrpId(), "ParamDesc"));
  }

  @Test
  public void searchMatchesNamesInAnyCaseAndResetShowsAll() {
    am.searchLeaveName("SICK");
    assertEquals(asList("Sick Leave"), values(am.getLeaveParam(), "ParamDesc"));
    // An empty search text is expected to list every leave type again, the same as a reset.
    am.searchLeaveName("");
    assertEquals(asList("Casual Leave", "Sick Leave"), values(am.getLeaveParam(), "ParamDesc"));
    am.searchLeaveName("cas");
    am.getDualVO().getCurrentRow().setAttribute("TransLeaveDesc", "cas");
    am.resetSearchMethod();
    assertNull(am.getDualVO().getCurrentRow().getAttribute("TransLeaveDesc"));
    assertEquals(asList("Casual Leave", "Sick Leave"), values(am.getLeaveParam(), "ParamDesc"));
  }

  @Test
  public void duplicateNotationIsAnotherRowOfTheLeaveWithIt() {
    Row first = newLeave("CL");
    newLeave("SL");
    // The new SL row is the current row here. "N" means another row of the leave already has that
    // notation, and "Y" means none does: CL is held by the other row, while SL is held only by the
    // current row.
    assertEquals("N", am.chkDuplicateNotation("CL"));
    assertEquals("Y", am.chkDuplicateNotation("SL"));
    first.setAttribute("LeaveNotation", "O'B");
    // The quote in O'B checks that a notation containing an apostrophe is still matched.
    assertEquals("N", am.chkDuplicateNotation("O'B"));
  }

  @Test
  public void duplicateGroupIsAnotherGroupRowOfTheLeaveWithIt() {
    newLeave("CL");
    newGroup("G1");
    newGroup("G2");
    // G2 (Officers) is current: Staff belongs to the other group row, so "N"; Officers only to the
    // current row, and Nobody to no row, so "Y".
    assertEquals("N", am.chkDuplicateGrpName("Staff"));
    assertEquals("Y", am.chkDuplicateGrpName("Officers"));
    assertEquals("Y", am.chkDuplicateGrpName("Nobody"));
  }

  @Test
  public void leaveIsStoredWithItsAuditThenChangedThenDeleted() {
    Row leave = newLeave("CL");
    am.getTransaction().commit();
    assertEquals(1, stored("HCM_LEAVE", "CLD_ID = '0000' AND SLOC_ID = 1 AND HO_ORG_ID = '01' AND ORG_ID = '02' AND LEAVE_ID = 'L1'"
                           + " AND LEAVE_NOTATION = 'CL' AND AUTH_STAT = 'N' AND USR_ID_CREATE = 7 AND USR_ID_CREATE_DT IS NOT NULL"
                           + " AND USR_ID_MOD IS NULL"));
    leave.setAttribute("Remarks", "paid");
    // The user changes between the two commits, and the stored row keeps 7 as creator and 8 as
    // modifier. So the modifying user is read from pageFlowScope when the change is committed.
    pageFlowScope.put("GLBL_APP_USR", 8);
    am.getTransaction().commit();
    assertEquals(1, stored("HCM_LEAVE", "REMARKS = 'paid' AND USR_ID_CREATE = 7 AND USR_ID_MOD = 8 AND USR_ID_MOD_DT IS NOT NULL"));
    leave.remove();
    am.getTransaction().commit();
    assertEquals(0, stored("HCM_LEAVE", "1 = 1"));
  }

  @Test
  public void groupIsStoredWithTheLeavesKeysAndZeroForEmptyLimitsThenChangedThenDeleted() {
    newLeave("CL");
    Row group = newGroup("G1");
    // Null limits are expected to be stored as 0, as the assertion below shows, and the keys come
    // from the leave it belongs to.
    group.setAttribute("LeaveAccrualRate", null);
    group.setAttribute("LeaveEncashLimit", null);
    am.getTransaction().commit();
    assertEquals(1, stored("HCM_LEAVE_GRP", "CLD_ID = '0000' AND SLOC_ID = 1 AND HO_ORG_ID = '01' AND ORG_ID = '02' AND LEAVE_ID = 'L1'"
                               + " AND GRP_ID = 'G1' AND LEAVE_ACCRUAL_RATE = 0 AND LEAVE_ENCASH_LIMIT = 0 AND VALID_START_DT IS NOT NULL"
                               + " AND USR_ID_CREATE = 7 AND USR_ID_CREATE_DT IS NOT NULL AND USR_ID_MOD IS NULL"));
    group.setAttribute("LeaveMaxLimit", 5);
    am.getTransaction().commit();
    assertEquals(1, stored("HCM_LEAVE_GRP", "LEAVE_MAX_LIMIT = 5 AND USR_ID_MOD = 7 AND USR_ID_MOD_DT IS NOT NULL"));
    group.remove();
    am.getTransaction().commit();
    assertEquals(0, stored("HCM_LEAVE_GRP", "1 = 1"));
  }

  @Test
  public void leaveNameIsItsOwnElseTheLeaveTypes() {
    Row leave = newLeave("CL");
    assertEquals("Casual Leave", leave.getAttribute("TransLeaveName"));
    // A name set on the leave overrides the one taken from the leave type.
    leave.setAttribute("TransLeaveName", "Annual Leave");
    assertEquals("Annual Leave", leave.getAttribute("TransLeaveName"));
  }

  @Test
  public void accessorsGiveTheLeavesGroupsTheUsersAndTheGroupsLeave() {
    HcmLeaveVORowImpl casual = (HcmLeaveVORowImpl) newLeave("CL");
    Row group = newGroup("G1");
    // Moving to the second leave type, Sick Leave, makes SL and G2 belong to another leave, so the
    // casual leave's groups must still be only G1.
    am.getLeaveParam().setCurrentRow(am.getLeaveParam().getAllRowsInRange()[1]);
    newLeave("SL");
    newGroup("G2");
    am.getTransaction().commit();
    assertEquals(asList("G1"), values(casual.getHcmLeaveGrp(), "GrpId"));
    assertEquals(asList("G1"), values(casual.getHcmLeaveEO().getHcmLeaveGrp(), "GrpId"));
    assertEquals(asList(7, 8), values(casual.getLovUsrIdVO(), "UsrId"));
    // assertSame requires the group's leave to be the very entity instance behind the casual row,
    // not merely an equal one.
    assertSame(casual.getHcmLeaveEO(), ((HcmLeaveGrpEOImpl) ((ViewRowImpl) group).getEntity(0)).getHcmLeave());
  }
}

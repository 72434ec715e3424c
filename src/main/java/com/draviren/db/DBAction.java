/*
 * Describes one configurable action: the Action class to create by name, the pages to forward to
 * after it runs, and its display, scope, parameter and access settings. getActionInstance creates
 * a new Action by reflection on each call and hands it this definition. When no forwarding policy
 * or target window has been configured, getForwardPage and getTargetWindow ask a fresh instance
 * for its defaults and ignore any failure. The forwarding policy is kept both as its raw text and
 * as a map from return-code text to page.
 */
package com.draviren.db;

import com.draviren.db.events.Action;
import com.draviren.util.StringTools;

import java.util.HashMap;

public class DBAction {
    public  static final String ACTION_SCOPE_RECORD     = "Record";
    public  static final String ACTION_SCOPE_GLOBAL     = "Global";
    public  static final String ACTION_SCOPE_VALIDATION = "Validation";

    public  static final int ACTION_ACCESS_MODE_FULL      = 0;
    public  static final int ACTION_ACCESS_MODE_READ_ONLY = 1;

    public static final String[] ACTION_SCOPE = new String[]{ACTION_SCOPE_RECORD,ACTION_SCOPE_GLOBAL,ACTION_SCOPE_VALIDATION};

    private String actionName;
    private String description;
    private String actionClass;
    private int displayOrder;
    private String errorPage;
    /**
     * Keys are the text before "::" on each policy line, and values are the page after it.
     */
    private HashMap forwardPolicy = new HashMap();
    private String forwardPolicyStr = null;       // Use as cache of original string used to init HashMap
    private String confirmationMsg;
    private String targetWindow;
    private String scope = ACTION_SCOPE_RECORD;
    private String paramsSTR;
    private HashMap params = new HashMap();
    private String icon = "";
    private int accessMode = ACTION_ACCESS_MODE_FULL;


    public DBAction(String actionName, String description, String actionClass) {
        this.actionName = actionName;
        this.description = description;
        this.actionClass = actionClass;
    }

    public Action getActionInstance() throws ClassNotFoundException, IllegalAccessException, InstantiationException{
            // The class named by actionClass must be a subclass or implementation of Action and
            // have a public no-argument constructor; otherwise reflection or the cast throws.
            Action action = (Action) Class.forName(getActionClass()).newInstance();
            action.setActionDefinition(this);
            return action;
    }

    public String getActionClass() {
        return actionClass;
    }

    public void setActionClass(String actionClass) {
        this.actionClass = actionClass;
    }

    public String getActionName() {
        return actionName;
    }
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getErrorPage() {
        return errorPage;
    }
    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }

    /**
     * Set forwarding logic.
     * @param policy forwarding logic as following example:
     *               Action.SUCCESS::SuccessReturnPage
     *               Action.FAILED::FailReturnPage
     *               Action.ERROR::ErrorReturnPage
     */
    public void setForwardingPolicy(String policy) {
    // A null policy leaves both the cached text and the map unchanged, while an empty string
    // clears the map.
    if (policy != null) {
      forwardPolicyStr = policy;
      String[] policies = policy.split("\n");
      forwardPolicy.clear();
      for(int i = 0;i < policies.length;i++) {
        // Lines with no "::" or with more than one "::" do not split into exactly two parts, so
        // they are skipped. For example, "1::done.jsp\nbad\n2::x::y" yields only {"1" ->
        // "done.jsp"}.
        String[] pv = policies[i].split("::");
        if(pv.length == 2) forwardPolicy.put(pv[0], pv[1]);
      }
    }
  }

    /**
     * Returns the next page to be fetched after the action was run
     * @param returnCode Action Return code
     * @return Redirect page
     */
    public String getForwardPage(int returnCode) {
        // A policy still unset here is pulled from a new Action instance. If that instance returns
        // null or throws, forwardPolicyStr stays null, so every later call builds another instance
        // and tries again.
        if(forwardPolicyStr==null || forwardPolicyStr.length()==0) {
            try {
                setForwardingPolicy(getActionInstance().getForwardingPolicy());
            } catch (Exception e) {}
        }
        // The lookup key is the decimal text of the code, so a return code of 2 only matches a
        // policy line starting with "2::". An unmatched code returns null.
        return (String)forwardPolicy.get(""+returnCode);
    }

    public String getConfirmationMsg() {
        return confirmationMsg;
    }
    public void setConfirmationMsg(String confirmationMsg) {
        this.confirmationMsg = confirmationMsg;
    }

    public String getTargetWindow() {
        // Without an explicit window, each call creates a new Action and returns its window
        // options without storing them. If creation fails, the unset null or empty value is
        // returned.
        if(targetWindow==null || targetWindow.length()==0) {
            try {
                return getActionInstance().getWindowOptions();
            } catch (Exception e) {}
        }
        return targetWindow;
    }
    public void setTargetWindow(String targetWindow) {
        this.targetWindow = targetWindow;
    }

    public void setParams(String params) {
        // Null leaves the current parameters in place; any other string replaces the whole map,
        // while paramsSTR keeps the raw text.
        if(params != null) {
            this.paramsSTR = params;
            this.params.clear();
            StringTools.populate(this.params,params);
        }
    }

    /**
     * Callers get the live map, so any change they make to it alters this definition's parameters.
     */
    public HashMap getParams() {
        return params;
    }

    public String getParamsSTR() {
        return paramsSTR;
    }

    /**
     * Action Scope
     * @return One of the predefined scope
     */
    public String getScope() {return scope; }

    /**
     * Define the action scope
     * Default is Record.
     * @param scope One of the predefined scope
     */
    public void setScope(String scope) {
        // Null or empty input keeps the current scope, which starts as Record. Other values are
        // stored without being checked against ACTION_SCOPE.
        if(scope!=null && scope.length()>0) {
            this.scope = scope;
        }
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getAccessMode() {
        return accessMode;
    }
    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }
}

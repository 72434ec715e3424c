package com.draviren.domain;

import bsh.EvalError;

import com.draviren.db.SessionContext;
import com.draviren.util.DateTimeFormater;
import com.draviren.util.ExpersionEvaluator;
import com.draviren.util.StringTools;

/**
 * A base class for BGS Visual objects.
 */
public abstract class VisualObject implements Cloneable{

	/**
	 * The name of the Menu and Web Navigation branch this Visual Object
	 * belongs to.
	 */
	private String menuMap = "";
	
	/**
	 * The application group this object belongs to.
	 */
	private String appGroup = "";

	/**
	 * Security role definitions. Roles are separated by carriage returns; a role
	 * may carry access flags after '::', for example<pre>
	 * Stage::L,R|Beta::E
	 * </pre>
	 * An empty value grants access to everyone.
	 */
	private String securityRoles = "";
        
        /**
         * Holds the session context for this visual object
         */
        private SessionContext sessionContext;

	/**
	 * Date/time patterns, separated by '|', used to build the date format.
	 */
	private String dateFmt = "yyyy-MM-dd HH:mm:ss|yyyy-MM-dd|HH:mm:ss";
	
	/**
	 * Caching the Date / Time format for future use.
	 */
	private DateTimeFormater dateFormat;
	
	/**
	 * caching the evaluator.
	 */
	private ExpersionEvaluator evaluator;
	
	/**
	 * Taken from SessionContext.getSessionContext() on first use, unless one was set earlier with
	 * setSessionContext.
	 */
	public SessionContext getSessionContext() {
		if(sessionContext == null){
                    sessionContext = SessionContext.getSessionContext();
                }
                return sessionContext;
        }

        public void setSessionContext(SessionContext sessionContext) {
            this.sessionContext = sessionContext;
        }	
	
	public String getSecurityRoles() {
		return securityRoles;
	}

	public void setSecurityRoles(String securityRoles) {
		this.securityRoles = securityRoles;
	}

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	public String getMenuMap() {
		return menuMap;
	}

	public void setMenuMap(String menuMap) {
		this.menuMap = menuMap;
	}
	
	/**
	 * Each role must match a whole carriage-return-separated entry. Wrapping in "\r" stops "Stage"
	 * matching "Stage2". An entry that carries "::" flags never matches a bare role name here.
	 */
	public boolean canAccess(User user){
		String[] roles = user.getRoles();
		if(StringTools.isEmpty(securityRoles)){
			return true;
		}
		String sRoles = "\r" + StringTools.replace(securityRoles, "\n", "") + "\r";
		for(int i = 0; i < roles.length; i++) {
			if (sRoles.indexOf("\r" + roles[i] + "\r") != -1){
				return true;
			}
		}
		return false;
	}

	public DateTimeFormater getDateFormat() {
		if(dateFormat == null){
			dateFormat = new DateTimeFormater(dateFmt);
		}
		return dateFormat;
	}   

	/**
	 * The cached formatter is rebuilt here so it never keeps the old pattern.
	 */
	public void setDateFormat(String dateFmt) {
		this.dateFmt = dateFmt;
		dateFormat = new DateTimeFormater(dateFmt);
	}	
	
	/**
	 * Created once per object. CURRENT_USER is bound from the session at the first call. If
	 * binding throws EvalError, the evaluator is still cached and returned.
	 */
	public ExpersionEvaluator getEvaluator(){
		if(this.evaluator == null){
			this.evaluator = new ExpersionEvaluator();
			try {
				this.evaluator.setParams("CURRENT_VO", this);
				this.evaluator.setParams("CURRENT_USER", getSessionContext().getUser());
			} catch (EvalError e){

			}
		}
		return this.evaluator;
	}
	
	/**
	 * The clone is shallow. It shares the cached formatter, session context and evaluator, and
	 * that evaluator's CURRENT_VO still refers to the original object.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}

/*
 * Drives a multi-page wizard kept in the HTTP session. perform records the request parameters,
 * stores this instance under WIZARD_ACTION and removes WIZARD_PAGE. Moving forward, getWizardPage
 * saves the submitted values into the page shown before, asks the subclass to build the next page,
 * prefills it from the existing configuration and stores it under its page number.
 * getWizardDataItems then flattens the values of every stored page into one map.
 */
package com.draviren.db.events;

import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class WizardAction extends Action
{
	public static final String WIZARD_ACTION = "$WIZARD_ACTION$";
	public static final String WIZARD_PAGE = "$WIZARD_PAGE$";
	/**
	 * Pages are keyed by the decimal string of their page number, such as "0" or "1".
	 */
	private HashMap wizardData = new HashMap();
	private Properties actionParams;
	private Map oldData = null;
	public WizardAction()
	{
	}
	public int perform(DBRecord dbr,Properties params)
	{
		actionParams = params;
		super.getSessionContext().getHttpSession().setAttribute(WIZARD_ACTION,this);
		super.getSessionContext().getHttpSession().removeAttribute(WIZARD_PAGE);
		return 0;
	}
	public String getForwardingPolicy()
	{
		return "0::ActionWizard.jsp";
	}
	public String getWindowOptions()
		{
			return "WizardWindow:menubar=0,toolbar=0,location=0,status=0,scrollbars=1,width=800,height=800,resizable";
		}

	public WizardPage getWizardPage(DBRecord dbr,HashMap currentParams,int pageNo,boolean forward)
	{
		if(forward)
		{
			if(pageNo == 0)
				oldData = getExistingConfiguration(dbr);
			// First process the current page;
			WizardPage currentPage = (WizardPage)wizardData.get(""+(pageNo-1));
			if(currentPage != null)
				currentPage.populateData(currentParams);
			WizardPage nextPage = getWizardPage(dbr,pageNo);
			if(oldData != null)
				nextPage.populateData(oldData);
		 	wizardData.put(""+pageNo,nextPage);
		 	return nextPage;
		}
		else
			return getWizardPage(pageNo);
	}
	protected WizardPage getWizardPage(int pageNo)
	{
		return (WizardPage)wizardData.get(""+pageNo);
	}
	public abstract WizardPage getWizardPage(DBRecord dbr,int pageNo);
	public HashMap getWizardData()
	{
		return wizardData;
	}
	public Map getWizardDataItems()
	{
		HashMap dataMap = new HashMap();
		int pageCount = wizardData.size();
		for(int i=0;i<pageCount;i++)
		{
			WizardPage wp = (WizardPage)wizardData.get(""+i);
			DBColumn[] dbc = wp.getPageFields();
			for(int j=0;dbc != null && j< dbc.length;j++)
			{
				Object dv = wp.getActionRec().getData(dbc[j].getName());
				if(dv != null)
				{
					// Page id "conn" with column "HOST" gives the key "conn_HOST"; null values are
					// left out.
					dataMap.put(wp.getPageId()+"_"+dbc[j].getName(),dv);
				}
			}
		}
		return dataMap;
	}
	protected abstract Map getExistingConfiguration(DBRecord dbr);
	public Properties getActionParams()
	{
		return actionParams;
	}
}

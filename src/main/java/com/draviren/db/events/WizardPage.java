/*
 * Holds one wizard step: its texts, a status code, the columns it asks for, and a DBRecord with
 * the values for those columns. setPageFields seeds that record by evaluating each column's
 * default expression. populateData later overwrites values from a map of strings, such as
 * submitted request values or existing configuration.
 */
package com.draviren.db.events;

import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;
import com.draviren.util.ExpersionEvaluator;

import java.text.ParseException;
import java.util.Map;

public class WizardPage
{

	/**
	 * pageStatus starts as WIZARD_CONTINUE; only setPageStatus changes it.
	 */
	public static final int WIZARD_CONTINUE = 0;
	public static final int WIZARD_FINISH = 1;
	public static final int WIZARD_DONE = 2;
	public static final int WIZARD_ERROR = -1;
	private String pageId;
	private String title;
	private String message="";
	private String sideBarMessage;
	private String wizardImage;
	private String errorMessage;
	private int pageNo;
	private int pageStatus=WIZARD_CONTINUE;
	/**
	 * Values are stored by column name and include both evaluated defaults and parsed text from
	 * populateData.
	 */
	private DBRecord actionRec = new DBRecord(null);
	private boolean showTitle = true;
	private boolean closeable = true;
	private DBColumn[] pageFields;

	public WizardPage(int pageNo,String pageId)
	{
		this.pageNo=pageNo;
		this.pageId=pageId;
	}
	public String getErrorMessage()
	{
		return errorMessage;
	}
	public String getMessage()
	{
		return message;
	}
	public DBColumn[] getPageFields()
	{
		return pageFields;
	}
	public int getPageNo()
	{
		return pageNo;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setPageNo(int pageNo)
	{
		this.pageNo = pageNo;
	}
	public void setPageFields(DBColumn[] pageFields)
	{
		this.pageFields = pageFields;
		ExpersionEvaluator evaluator = new ExpersionEvaluator();

		if(pageFields != null)
		{
			for(int i=0;i<pageFields.length;i++)
			{
				Object data = null;
				// Only columns with a default expression get a value; a failed evaluation is
				// printed and leaves that column unset, while the loop goes on with the rest.
				if(pageFields[i].getDefaultExpr() != null)
				{
					try
					{
						data = evaluator.evaluate(pageFields[i].getDefaultExpr());
						actionRec.setData(pageFields[i].getName(),data);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
	}
	public void setMessage(String message)
	{
		this.message = message;
	}
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public int getPageStatus()
	{
		return pageStatus;
	}
	public void setPageStatus(int pageStatus)
	{
		this.pageStatus = pageStatus;
	}
	public String getWizardImage()
	{
		return wizardImage;
	}
	public void setWizardImage(String wizardImage)
	{
		this.wizardImage = wizardImage;
	}

	public void populateData(Map data)
	{
		if(pageFields != null)
		{
			for(int i=0;i<pageFields.length;i++)
			{
				// The plain column name is tried first, then pageId plus "_" plus the name, so for
				// page "conn" the keys are "HOST" and then "conn_HOST". Map values are cast to
				// String.
				String dataText = (String)data.get(pageFields[i].getName());
				if(dataText == null)
					dataText = (String)data.get(getPageId()+"_"+pageFields[i].getName());
				if(dataText != null)
				{
					try
					{
						// Text that fails to parse is ignored, so the column keeps its earlier
						// value or default.
						actionRec.setDataStr(pageFields[i],dataText);
					}
					catch(ParseException ex)
					{
					}
				}
			}
		}
	}
	public String getSideBarMessage()
	{
		return sideBarMessage;
	}
	public void setSideBarMessage(String sideBarMessage)
	{
		this.sideBarMessage = sideBarMessage;
	}
	public DBRecord getActionRec()
	{
		return actionRec;
	}
	public String getPageId()
	{
		return pageId;
	}
	public boolean isCloseable()
	{
		return closeable;
	}
	public void setCloseable(boolean closeable)
	{
		this.closeable = closeable;
	}
	public boolean isShowTitle()
	{
		return showTitle;
	}
	public void setShowTitle(boolean showTitle)
	{
		this.showTitle = showTitle;
	}
}

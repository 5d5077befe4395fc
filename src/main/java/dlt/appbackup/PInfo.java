package dlt.appbackup;

import android.graphics.drawable.Drawable;

/**
 * One launcher app as Home lists it. The tick lives here, so the adaptor and its filter share it.
 */
public class PInfo
{
	private String appname, pname, sourceInfo;
	private Drawable icon;
	private boolean check;

	public String getAppname()
	{
		return appname;
	}

	public void setAppname(String appname)
	{
		this.appname = appname;
	}

	public void setPname(String pname)
	{
		this.pname = pname;
	}

	public String getSourceInfo()
	{
		return sourceInfo;
	}

	public void setSourceInfo(String sourceInfo)
	{
		this.sourceInfo = sourceInfo;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public void setIcon(Drawable icon)
	{
		this.icon = icon;
	}

	public boolean isCheck()
	{
		return check;
	}

	public void setCheck(boolean check)
	{
		this.check = check;
	}
}

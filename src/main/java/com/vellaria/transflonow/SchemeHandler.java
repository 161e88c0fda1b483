/*
 * Process-wide static store for a URI received through a URL scheme. setSchemeData keeps the URI
 * and, when the URI names a recipient, parses its query into FieldModel name/value pairs. The
 * parameter getters return "" for absent names, so the has* checks compare lengths without null
 * checks. clearData resets the URI and fields. The two Enable methods switch activity-alias
 * components on or off through PackageManager.
 */
package com.vellaria.transflonow;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vellaria.model.FieldModel;

import java.util.ArrayList;
import java.util.List;

public class SchemeHandler
{
	/**
	 * Shared by every caller in the process; set by setSchemeData and reset by clearData.
	 */
	private static Uri schemeUrl = null;
	/**
	 * Changed only through setRecipientExists; clearData leaves it as it is.
	 */
	private static boolean recipientExists = false;
	private static List<FieldModel> schemeDataFields = null;
	
	public static Uri getUrl()
	{
		return schemeUrl;
	}
	
	public static List<FieldModel> getDataFields()
	{
		return schemeDataFields;
	}
	
	public static String getRecipientId()
	{
		return getParameter("recipientid");
	}
	
	public static String getSourceAppName()
	{
		return getParameter("sourceapp");
	}
	
	public static String getLoadTrackId()
	{
		return getParameter("loadtrackid");
	}
	
	public static String getLoadNumber()
	{
		return getParameter("loadnumber");
	}
	
	public static boolean isSourceAppLoadTrack()
	{
		// getParameter never returns null, so with no stored URI this gives false instead of
		// throwing.
		return getSourceAppName().equalsIgnoreCase("loadtrack");
	}
	
	public static boolean hasData()
	{
		return schemeUrl != null;
	}
	
	public static boolean hasRecipient()
	{
		return getRecipientId().length() > 0;
	}
	
	public static boolean hasLoadNumber()
	{
		return getLoadNumber().length() > 0;
	}
	
	public static boolean hasLoadTrackId()
	{
		return getLoadTrackId().length() > 0;
	}
	
	public static boolean hasFields()
	{
		return (schemeDataFields != null && schemeDataFields.size() > 0);
	}
	
	public static void setSchemeData(Uri url)
	{
		schemeUrl = url;
		// Fields are parsed only when recipientid is non-blank. Otherwise the URI has no fields.
		if (getRecipientId().trim().length() > 0)
			schemeDataFields = getQueryParametersAsFieldModel(schemeUrl.getEncodedQuery());
		else
			schemeDataFields = null;
	} 
	
	public static void setRecipientExists(boolean schemeRecipientExists)
	{
		recipientExists = schemeRecipientExists;
	}
	
	public static boolean recipientExists()
	{
		return recipientExists;
	}
	
	public static String getParameter(String parameterName)
	{
		// Uri.getQueryParameter returns the decoded value or null for a missing name; both a
		// missing name and a missing URI become "".
		String queryParameter = (schemeUrl != null)?schemeUrl.getQueryParameter(parameterName):"";
		if (queryParameter == null)
			queryParameter = "";
		return queryParameter;
	}
	
	public static void clearData()
	{
		schemeUrl = null;
		// The list is emptied in place before being dropped, so a caller still holding the list
		// from getDataFields then sees it empty.
		if (schemeDataFields != null)
			schemeDataFields.clear();
		schemeDataFields = null;
	}
	
	/**
	 * Splits the raw query on '&', then each piece on '=', and keeps only pieces that yield
	 * exactly two parts. "a=b=c", "flag" and "a=" are all skipped. For example,
	 * "recipientid=7&x=a%20b" gives two fields, the second named x with the value "a b" after
	 * decoding and trimming.
	 */
	private static List<FieldModel> getQueryParametersAsFieldModel(String query)
	{
		List<FieldModel> fields = new ArrayList<FieldModel>();
		String[] split = query.split("&");
		for (String parameter : split)
		{
			String[] nameValue = parameter.split("=");
			if (nameValue.length == 2)
			{
				FieldModel f = new FieldModel();
				f.setName(Uri.decode(nameValue[0]).trim());
				f.setValue(Uri.decode(nameValue[1]).trim());
				fields.add(f);
			}
		}
		return fields;
	}
	
	/**
	 * Sets the packageName + ".ScanAlias" component to enabled or disabled; DONT_KILL_APP keeps
	 * the running process alive through the change.
	 */
	public static void EnableMigrationScheme(Context context, Boolean enable){
		String packageName = context.getApplicationInfo().packageName;
	    PackageManager pm = context.getPackageManager();
	    int status = (enable) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
	                 PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	    pm.setComponentEnabledSetting(
	            new ComponentName(context, packageName  + ".ScanAlias"),
	            status,
	            PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Same as EnableMigrationScheme but for ".LauncherClassAlias"; Register calls it on each
	 * resume.
	 */
	public static void EnableIntegrationScheme(Context context, Boolean enable){
		String packageName = context.getApplicationInfo().packageName;
	    PackageManager pm = context.getPackageManager();
	    int status = (enable) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
	                 PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	    pm.setComponentEnabledSetting(
	            new ComponentName(context, packageName  + ".LauncherClassAlias"),
	            status,
	            PackageManager.DONT_KILL_APP);
	}
}

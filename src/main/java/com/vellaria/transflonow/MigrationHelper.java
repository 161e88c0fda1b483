/*
 * Static helpers for moving this app's data to another app whose package is
 * ConstantInfo.TRANSFLO_MOBILE_PLUS_PACKAGE. Some helpers check whether that package is installed
 * and whether it answers a custom migration URI; others build intents for its store page, its
 * launcher and that URI. CreateMigrationConfigModel reads recipient rows from the local SQLite
 * database into a MigrationConfigModel. PostMigrationConfigRequest sends such a model as JSON, and
 * GetMigrationStatusRequest polls by instance id. Both send the same instance headers and Basic
 * auth, parse a MigrationStatusModel on HTTP 200 and throw on any other status.
 */
package com.vellaria.transflonow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.vellaria.model.IdValueModel;
import com.vellaria.model.MigrationConfigModel;
import com.vellaria.model.MigrationStatusModel;
import com.vellaria.model.RecipientRegistrationModel;
import com.vellaria.util.json.JsonHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class MigrationHelper 
{
	
	
    /**
     * Only a NameNotFoundException turns the result to false, and any other exception propagates;
     * the returned PackageInfo is ignored, so the call serves purely as a presence check.
     */
    public static boolean isTFMPlusInstalled(Context context)
    {
        boolean installed = true;

        PackageManager pm = context.getPackageManager();
        try 
        {
            pm.getPackageInfo(ConstantInfo.TRANSFLO_MOBILE_PLUS_PACKAGE, PackageManager.GET_ACTIVITIES);
        } 
        catch(PackageManager.NameNotFoundException e) 
        {
            installed = false;
        }

        return installed;
    }
    
    /**
     * An app counts as compatible only if some activity resolves the scheme intent with
     * MATCH_DEFAULT_ONLY, so it needs a filter with the DEFAULT category. An installed app that
     * lacks a filter for this scheme gives false here even though isTFMPlusInstalled gives true.
     */
    public static boolean isTFMPlusCompatible(Context context, String instanceId)
    {
    	return context.getPackageManager().resolveActivity(getIntentToOpenTFMPlusWithScheme(context, instanceId), PackageManager.MATCH_DEFAULT_ONLY)!=null;
    }

   
    public static Intent getIntentToOpenAppStore() 
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + ConstantInfo.TRANSFLO_MOBILE_PLUS_PACKAGE));
        // NEW_TASK with CLEAR_TASK starts the store in a fresh task, replacing whatever that task
        // held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
   
    public static Intent getIntentToOpenTFMPlus(Context context) 
    {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, so callers must check before starting it.
        return context.getPackageManager().getLaunchIntentForPackage(ConstantInfo.TRANSFLO_MOBILE_PLUS_PACKAGE);
    }
   
    public static Intent getIntentToOpenTFMPlusWithScheme(Context context, String instanceId) 
    {
    	String scheme = "transflomobileplusmigration://?instanceId=" + instanceId;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(scheme));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
    
    /**
     * The POST goes to MIGRATION_URL itself, while the status GET appends the instance id. A 401
     * and any other non-200 status both throw a plain Exception carrying the reason phrase. On 200
     * the returned model is the parsed body, not the empty one created below.
     */
    public static MigrationStatusModel PostMigrationConfigRequest(String emailId, String password, String InstanceId, String appVersion, MigrationConfigModel mc) throws Exception
    {
    	HttpPost postRequest = new HttpPost(ConstantInfo.MIGRATION_URL);
		MigrationStatusModel migrationStatus = new MigrationStatusModel();
		
		
		JsonHandler<MigrationConfigModel> handler=new JsonHandler<MigrationConfigModel>();
		String migrationConfig=handler.toJsonString(mc);
		
		try 
		{
			// This StringEntity constructor also sets the entity content type to application/json;
			// UTF-8 is a charset every Java platform must support.
			postRequest.setEntity(new StringEntity(migrationConfig, "application/json", "UTF-8"));
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		//build headers
    	postRequest.setHeaders(getHeaders(InstanceId, appVersion));
    	postRequest.addHeader(getAuthHeader(emailId, password));
    	
    	HttpClient httpClient = new DefaultHttpClient();
        
		
		
		try 
		{
			HttpResponse response = httpClient.execute(postRequest);
			int statusCode = response.getStatusLine().getStatusCode();

			if(statusCode == HttpStatus.SC_UNAUTHORIZED)
			{
				throw new Exception(response.getStatusLine().getReasonPhrase());
			}
			else if(statusCode == HttpStatus.SC_OK)
			{
				JsonHandler<MigrationStatusModel> migrationStatusJson = new JsonHandler<MigrationStatusModel>();
				InputStream inputStream = response.getEntity().getContent();
			    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			    // The whole body is buffered in memory, and toString() decodes it with the
			    // platform default charset before JSON parsing.
			    IOUtils.copy(inputStream, outputStream);
			    migrationStatus = migrationStatusJson.fromJsonString(outputStream.toString(), MigrationStatusModel.class);
			}
			else
			{
				throw new Exception(response.getStatusLine().getReasonPhrase());
			}
			
		} 
		catch (IOException e) 
		{
			throw e;
		}
		finally
		{
			// Shutting down in finally closes the client's connections on success, on a thrown
			// status error and on an IOException; each call makes its own client.
			httpClient.getConnectionManager().shutdown();
		}
		 
		
    	return migrationStatus;
    }
    
    
         
    /**
     * The URL is MIGRATION_URL + id + "/status/", so for id "42" it ends in "42/status/", which
     * relies on MIGRATION_URL ending in a separator. Unlike the POST, a 401 throws
     * ConnectException, an IOException subclass that is rethrown unchanged below, so callers can
     * tell an auth failure apart from other statuses.
     */
    public static MigrationStatusModel GetMigrationStatusRequest(String emailId, String password, String InstanceId, String appVersion) throws Exception
    {
    	HttpGet getRequest = new HttpGet(ConstantInfo.MIGRATION_URL + InstanceId + "/status/");
		MigrationStatusModel migrationStatus = new MigrationStatusModel();
		
		//build headers
    	getRequest.setHeaders(getHeaders(InstanceId, appVersion));
    	getRequest.addHeader(getAuthHeader(emailId, password));
    	
    	HttpClient httpClient = new DefaultHttpClient();
		
		try 
		{
			HttpResponse response = httpClient.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();

			if(statusCode == HttpStatus.SC_UNAUTHORIZED) //UnAuthorized
			{
				throw new ConnectException(response.getStatusLine().getReasonPhrase());
			}
			else if(statusCode == HttpStatus.SC_OK)
			{
				JsonHandler<MigrationStatusModel> migrationStatusJson = new JsonHandler<MigrationStatusModel>();
				InputStream inputStream = response.getEntity().getContent();
			    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			    IOUtils.copy(inputStream, outputStream);
			    migrationStatus = migrationStatusJson.fromJsonString(outputStream.toString(), MigrationStatusModel.class);
			}
			else //any other status
			{
				throw new Exception(response.getStatusLine().getReasonPhrase());
			}
			
			
		} 
		catch (IOException e) 
		{
	
			throw e;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		
		return migrationStatus;
    }
    
    
    /**
     * The device model joins manufacturer and model with "_", turns spaces into "-" and
     * lowercases: manufacturer "Maker" and model "Model A" give "android_maker_model-a".
     */
    private static Header[] getHeaders(String InstanceId, String appVersion)
    {
    	List<Header> result= new ArrayList<Header>();
    	
    	result.add(new BasicHeader("Content-Type", "application/json"));
    	result.add(new BasicHeader("X-TransfloMobile-InstanceId", InstanceId));
    	result.add(new BasicHeader("X-TransfloMobile-DeviceModel", "android_" + (Build.MANUFACTURER +"_"+ Build.MODEL).replace(" ", "-").toLowerCase()));
     	result.add(new BasicHeader("X-TransfloMobile-ClientVersion", appVersion));
  
     
    	return result.toArray(new Header[result.size()]);
    }
    
    private static Header getAuthHeader(String emailId, String password)
    {
	    String credentials = emailId + ":" +password;
	    
    	// NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
    	// would corrupt the request; getBytes uses the default charset.
    	return new BasicHeader("Authorization", "Basic " + android.util.Base64.encodeToString(credentials.getBytes(), android.util.Base64.NO_WRAP));
    	
    }
    
    /**
     * Rows from fleetInfo joined with recipientFields are grouped into one
     * RecipientRegistrationModel per fleet_ID. On an empty result or any exception, the model
     * comes back with setRecipients never called. The database and cursor are closed on every
     * exit, including the early returns.
     */
    public static MigrationConfigModel CreateMigrationConfigModel(Context context)
	{
		System.out.println("Creating Migration config model...............");
		MigrationConfigModel migrationConfig=new MigrationConfigModel();
		Cursor cursor = null;
		// CREATE_IF_NECESSARY creates an empty file when none exists; the query then fails on the
		// missing tables and the catch below returns the bare model.
		SQLiteDatabase db = context.openOrCreateDatabase(ConstantInfo.databaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String query = "select fi.fleet_ID as recipientId, fi.Is_defualt as isDefault," +
					   "        rf.name as fieldName, rf.value as fieldValue " +
						"            from fleetInfo fi " +
						"                 join recipientFields rf on (fi.fleet_ID = rf.fleet_ID) " +
						"                      order by fi.fleet_ID";
    	 	
		try
		{
			cursor = db.rawQuery(query, null);
			if(cursor==null || cursor.getCount()==0)
			{
				return migrationConfig; 
			}
			if (!cursor.moveToFirst()) 
			{ 
				return migrationConfig; 
			} 
			//RecipientRegistrationModel
			Map<String, List<IdValueModel>> recipients = new HashMap<String, List<IdValueModel>>();
			String defaultRecipient = null;	
			while (!cursor.isAfterLast())
			{
				// Column indexes follow the SELECT order: 0 recipientId, 1 isDefault, 2 fieldName,
				// 3 fieldValue. Each row adds one field to the list for its id, and the first row
				// seen for an id creates that list.
				List<IdValueModel> fields = recipients.get(cursor.getString(0));
				if (fields != null)
				{
					fields.add(new IdValueModel(cursor.getString(2), cursor.getString(3)));
				}
				else
				{
					fields = new ArrayList<IdValueModel>();
					fields.add(new IdValueModel(cursor.getString(2), cursor.getString(3)));
					recipients.put(cursor.getString(0), fields);
				}
				
				// Only the first id met in fleet_ID order with a row flagged 1 becomes the
				// default. For example, A flagged 0, B flagged 1 and C flagged 1 make B the
				// default and C not.
				if (cursor.getInt(1) == 1 && defaultRecipient == null)
				{
					defaultRecipient = cursor.getString(0);
				}
				cursor.moveToNext();
			}
			
			List<RecipientRegistrationModel> recipientsList = new ArrayList<RecipientRegistrationModel>();
			// HashMap iteration order is unspecified, so the list need not follow the query's
			// fleet_ID order.
			for (String key : recipients.keySet())
			{					
				// equals against a null defaultRecipient is false, so no recipient is marked
				// default when none was flagged.
				recipientsList.add(new RecipientRegistrationModel(key, Boolean.valueOf(key.equals(defaultRecipient)), recipients.get(key)));
			}
			//now we have recipeint list, set to the returned model
			migrationConfig.setRecipients(recipientsList);
			
		}	
		catch(Exception ex)
		{
			System.out.println("dataBase not found::::::");
		}	
		finally	
		{
			db.close();
			if (cursor != null)
			{
				cursor.close();
			}
		}	
			
					
		return migrationConfig;
	}


}

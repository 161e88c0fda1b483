/*
 * Help screen that loads a server page into a JavaScript-enabled WebView, with the motion
 * monitoring of MotionAwareActivity. The page URL carries the stored unique_ID preference, or the
 * device type when none is stored. A progress dialog covers the load until onPageFinished
 * dismisses it. The done button only closes the screen when a "name" extra was passed; otherwise
 * it opens Scan first.
 */
package com.vellaria.transflonow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.Date;

public class QuickTips extends MotionAwareActivity
{
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//request the features
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//set the content 
	    setContentView(R.layout.quicktips);
	    
	    name = getIntent().getStringExtra("name");
	    
	    ImageView done = (ImageView) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
	  	
	  	@Override
	  	public void onClick(View v) {
	  		// The "name" extra is used only as a flag: any non-null value means just finish, while
	  		// no value means starting Scan first.
	  		if(name != null)
	  		{
	  			finish();
	  		}
	  		else
	  		{
	  			Intent i = new Intent(QuickTips.this,Scan.class);
	  			QuickTips.this.startActivity(i);
	  			finish();
	  		}
	     	  	
	     	   
	      }
	});
		
	  	WebView web = (WebView) findViewById(R.id.webView1);
	  	web.getSettings().setJavaScriptEnabled(true);
	  	SharedPreferences preferences = getSharedPreferences("tfnpref", MODE_PRIVATE);
	  	// When no unique_ID has been saved, Util.getDeviceType() supplies the id in the URL.
	  	String deviceId = preferences.getString("unique_ID", Util.getDeviceType());
	  	
	  	final String quiTipsUrl = ConstantInfo.ROOTURL + "help.aspx?id=" + deviceId ;
	  	ConstantInfo.writeLogInfo("\n" +new Date().toGMTString()+" Opening the web view for Quick tips URL" + quiTipsUrl);
	  	final ProgressDialog progressDialog= ProgressDialog.show(QuickTips.this, "Please Wait", "Loading...", true);
		//Open the URL
	  	web.loadUrl(quiTipsUrl);
	  	// Nothing else dismisses the progress dialog, so the dismissal depends on this client
	  	// receiving onPageFinished.
	  	web.setWebViewClient(new WebViewClient() 
	  	{
	  		@Override
	        public void onPageFinished(WebView view, String url) 
	  		{
	  			progressDialog.dismiss();
	  		}
	  	});
		
	}

}

package garlator.android.activity;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * An abstract activity that can simply display HTML web content.
 * 
 */
public abstract class WebViewActivity extends BaseActivity {

	/**
	 * Both ids are fixed by the subclass constructor for the life of the activity.
	 */
	private int layoutResource;
	private int webViewID;

	/**
	 * The constructor.
	 * 
	 * @param layoutResource
	 *            The XML layout resource ID.
	 * @param webViewID
	 *            The ID of the WebView object in the included layout.
	 */
	public WebViewActivity(int layoutResource, int webViewID) {
		this.layoutResource = layoutResource;
		this.webViewID = webViewID;
	}
	
	/**
	 * The order matters. The window is configured first, and the web view is looked up only after
	 * setContentView has inflated the layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configureWindow();
		
		// Set the content view.
		setContentView(this.layoutResource);
		
		// If this ran before setContentView, the lookup would find nothing and no page would load.
		initWebView();
	}
	
	protected void configureWindow() {
        // Use a translucent window format so the web view background can show through.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }
	
	/**
	 * Returns the WebView object in the current layout or <code>null</code> if
	 * it wasn't found.
	 * 
	 * @return the WebView.
	 */
	protected WebView getWebView() {
		return (WebView) findViewById(this.webViewID);
	}
	
	/**
	 * Initialize the web view with content from the URL returned by {@link #getWebContentURL()}.
	 */
	protected void initWebView () {
		WebView webView = this.getWebView();
        // A layout without the web view is skipped silently and no URL is requested.
        if (webView != null) {
        	// Make the background of the webview transparent.
            webView.setBackgroundColor(Color.TRANSPARENT);
            
    		webView.loadUrl(this.getWebContentURL());
        }
	}
	
	/**
	 * Template method to allow sub classes to supply their own content.
	 * @return The URL to load in the web view.
	 */
	protected abstract String getWebContentURL();
	
}

package de.fraunhofer.idmt.hsa.Silometer;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Shows a cough classifier result page in a web view
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class CoughResultFragment extends Fragment  {
	protected CoughClassifierResult_Activity activity = null;
    protected WebView webView = null;
    // Read in onCreateView, so it must be set before the view is created for the page to load.
    protected String resultUrl = null;
	
	/* ****************************************************************************
	 * Javascript support
	 * Called from the page through the "android" interface
	 * **************************************************************************** */

	@JavascriptInterface
	public void WebViewScrollTo (int x, int y) {
		float f = AndroidApp.getWebViewScale();
		final int x1 = (int)(x * f * 0.01f);		
		final int y1 = (int)(y * f * 0.01f);
		getActivity().runOnUiThread(new CoughResultScrollTask(this,x1,y1));
	}

	 
	/* ****************************************************************************
	 * Lifecycle
	 * **************************************************************************** */
	  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
        if (container == null) return null;
        View view = inflater.inflate(R.layout.fragment_cough_classifier_result, container, false);
        activity = (CoughClassifierResult_Activity) getActivity(); 	
        //
        // Set up web view
        webView = (WebView) view.findViewById(R.id.fragment_CoughClassifierResult_WebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "android");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new CoughResultWebClient(this));
        // The stored url is treated as an asset file name and passed through getAssetFileUrl.
        webView.loadUrl(AndroidApp.getAssetFileUrl(resultUrl));
        //
        // Hide parts of the frame on small screens
        int sl = Configuration.SCREENLAYOUT_SIZE_MASK & getActivity().getResources().getConfiguration().screenLayout;
		if (Configuration.SCREENLAYOUT_SIZE_SMALL == sl) {
			view.findViewById(R.id.fragment_CoughClassifierResult_PaperFrame_1).setVisibility(View.GONE);
			view.findViewById(R.id.fragment_CoughClassifierResult_PaperFrame_3).setVisibility(View.GONE);
	    } 
        return view;
    }


    // Before the view exists, this only stores url. Afterwards the url is loaded as given, without
    // getAssetFileUrl. A null url is stored but not loaded.
    public void setResultUrl (String url) { 
    	resultUrl = url;
    	if (null != webView && null != url) webView.loadUrl(resultUrl);
    }
    
	/**
	 * Switch between sections
	 */
	public void showSection (String section) {											// Show a particular element of the page
		// No ready state here: the section is shown at once.
		if (section != null) { 
			// section is placed unescaped inside single quotes, so it must not contain a quote.
			final String hook = "javascript:container_show('" + section + "')";
			webView.loadUrl(hook);
		}
	}

	// Release the web view
	@Override
	public void onDestroyView() {
		// Only the web view reference is released; resultUrl is kept.
		webView = null;
		super.onDestroyView();
	}
	
}

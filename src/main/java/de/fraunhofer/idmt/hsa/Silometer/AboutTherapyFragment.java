package de.fraunhofer.idmt.hsa.Silometer;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Shows AboutTherapy_Content.html in a web view
 * **************************************************************************** */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class AboutTherapyFragment extends Fragment  {
	protected MainMenu_Activity activity = null;
    protected WebView webView = null;
    protected Handler handler = null;
    // ready is set by the delayed ready task and pageLoaded by the web client. Section requests
    // act only when both are true; otherwise they wait in pendingSection.
    protected boolean ready = false;
    protected boolean pageLoaded = false; 
    protected String pendingSection = null;
    

	/* ****************************************************************************
	 * Javascript support
	 * Called from the page through the "android" interface
	 * **************************************************************************** */

	@JavascriptInterface
	public void WebViewScrollTo (int x, int y) {
		float f = AndroidApp.getWebViewScale();
		// Coordinates are scaled in hundredths of the scale value, e.g. y = 400 with a scale of
		// 150 gives 600. The cast truncates.
		final int x1 = (int)(x * f * 0.01f);		
		final int y1 = (int)(y * f * 0.01f);
		// JavaScript interface calls do not run on the UI thread, so the scroll is posted there.
		getActivity().runOnUiThread(new AboutTherapyScrollTask(this,x1,y1));
	}

	 
	/* ****************************************************************************
	 * Lifecycle
	 * **************************************************************************** */
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
        // Without a container no view is created and webView stays unset.
        if (container == null) return null;
        View view = inflater.inflate(R.layout.fragment_about_therapy, container, false);
        activity = (MainMenu_Activity) getActivity(); 	
        //
        // Set up web view
        ready = false;
        // Together with ready, this is cleared before loading, so requests arriving meanwhile are
        // queued.
        pageLoaded = false;
        webView = (WebView)view.findViewById(R.id.fragment_AboutTherapy_WebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes WebViewScrollTo to the page as android.WebViewScrollTo.
        webView.addJavascriptInterface(this, "android");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new AboutTherapyWebClient(this));
        webView.loadUrl(AndroidApp.getAssetFileUrl("AboutTherapy_Content.html"));
        //
        // Hide parts of the frame on small screens
        int sl = Configuration.SCREENLAYOUT_SIZE_MASK & getActivity().getResources().getConfiguration().screenLayout;
		if (Configuration.SCREENLAYOUT_SIZE_SMALL == sl) {
			view.findViewById(R.id.fragment_AboutTherapy_PaperFrame_1).setVisibility(View.GONE);
			view.findViewById(R.id.fragment_AboutTherapy_PaperFrame_3).setVisibility(View.GONE);
	    } 
        return view;
    }

	// Release the web view and reset the ready state
	@Override
	public void onDestroyView() {
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
			handler = null;	
		}
		webView = null;
		// Flags are cleared so a recreated view waits for its own load and ready task.
		ready = false;
		pageLoaded = false;
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		// When isVisible() is false, ready is cleared and requests are queued again.
		if (!isVisible()) ready = false;
	}
		
	/* ****************************************************************************
	 * Switch between sections
	 * **************************************************************************** */

	/**
	 * Show a section of the page, or remember it until the page is ready
	 */
	public void showSection (String section) {
		// A null section is ignored when showing. While not ready, it clears any pending section.
		// Only the latest request is kept.
		if (ready && pageLoaded) {							// Show immediately
			if (section != null) {
				// Show a particular element of the page
					final String hook = "javascript:container_show('" + section + "')";
					// section is placed unescaped inside single quotes, so it must not contain a
					// quote.
					webView.loadUrl(hook);
			} 
		} else pendingSection = section;						// Show later, when ready and page loaded				
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On showing, the page is scrolled to its top and reset for this visit.
		if (! hidden) {													
			// Reset the page, then apply pending requests once ready
			if (null != webView) {
			    webView.scrollTo(0,0);
			    webView.loadUrl("javascript:container_reset()");
			}						
			if (ready)
			applyPending();
			else if (null == this.handler) {
				this.handler = new Handler();
				handler.postDelayed(new AboutTherapyReadyTask(this),300);						// Run deferred in 300ms
			}
		}
	}
	
	// Apply a section request deferred until ready && pageLoaded
	void applyPending () { 
		// The section is cleared only after it was shown, since showSection would otherwise store
		// it again.
		if (pendingSection != null && ready && pageLoaded) { showSection(pendingSection); pendingSection = null; }										
	}
	
}

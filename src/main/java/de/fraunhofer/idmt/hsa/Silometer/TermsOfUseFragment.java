/*
 * Shows the terms-of-use page from the app's assets in a WebView whose link clicks go through
 * SiloWebViewClient. On small screens it hides two paper frames.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class TermsOfUseFragment extends Fragment
{
	/**
	 * Set only in onCreateView and cleared in onDestroyView.
	 */
	protected WebView webView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no container, nothing is inflated and webView stays null.
		if (container == null)
			return null;

		View view = inflater.inflate(R.layout.fragment_terms_of_use, container, false);
		webView = (WebView)view.findViewById(R.id.fragment_TermsOfUse_WebView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new SiloWebViewClient());
		webView.loadUrl(AndroidApp.getAssetFileUrl("TermsOfUse_Content.html"));

		// Masks screenLayout to its size bits, as the cough fragment does.
		if (Configuration.SCREENLAYOUT_SIZE_SMALL == (getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK))
		{
			view.findViewById(R.id.fragment_TermsOfUse_PaperFrame_1).setVisibility(View.GONE);
			view.findViewById(R.id.fragment_TermsOfUse_PaperFrame_3).setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onDestroyView()
	{
		// Releases the WebView reference when onDestroyView() runs.
		webView = null;
		super.onDestroyView();
	}
}

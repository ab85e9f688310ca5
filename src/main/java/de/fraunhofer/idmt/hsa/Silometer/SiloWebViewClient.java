/*
 * Routes link clicks from the app's HTML pages. Custom silo prefixes go to handler methods, file
 * and javascript URLs load in the same view, and any other URL opens through an ACTION_VIEW
 * intent. After each page finishes loading, it also sets the view's initial scale.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SiloWebViewClient extends WebViewClient
{
	public void handleJump(String section)
	{
	}
	
	public void handleMove(String section)
	{
	}
	
	public void handlePlay(String fileName)
	{
		AndroidApp.getInstance().playSound(fileName);
	}
	
	public void handleLink(String tabID, String hashID)
	{
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);

		// The cast drops any fraction of the scale before it is applied.
		view.setInitialScale((int)AndroidApp.getWebViewScale());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (url.startsWith("siloplay"))
		{
			handlePlay(url.substring(url.lastIndexOf('/') + 1));
		}
		else if (url.startsWith("silomove"))
		{
			handleMove(url.substring(url.lastIndexOf('/') + 1));
		}
		else if (url.startsWith("silojump"))
		{
			handleJump(url.substring(url.lastIndexOf('/') + 1));
		}
		else if (url.startsWith("silolink"))
		{
			if (url.indexOf('#') < 0)
				handleLink(url.substring(url.lastIndexOf('/') + 1), null);
			else
				handleLink(url.substring(url.lastIndexOf('/') + 1, url.indexOf('#')), url.substring(url.indexOf('#') + 1));
		}
		else if (url.startsWith("file:"))
		{
			// Returning false loads the url into the calling WebView.
			return false;
		}
		else if (url.startsWith("javascript:"))
		{ 
			return false;
		}
		else if (url.startsWith("mailto:") || url.startsWith("tel:"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			view.getContext().startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			view.getContext().startActivity(intent);
		}

		// True tells the WebView the URL was handled here, so silo, mail, tel and external URLs
		// never load in the view.
		return true;
	}
}

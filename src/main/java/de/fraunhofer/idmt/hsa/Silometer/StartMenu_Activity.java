/*
 * Start screen whose buttons each open MainMenu_Activity with a TaskID that tells it what to show,
 * plus a footer WebView loaded from the bundled HTML content. On small screens two paper frame
 * views are hidden.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class StartMenu_Activity extends Activity
{
  public void OnButtonClicked( View whichView )
  {
    // The ids map onto MainMenu_Activity.handleTaskId: 0 to 2 open those tabs, the Impressum
    // button here opens tab 3, and any other button sends -1, which shows the current tab.
    switch( whichView.getId( ) )
    {
      case R.id.activity_StartMenu_Button_CoughClassifier:
        openMainMenu( 0 );
        break;
        
      case R.id.activity_StartMenu_Button_AboutCough:
        openMainMenu( 1 );
        break;
        
      case R.id.activity_StartMenu_Button_AboutTherapy:
        openMainMenu( 2 );
        break;
        
      case R.id.activity_StartMenu_Button_Impressum:
        openMainMenu( 3 );
        break;
        
      default:
        openMainMenu( -1 );
        break;
    }
  }
  
  public void OnButtonClickedImpressum( View whichView )
  {
    // Task 4 opens the About App tab and calls its imprint view.
    openMainMenu( 4 );
  }
  
  protected void openMainMenu( int taskId )
  {
    Intent intent;
    
    intent = new Intent( this, MainMenu_Activity.class );
    
    intent.putExtra( "TaskID", taskId );
    
    startActivity( intent );
    
    // Clears a flag left by an earlier background pause; otherwise MainMenu_Activity would close
    // itself on its first resume.
    AndroidApp.clearPaused();
  }

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);    
    setContentView( R.layout.activity_start_menu );
    
    WebView footerWebView = (WebView) findViewById( R.id.activity_StartMenu_WebView_Footer );
    
    footerWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    footerWebView.setWebViewClient( new SiloWebViewClient() );
    footerWebView.loadUrl( AndroidApp.getAssetFileUrl( "StartMenu_Footer.html" ) );
    
    // The masked value is one of the screen size constants; only SMALL hides the frames.
    int screenSize = getResources().getConfiguration( ).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

    if ( Configuration.SCREENLAYOUT_SIZE_SMALL == screenSize)
    {
      findViewById( R.id.activity_StartMenu_PaperFrame_1 ).setVisibility( View.GONE );
      findViewById( R.id.activity_StartMenu_PaperFrame_3 ).setVisibility( View.GONE );
    }
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    
    overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
  }
}

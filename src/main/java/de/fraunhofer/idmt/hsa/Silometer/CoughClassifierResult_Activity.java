/*
 * Shows one classification result page in a CoughResultFragment, taking the page name from the
 * HtmlFile extra that MainMenu_Activity.openResult sets. Every button finishes the screen with a
 * TaskID that MainMenu_Activity.onActivityResult acts on: 0 to 3 select a tab, 4 shows the
 * imprint, 5 closes the main menu and 6 opens a linked section. markLeaving flags each such exit
 * so that onPause does not mistake it for the app being sent to the background.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

public class CoughClassifierResult_Activity extends FragmentActivity
{
  protected boolean          leavingScreen   = false;
  protected FragmentManager fragmentManager = null;
  protected CoughResultFragment resultFragment  = null;
  
  public void OnButtonClickedBack( View whichView )
  {    
    cancelWithoutTask( );
  }
  
  public void OnButtonClickedImpressum( View whichView )
  {    
    finishWithTask( 4 );
  }
  
  public void OnButtonClickedLogo( View whichView )
  {    
    finishWithTask( 5 );
  }
  
  public void OnTabBarButtonClicked( View whichView )
  {    
    switch ( whichView.getId( ) )
    {
      case R.id.activity_CoughClassifierResult_TabBarButton_CoughClassifier:
        finishWithTask( 0 );
        break;
        
      case R.id.activity_CoughClassifierResult_TabBarButton_AboutCough:
        finishWithTask( 1 );
        break;
        
      case R.id.activity_CoughClassifierResult_TabBarButton_AboutTherapy:
        finishWithTask( 2 );
        break;
        
      case R.id.activity_CoughClassifierResult_TabBarButton_AboutApp:
        finishWithTask( 3 );
        break;
        
      default:
        break;
    }
  }
  
  public void finishWithTask( int taskId )
  {
    Intent intent;
    
    intent = new Intent(  );
    
    intent.putExtra( "TaskID", taskId );

    setResult( RESULT_OK, intent );
    
    finish();
    
    // Set after finish so that the onPause that follows sees it and leaves the paused flag in
    // AndroidApp alone.
    markLeaving();
  }
  
  public void finishWithLink( String linkID, String hashID )
  {
    Intent intent;
    
    intent = new Intent(  );
    
    // Task 6 carries the tab name and section hash that MainMenu_Activity.showTabFromLink uses.
    intent.putExtra( "TaskID", 6 );
    intent.putExtra( "LinkID", linkID );
    intent.putExtra( "HashID", hashID );

    setResult( RESULT_OK, intent );
    
    finish();
    
    markLeaving();
  }
  
  protected void markLeaving( )
  {
    this.leavingScreen = true;
  }
  
  protected void onScreenPaused()
  {
    // A pause without a marked exit, such as the home key, sets the shared flag; the leaving flag
    // is then reset for the next pause.
    if ( !leavingScreen )
      AndroidApp.setPaused( );
    leavingScreen = false;
  }
  
  protected void onScreenResumed()
  {
    leavingScreen = false;
    // Coming back after such a pause finishes with task 5, which makes MainMenu_Activity close
    // itself too.
    if (AndroidApp.isPaused())
    {
      AndroidApp.clearPaused();
      goHome();
    }
  }

  protected void goHome( )
  {
    finishWithTask( 5 );
  }
  
  public void cancelWithoutTask()
  {
    Intent intent = new Intent(  );

    // A cancelled result makes the main menu reselect its current tab.
    setResult( RESULT_CANCELED, intent );
    
    finish();
    
    markLeaving();
  }

  @Override
  public void onBackPressed( )
  {
    super.onBackPressed( );
    markLeaving( );    
  }
  
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    
    setContentView( R.layout.activity_cough_classifier_result );
    
    fragmentManager = getSupportFragmentManager( );
    
    resultFragment = new CoughResultFragment( );
    
    fragmentManager.beginTransaction( )
      .replace( R.id.activity_CoughClassifierResult_TabContent, resultFragment )
      .commit( );
    
    Bundle   extras  = getIntent( ).getExtras( ); 
    
    String htmlFile = null;        
    
    if ( extras != null )
    { 
      htmlFile = extras.getString( "HtmlFile" );
    }
    
    // Without the extra, the fragment is given no URL.
    if ( null != htmlFile )
      resultFragment.setResultUrl( htmlFile );
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    
    onScreenPaused();
    
    overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
  }

  @Override
  protected void onResume()
  {
    super.onResume( );
    
    onScreenResumed();
  }  
}

/*
 * Hosts four tab fragments in one container; all are added hidden in onCreate, and selectTab shows
 * one at a time. The TaskID extra from StartMenu_Activity and the result of
 * CoughClassifierResult_Activity both go through handleTaskId, or through showTabFromLink for task
 * 6, so the same numbers select tabs, show the imprint or close the screen. On creation the
 * activity also copies the classifier model assets to external storage for ClassifierThread. Every
 * pause stops recording, classification and sound through AndroidApp.stopAll, and a pause this
 * screen did not cause itself makes the next resume close the activity.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainMenu_Activity extends FragmentActivity
{
  protected boolean         leavingScreen   = false;
  
  protected Button          tabButtonCoughClassifier;
  protected Button          tabButtonAboutCough;
  protected Button          tabButtonAboutTherapy;
  protected Button          tabButtonAboutApp;
  
  protected FragmentManager fragmentManager       = null;
  protected CoughClassifierFragment coughClassifierFragment    = null;
  protected AboutCoughFragment      aboutCoughFragment         = null;
  protected AboutTherapyFragment    aboutTherapyFragment       = null;
  protected AboutAppFragment        aboutAppFragment           = null;
  
  /**
   * Starts at 0, so an unknown task id given at creation selects the classifier tab.
   */
  protected int             currentTab      = 0;
  
  public void OnButtonClicked( View whichView )
  {
    if ( null != coughClassifierFragment )
      coughClassifierFragment.OnButtonClicked( whichView );
  }
  
  public void OnButtonClickedBack( View whichView )
  {
    closeActivity( );
  }
  
  public void OnButtonClickedImpressum( View whichView )
  {
    showImpressum( );
  }
  
  public void OnButtonClickedLogo( View whichView )
  {
    closeActivity( );
  }
  
  public void OnTabBarButtonClicked( View whichView )
  {
    // Matched by reference against the buttons found in onCreate; any other view is ignored.
    if ( whichView == tabButtonCoughClassifier )
      selectTab( 0 );
    else if ( whichView == tabButtonAboutCough )
      selectTab( 1 );
    else if ( whichView == tabButtonAboutTherapy )
      selectTab( 2 );
    else if ( whichView == tabButtonAboutApp )
      selectTab( 3 );
  }
  
  public void selectTab( int inTab )
  {
    FragmentTransaction ft = fragmentManager.beginTransaction( );
    
    // All buttons are re-enabled and all fragments hidden first; an index outside 0 to 3 leaves
    // everything that way and keeps currentTab unchanged.
    tabButtonCoughClassifier.setEnabled( true );
    tabButtonAboutCough.setEnabled( true );
    tabButtonAboutTherapy.setEnabled( true );
    tabButtonAboutApp.setEnabled( true );
    
    ft.hide( coughClassifierFragment )
      .hide( aboutCoughFragment )
      .hide( aboutTherapyFragment )
      .hide( aboutAppFragment );
    
    switch( inTab )
    {
      case 0:
        currentTab = inTab;
        tabButtonCoughClassifier.setEnabled( false );
        ft.show( coughClassifierFragment );
        break;
        
      case 1:
        currentTab = inTab;
        tabButtonAboutCough.setEnabled( false );
        ft.show( aboutCoughFragment );
        break;
        
      case 2:
        currentTab = inTab;
        tabButtonAboutTherapy.setEnabled( false );
        ft.show( aboutTherapyFragment );
        break;
        
      case 3:
        currentTab = inTab;
        tabButtonAboutApp.setEnabled( false );
        ft.show( aboutAppFragment );
        break;
    }
    
    ft.commit( );
    // Switches now, so that a section or imprint request that follows finds its tab shown and
    // already reset.
    fragmentManager.executePendingTransactions( );
  }
  
  public void showTabFromLink( String tabID, String hashID )
  {
    // An unknown tab name does nothing; for the classifier tab, hashID is not used.
    if ( tabID.equalsIgnoreCase( "CoughClassifier" ) )
    {
      selectTab( 0 );
    }
    else if ( tabID.equalsIgnoreCase( "AboutCough" ) )
    {
      selectTab( 1 );
      aboutCoughFragment.showSection( hashID );
    }
    else if ( tabID.equalsIgnoreCase( "AboutTherapy" ) )
    {
      selectTab( 2 );
      aboutTherapyFragment.showSection( hashID );
    }
    else if ( tabID.equalsIgnoreCase( "AboutApp" ) )
    {
      selectTab( 3 );
      aboutAppFragment.showSection( hashID );
    }
  }
  
  protected void handleTaskId( int taskId )
  {
    // 0 to 3 select a tab, 4 shows the imprint and 5 closes; any other value, such as -1 from the
    // start menu's default button, reselects currentTab.
    switch( taskId )
    {
      case 0:
        selectTab( 0 );
        break;

      case 1:
        selectTab( 1 );
        break;

      case 2:
        selectTab( 2 );
        break;
          
      case 3:
        selectTab( 3 );
        break;

      case 4:
        showImpressum( );
        break;
          
      case 5:
        closeActivity();
        break;
          
      default:
        selectTab( currentTab );
        break;
    }
  }
  
  public void openResult( String htmlFile )
  {	   	
    if ( null != htmlFile )
    {	   	  
      Intent intent = new Intent( this, CoughClassifierResult_Activity.class );
	   	  
      intent.putExtra( "HtmlFile", htmlFile );
	   	  
      // onActivityResult looks for request code 1; a null page name opens nothing.
      startActivityForResult( intent, 1 );
	   	  
      // Marked as leaving so that the pause caused by the new activity does not set the paused
      // flag in AndroidApp.
      markLeaving();
    }
  }
  
  protected void markLeaving( )
  {
    leavingScreen = true;
  }
  
  protected void onScreenPaused()
  {
    // Any pause without a marked exit, such as the home key, sets the flag; the next
    // onScreenResumed then closes this screen.
    if ( !leavingScreen )
      AndroidApp.setPaused( );
    leavingScreen = false;
  }
  
  protected void onScreenResumed()
  {
    leavingScreen = false;
    if (AndroidApp.isPaused())
    {
      AndroidApp.clearPaused();
      goHome( );
    }
  }  
  
  protected void goHome( )
  {
    // Going home means finishing, which uncovers the activity below this one.
    closeActivity( );
  }
  
  /**
   * Existing files are never overwritten, so a changed model asset only reaches devices without a
   * copy. Copying uses 1024-byte chunks until read returns -1; a copy that fails is removed, so the
   * next start copies it again.
   */
  protected void copyClassifierModels( )
  {
    // write classifier models (read-only assets) to external device memory
    // in order to make them usable for C-coded classifier class
    
    File m_outputDir  = Environment.getExternalStorageDirectory( );
    // Creating this directory also gives AudioRecorder the silometer folder it writes
    // silometer.bin into.
    File m_silDir     = new File( m_outputDir.getAbsolutePath( ), "silometer" );
    
    if ( !m_silDir.exists( ) )
    {
      m_silDir.mkdirs( );
    }
    
    // These are the same three names that ClassifierThread.runClassification passes to the native
    // classifier.
    String models[] = { "res31023.c00", "res31023.c01", "res31023.c02" };
    
    for ( int i = 0 ; i < models.length ; i++ )
    {
      File modelFile = new File( m_silDir.getAbsolutePath(), models[i] );
      if ( !modelFile.exists( ) )
      {
        String input = "classifier_models/" + models[i];
        
        InputStream  inStream  = null;
        OutputStream outStream = null;
        int          read;
        byte[]       buffer = new byte[1024];
        
        try
        {
          inStream  = getAssets().open( input );
          outStream = new FileOutputStream( modelFile );

          // The loop ends on any read result of zero or less.
          while ( ( read = inStream.read( buffer ) ) > 0 )
          {
            outStream.write( buffer, 0, read );
          }
        }
        catch ( IOException e )
        {
          e.printStackTrace( );
          modelFile.delete( );
        }
        finally
        {
          
          if ( inStream != null )
          {
            try
            {
              inStream.close( );
            }
            catch (IOException e)
            {
              e.printStackTrace( );
            }
          }
          
          if (outStream != null)
          {
            try
            {
              outStream.close( );
            }
            catch (IOException e)
            {
              e.printStackTrace( );
            }
          }
        }
      }
    }
  }
  
  public void closeActivity( )
  {
    finish();
    
    // Marked after finish so that the resulting onPause leaves the paused flag untouched.
    markLeaving();
  }
  
  public void showImpressum( )
  {
    selectTab( 3 );
    aboutAppFragment.showImpressum( );
  }
  
  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    super.onActivityResult( requestCode, resultCode, data );

    switch ( requestCode )
    {
    case 1:
      if ( resultCode == RESULT_OK)
      {
        // A missing TaskID becomes -1, which the default case in handleTaskId turns into
        // reselecting the current tab.
        int taskId = data.getIntExtra( "TaskID", -1 );
        
        if ( 6 == taskId )
          showTabFromLink( data.getStringExtra( "LinkID"), data.getStringExtra( "HashID") );
        else
          handleTaskId( taskId );
      }
      else
      {
        // A result screen closed by back or by its back button returns to the tab that was open
        // before.
        selectTab( currentTab );
      }
      break;
      
    default:
      selectTab( currentTab );
      break;
    }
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
    // No saved state is handed on, so a recreated screen restores no old tabs beside the new ones
    // added below.
    super.onCreate(null);

    requestWindowFeature(Window.FEATURE_NO_TITLE);    
    setContentView( R.layout.activity_main_menu );
    
    // Runs on every creation; files that were already copied are skipped.
    copyClassifierModels();
    
    fragmentManager = getSupportFragmentManager( );
    
    tabButtonCoughClassifier = (Button) findViewById( R.id.activity_MainMenu_TabBarButton_CoughClassifier );
    tabButtonAboutCough      = (Button) findViewById( R.id.activity_MainMenu_TabBarButton_AboutCough );
    tabButtonAboutTherapy    = (Button) findViewById( R.id.activity_MainMenu_TabBarButton_AboutTherapy );
    tabButtonAboutApp        = (Button) findViewById( R.id.activity_MainMenu_TabBarButton_AboutApp );
    
    coughClassifierFragment = new CoughClassifierFragment();    
    aboutCoughFragment      = new AboutCoughFragment();
    aboutTherapyFragment    = new AboutTherapyFragment();
    aboutAppFragment        = new AboutAppFragment();
    
    FragmentTransaction ft = fragmentManager.beginTransaction( );
    
    // Adding all four fragments once and later only hiding and showing them keeps each fragment
    // alive across tab switches.
    ft.add( R.id.activity_MainMenu_TabContent, coughClassifierFragment )
      .add( R.id.activity_MainMenu_TabContent, aboutCoughFragment )
      .add( R.id.activity_MainMenu_TabContent, aboutTherapyFragment )
      .add( R.id.activity_MainMenu_TabContent, aboutAppFragment )
      .hide( coughClassifierFragment )
      .hide( aboutCoughFragment )
      .hide( aboutTherapyFragment )
      .hide( aboutAppFragment )
      .commit( );
    
    // Gives the classifier fragment a reference back to this activity.
    coughClassifierFragment.mainMenu = this;
    
    // The add transaction is only committed, but selectTab executes pending transactions, so the
    // adds are applied before its hide and show.
    handleTaskId( getIntent( ).getIntExtra( "TaskID", -1 ) );    
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    
    onScreenPaused();
    
    // Runs on every pause, including the one caused by opening the result screen, so any running
    // recording or classification is asked to stop.
    AndroidApp.getInstance( ).stopAll( );
    
    overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    
    onScreenResumed();
  }
}

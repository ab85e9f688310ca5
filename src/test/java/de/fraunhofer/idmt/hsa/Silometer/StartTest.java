/*
 * Covers the way into the app. The startup screen chooses between the terms of use and the start
 * menu by the stored acceptance flag, the terms screen stores that flag, and each start-menu
 * button opens the tab host with its own TaskID. Activities are built by Robolectric, and the next
 * started intent is read from their shadows instead of being launched.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** First start, terms of use, start menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
  private static Intent nextStarted( Activity activity )
  {
    return shadowOf( activity ).getNextStartedActivity( );
  }

  @Test
  public void firstStartOpensTermsThenAcceptedTermsOpenStartMenu( )
  {
    Activity startup = Robolectric.setupActivity( Startup_Activity.class );
    assertEquals( TermsOfUse_Activity.class.getName( ), nextStarted( startup ).getComponent( ).getClassName( ) );

    // Writes the flag directly under the preferences name Silometer, which the startup screen must
    // read, so the second startup skips the terms.
    RuntimeEnvironment.getApplication( ).getSharedPreferences( "Silometer", Context.MODE_PRIVATE )
      .edit( ).putBoolean( "hasAcceptedTerms", true ).commit( );
    startup = Robolectric.setupActivity( Startup_Activity.class );
    assertEquals( StartMenu_Activity.class.getName( ), nextStarted( startup ).getComponent( ).getClassName( ) );
  }

  @Test
  public void acceptingTermsStoresFlagAndOpensStartMenu( )
  {
    TermsOfUse_Activity terms = Robolectric.setupActivity( TermsOfUse_Activity.class );
    WebView page = terms.findViewById( R.id.fragment_TermsOfUse_WebView );
    assertEquals( "file:///android_asset/html/TermsOfUse_Content.html", shadowOf( page ).getLastLoadedUrl( ) );

    terms.findViewById( R.id.activity_TermsOfUse_Button_Accept ).performClick( );

    assertTrue( terms.getSharedPreferences( terms.getString( R.string.app_name ), Context.MODE_PRIVATE )
      .getBoolean( "hasAcceptedTerms", false ) );
    assertEquals( StartMenu_Activity.class.getName( ), nextStarted( terms ).getComponent( ).getClassName( ) );
    assertTrue( terms.isFinishing( ) );

    // A fresh startup after accepting goes straight to the start menu, which shows the stored flag
    // is read back.
    Activity startup = Robolectric.setupActivity( Startup_Activity.class );
    assertEquals( StartMenu_Activity.class.getName( ), nextStarted( startup ).getComponent( ).getClassName( ) );
  }

  @Test
  public void startMenuButtonsOpenTabHostWithTheirTask( )
  {
    StartMenu_Activity menu = Robolectric.setupActivity( StartMenu_Activity.class );
    WebView footer = menu.findViewById( R.id.activity_StartMenu_WebView_Footer );
    assertEquals( "file:///android_asset/html/StartMenu_Footer.html", shadowOf( footer ).getLastLoadedUrl( ) );
    assertEquals( View.VISIBLE, menu.findViewById( R.id.activity_StartMenu_PaperFrame_1 ).getVisibility( ) );

    int[] buttons = { R.id.activity_StartMenu_Button_CoughClassifier, R.id.activity_StartMenu_Button_AboutCough,
      R.id.activity_StartMenu_Button_AboutTherapy, R.id.activity_StartMenu_Button_Impressum,
      R.id.activity_StartMenu_Footer_Impressum };
    // The index in the array is the expected TaskID; both imprint buttons are included, so they
    // map to tasks 3 and 4.
    for ( int task = 0 ; task < buttons.length ; task++ )
    {
      // Sets the paused flag before each click, so the check below shows that the start menu
      // clears it when it opens the tab host.
      AndroidApp.setPaused( );
      menu.findViewById( buttons[ task ] ).performClick( );
      Intent intent = nextStarted( menu );
      assertEquals( MainMenu_Activity.class.getName( ), intent.getComponent( ).getClassName( ) );
      assertEquals( task, intent.getIntExtra( "TaskID", -1 ) );
      // A stale paused flag would close the tab host on its first resume.
      assertFalse( AndroidApp.isPaused( ) );
    }
  }

  @Test
  @Config( qualifiers = "small" )
  public void smallScreenHidesFramesOneAndThree( )
  {
    // With the small qualifier, the start menu hides two of its paper frames.
    StartMenu_Activity menu = Robolectric.setupActivity( StartMenu_Activity.class );
    assertEquals( View.GONE, menu.findViewById( R.id.activity_StartMenu_PaperFrame_1 ).getVisibility( ) );
    assertEquals( View.GONE, menu.findViewById( R.id.activity_StartMenu_PaperFrame_3 ).getVisibility( ) );
  }
}

/*
 * Exercises the tab host's four tabs: which fragment a TaskID shows, how the information pages
 * handle the silo link schemes, and when a page is ready for script calls. It also covers sound
 * samples, pausing, rotation and the copying of classifier models. Web engine events are played by
 * hand through the shadow WebView's client, and delays by advancing the main looper's clock. The
 * static AndroidApp state is reset before each test because it outlives the activities.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Tab host, information pages, pause, classifier models. */
@RunWith(RobolectricTestRunner.class)
public class TabHostTest
{
  private ActivityController<MainMenu_Activity> controller;
  private MainMenu_Activity menu;

  @Before
  public void resetAppState( )
  {
    AndroidApp.paused = false;
    AndroidApp.mediaPlayer = null;
  }

  private MainMenu_Activity open( int taskId )
  {
    // Keeps the controller in a field so that later lifecycle calls act on the most recently
    // opened tab host.
    controller = Robolectric.buildActivity( MainMenu_Activity.class, new Intent( ).putExtra( "TaskID", taskId ) ).setup( );
    return menu = controller.get( );
  }

  private static String lastUrl( WebView view )
  {
    return shadowOf( view ).getLastLoadedUrl( );
  }

  /** The web engine's part: the page has loaded, then the tab's 300 ms ready task runs. */
  private static void loadAndWait( WebView view )
  {
    // A page counts as ready only after onPageFinished plus the 300 ms wait; script calls
    // requested earlier are held until then.
    shadowOf( view ).getWebViewClient( ).onPageFinished( view, lastUrl( view ) );
    shadowOf( Looper.getMainLooper( ) ).idleFor( Duration.ofMillis( 300 ) );
  }

  private static void tap( WebView view, String url )
  {
    // Asserts that the client consumed the link, then idles so any work it posted runs.
    assertTrue( shadowOf( view ).getWebViewClient( ).shouldOverrideUrlLoading( view, url ) );
    shadowOf( Looper.getMainLooper( ) ).idle( );
  }

  private void click( int id )
  {
    menu.findViewById( id ).performClick( );
    shadowOf( Looper.getMainLooper( ) ).idle( );
  }

  @Test
  public void taskSelectsTabAndTabBarSwitches( )
  {
    int[] buttons = { R.id.activity_MainMenu_TabBarButton_CoughClassifier, R.id.activity_MainMenu_TabBarButton_AboutCough,
      R.id.activity_MainMenu_TabBarButton_AboutTherapy, R.id.activity_MainMenu_TabBarButton_AboutApp };
    for ( int task = 0 ; task < 4 ; task++ )
    {
      open( task );
      android.support.v4.app.Fragment[] tabs = { menu.coughClassifierFragment, menu.aboutCoughFragment,
        menu.aboutTherapyFragment, menu.aboutAppFragment };
      for ( int tab = 0 ; tab < 4 ; tab++ )
      {
        // Exactly the chosen tab is visible, and its tab-bar button is the only disabled one.
        assertEquals( tab == task, tabs[ tab ].isVisible( ) );
        assertEquals( tab != task, menu.findViewById( buttons[ tab ] ).isEnabled( ) );
      }
    }
    click( R.id.activity_MainMenu_TabBarButton_AboutCough );
    assertTrue( menu.aboutCoughFragment.isVisible( ) );
    assertFalse( menu.aboutAppFragment.isVisible( ) );
    assertEquals( 1, menu.currentTab );

    // Both the logo and Back close the tab host.
    click( R.id.activity_MainMenu_Button_Logo );
    assertTrue( menu.isFinishing( ) );
    open( 2 );
    click( R.id.activity_MainMenu_Button_Back );
    assertTrue( menu.isFinishing( ) );
  }

  @Test
  public void sectionLinkWaitsForLoadedReadyPageAndShowingTabResetsIt( )
  {
    open( 1 );
    WebView page = menu.aboutCoughFragment.webView;
    assertEquals( "file:///android_asset/html/AboutCough_Content.html", lastUrl( page ) );

    // Before the page has loaded, a silomove link loads nothing and the section waits.
    tap( page, "silomove://idTrocken" );
    assertEquals( "file:///android_asset/html/AboutCough_Content.html", lastUrl( page ) );
    // onPageFinished alone does not make the page ready; the script runs only after the 300 ms
    // delay.
    shadowOf( page ).getWebViewClient( ).onPageFinished( page, lastUrl( page ) );
    assertEquals( "file:///android_asset/html/AboutCough_Content.html", lastUrl( page ) );
    loadAndWait( page );
    assertEquals( "javascript:container_show('idTrocken')", lastUrl( page ) );

    // Once the page is ready, silojump opens its section at once.
    tap( page, "silojump://idProduktiv" );
    assertEquals( "javascript:container_show('idProduktiv')", lastUrl( page ) );

    // Showing the tab again collapses any opened sections and scrolls back to the top, here from
    // 200 to 0.
    page.scrollTo( 0, 200 );
    menu.selectTab( 2 );
    menu.selectTab( 1 );
    shadowOf( Looper.getMainLooper( ) ).idle( );
    assertEquals( "javascript:container_reset()", lastUrl( page ) );
    assertEquals( 0, page.getScrollY( ) );
  }

  /** The therapy tab was shown and got ready, then the cough tab was chosen; returns the therapy page. */
  private WebView therapyReadyThenCoughShown( )
  {
    // TaskID 2 opens the therapy tab; the cough tab is chosen once its page is ready, so the
    // therapy page stays ready while hidden.
    open( 2 );
    WebView therapy = menu.aboutTherapyFragment.webView;
    loadAndWait( therapy );
    click( R.id.activity_MainMenu_TabBarButton_AboutCough );
    return therapy;
  }

  @Test
  public void linkToAnotherTabShowsItsSection( )
  {
    WebView therapy = therapyReadyThenCoughShown( );
    WebView cough = menu.aboutCoughFragment.webView;
    loadAndWait( cough );

    // The link switches to the therapy tab, and because that page was ready, the section is shown
    // immediately.
    tap( cough, "silolink://AboutTherapy#idTherapieTrocken" );

    assertEquals( 2, menu.currentTab );
    assertTrue( menu.aboutTherapyFragment.isVisible( ) );
    assertEquals( "javascript:container_show('idTherapieTrocken')", lastUrl( therapy ) );
  }

  @Test
  public void rotationKeepsTabHostAndResultScreenAndHiddenTabWaitsToBeReadyAgain( )
  {
    WebView therapy = therapyReadyThenCoughShown( );

    RuntimeEnvironment.setQualifiers( "+land" );
    controller.configurationChange( );
    // The same instance remains only if the activity takes the configuration change itself instead
    // of being recreated.
    assertSame( menu, controller.get( ) );
    assertFalse( menu.isFinishing( ) );
    ViewGroup content = (ViewGroup) menu.findViewById( R.id.activity_MainMenu_TabContent );
    int shown = 0;
    // Only one tab's container may be visible after the change.
    for ( int i = 0 ; i < content.getChildCount( ) ; i++ )
      if ( content.getChildAt( i ).getVisibility( ) == View.VISIBLE ) shown++;
    assertEquals( 1, shown );
    assertTrue( menu.aboutCoughFragment.isVisible( ) );

    tap( menu.aboutCoughFragment.webView, "silolink://AboutTherapy#idTherapieTrocken" );
    // After rotation the hidden therapy page first gets a reset and is not ready, so the section
    // follows only after another 300 ms.
    assertEquals( "javascript:container_reset()", lastUrl( therapy ) );
    shadowOf( Looper.getMainLooper( ) ).idleFor( Duration.ofMillis( 300 ) );
    assertEquals( "javascript:container_show('idTherapieTrocken')", lastUrl( therapy ) );

    menu.openResult( "Result_CoughDry.html" );
    ActivityController<CoughClassifierResult_Activity> result = Robolectric.buildActivity( CoughClassifierResult_Activity.class,
      shadowOf( menu ).getNextStartedActivityForResult( ).intent ).setup( );
    RuntimeEnvironment.setQualifiers( "+port" );
    // The result screen must also survive rotation without finishing.
    result.configurationChange( );
    assertFalse( result.get( ).isFinishing( ) );
  }

  @Test
  public void soundLinkPlaysOneSampleAtATime( )
  {
    String pkg = "android.resource://de.fraunhofer.idmt.hsa.Silometer/";
    // The shadow player needs media info for each resource URI before it can prepare it; the
    // values are the duration and the preparation delay in milliseconds.
    ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( pkg + R.raw.dry1 ), new ShadowMediaPlayer.MediaInfo( 300, 0 ) );
    ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( pkg + R.raw.prod1 ), new ShadowMediaPlayer.MediaInfo( 600, 0 ) );
    open( 1 );
    WebView page = menu.aboutCoughFragment.webView;

    tap( page, "siloplay://dry1" );
    MediaPlayer first = AndroidApp.mediaPlayer;
    assertEquals( R.raw.dry1, shadowOf( first ).getSourceResId( ) );
    assertEquals( ShadowMediaPlayer.State.STARTED, shadowOf( first ).getState( ) );

    // Starting a second sample releases the first player, so only one plays at a time.
    tap( page, "siloplay://prod1" );
    MediaPlayer second = AndroidApp.mediaPlayer;
    assertEquals( ShadowMediaPlayer.State.END, shadowOf( first ).getState( ) );
    assertEquals( R.raw.prod1, shadowOf( second ).getSourceResId( ) );

    // On completion the player is released and the shared field is set back to null.
    shadowOf( second ).invokeCompletionListener( );
    assertEquals( ShadowMediaPlayer.State.END, shadowOf( second ).getState( ) );
    assertNull( AndroidApp.mediaPlayer );
  }

  @Test
  @Config( qualifiers = "hdpi" )
  public void imprintScrollsAboutAppToItsTop( ) throws InterruptedException
  {
    // TaskID 4 opens the about tab with the imprint pending.
    open( 4 );
    AboutAppFragment about = menu.aboutAppFragment;
    WebView page = about.webView;
    String hook = "javascript:android.WebViewScrollTo(0,Math.floor(get_element_top('idImpressum').y))";
    assertTrue( about.isVisible( ) );
    assertTrue( about.pendingImpressum );

    loadAndWait( page );
    // The hook asks the page for the imprint's top position, and the page passes it back to the
    // fragment.
    assertEquals( hook, lastUrl( page ) );
    // The page answers through its "android" interface; density 1.5 and adjust 100 scale by 1.5.
    ( (AboutAppFragment) shadowOf( page ).getJavascriptInterface( "android" ) ).WebViewScrollTo( 0, 400 );
    shadowOf( Looper.getMainLooper( ) ).idle( );
    assertEquals( 600, page.getScrollY( ) );
    // An answer still on its way when the tab host closes scrolls nothing.
    Thread answer = new Thread( ( ) -> about.WebViewScrollTo( 0, 100 ) );
    answer.start( );
    answer.join( );
    controller.pause( ).stop( ).destroy( );
    shadowOf( Looper.getMainLooper( ) ).idle( );
    // Destroying the tab host clears the fragment's WebView, and the answer idled afterwards has
    // to run against that.
    assertNull( about.webView );
    open( 4 );
    page = menu.aboutAppFragment.webView;
    loadAndWait( page );

    // Ready and shown: the imprint button and a link to idImpressum scroll at once.
    page.loadUrl( "about:blank" );
    // The blank page loaded just before clears the last URL, so the hook seen next must come from
    // this press.
    click( R.id.activity_MainMenu_Button_Impressum );
    assertEquals( hook, lastUrl( page ) );
    page.loadUrl( "about:blank" );
    tap( page, "silomove://idImpressum" );
    assertEquals( hook, lastUrl( page ) );
  }

  @Test
  public void pendingImprintWinsOverPendingSection( )
  {
    open( 3 );
    AboutAppFragment about = menu.aboutAppFragment;
    // Both a section and the imprint are requested before the page is ready; only the imprint hook
    // runs, and its flag is cleared.
    about.showSection( "idFunktion" );
    about.showImpressum( );
    loadAndWait( about.webView );
    assertEquals( "javascript:android.WebViewScrollTo(0,Math.floor(get_element_top('idImpressum').y))", lastUrl( about.webView ) );
    assertFalse( about.pendingImpressum );
  }

  @Test
  public void outsideLinksGoToOtherApps( )
  {
    open( 3 );
    for ( String url : new String[] { "mailto:info@example.org", "tel:+490000000000", "http://www.example.org/" } )
    {
      // Each outside link becomes an ACTION_VIEW intent carrying the URL as data, for another app
      // to open.
      tap( menu.aboutAppFragment.webView, url );
      Intent intent = shadowOf( menu ).getNextStartedActivity( );
      assertEquals( Intent.ACTION_VIEW, intent.getAction( ) );
      assertEquals( Uri.parse( url ), intent.getData( ) );
    }
  }

  @Test
  public void urlRoutingSplitsLinksAndLeavesPagesToTheWebView( )
  {
    final String[] seen = new String[ 2 ];
    // The subclass records what handleLink receives instead of switching tabs, so only the URL
    // splitting is checked.
    WebViewClient client = new SiloWebViewClient( )
    {
      @Override public void handleLink( String tabID, String hashID ) { seen[ 0 ] = tabID; seen[ 1 ] = hashID; }
    };
    WebView view = new WebView( Robolectric.setupActivity( StartMenu_Activity.class ) );

    assertTrue( client.shouldOverrideUrlLoading( view, "silolink://AboutCough#idTrocken" ) );
    assertArrayEquals( new String[] { "AboutCough", "idTrocken" }, seen );
    // Without a '#', the section part is null.
    assertTrue( client.shouldOverrideUrlLoading( view, "silolink://CoughClassifier" ) );
    assertArrayEquals( new String[] { "CoughClassifier", null }, seen );
    // File and javascript URLs return false, so the WebView loads them itself.
    assertFalse( client.shouldOverrideUrlLoading( view, "file:///android_asset/html/AboutApp_Content.html" ) );
    assertFalse( client.shouldOverrideUrlLoading( view, "javascript:container_reset()" ) );
  }

  @Test
  public void systemPauseStopsPlaybackAndNextResumeCloses( )
  {
    ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( "android.resource://de.fraunhofer.idmt.hsa.Silometer/" + R.raw.dry1 ),
      new ShadowMediaPlayer.MediaInfo( 300, 0 ) );
    open( 1 );
    tap( menu.aboutCoughFragment.webView, "siloplay://dry1" );
    MediaPlayer player = AndroidApp.mediaPlayer;

    // A pause releases the playing sample but keeps the tab host open until the next resume.
    controller.pause( );
    assertEquals( ShadowMediaPlayer.State.END, shadowOf( player ).getState( ) );
    assertFalse( menu.isFinishing( ) );
    controller.resume( );
    assertTrue( menu.isFinishing( ) );
  }

  @Test
  public void classifierModelsAreCopiedOnceToExternalStorage( ) throws Exception
  {
    File dir = new File( Environment.getExternalStorageDirectory( ), "silometer" );
    dir.mkdirs( );
    // A model file already on storage keeps its content, while the others must match the assets
    // byte for byte.
    Files.write( new File( dir, "res31023.c01" ).toPath( ), "kept".getBytes( ) );

    open( 0 );

    for ( String model : new String[] { "res31023.c00", "res31023.c02" } )
    {
      byte[] asset = menu.getAssets( ).open( "classifier_models/" + model ).readAllBytes( );
      assertArrayEquals( asset, Files.readAllBytes( new File( dir, model ).toPath( ) ) );
    }
    assertEquals( "kept", new String( Files.readAllBytes( new File( dir, "res31023.c01" ).toPath( ) ) ) );
  }
}

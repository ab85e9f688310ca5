/*
 * Stores the user's acceptance of the terms of use and moves on to the start menu. onCreate puts
 * the terms page into the content area as a fragment. The accept handler writes the acceptance
 * flag to shared preferences, opens the start menu and closes this screen.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

/**
 * Shows the terms of use; accepting them is stored and leads on to the start menu.
 */
public class TermsOfUse_Activity extends FragmentActivity
{
  public void OnButtonClickedAccept( View whichView )
  {
    // Startup_Activity reads this flag from the preferences named after the app name.
    SharedPreferences prefs = getSharedPreferences( getString( R.string.app_name ), MODE_PRIVATE );
    
    // commit() writes synchronously, so the flag is stored before the start menu opens.
    prefs.edit( ).putBoolean( "hasAcceptedTerms", true ).commit( );
    
    startActivity( new Intent( this, StartMenu_Activity.class ) );
    
    finish( );
  }

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    
    // This must come before setContentView, or the feature request fails.
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    
    setContentView( R.layout.activity_terms_of_use );
    
    getSupportFragmentManager( ).beginTransaction( )
      .replace( R.id.activity_TermsOfUse_Content, new TermsOfUseFragment( ) )
      .commit( );
  }
}

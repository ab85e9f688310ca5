/*
 * Sends the launch to TermsOfUse_Activity or StartMenu_Activity, depending on the hasAcceptedTerms
 * preference read from a private preferences file named after the app_name string. It sets no
 * layout and does not finish itself.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

public class Startup_Activity extends Activity
{
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    SharedPreferences prefs = getSharedPreferences( getString( R.string.app_name ), MODE_PRIVATE );

    // The default of false sends a first launch to the terms screen.
    if ( prefs.getBoolean( "hasAcceptedTerms", false ) )
    {
      Intent intent = new Intent( this, StartMenu_Activity.class );
    
      startActivity( intent );
    }
    else
    {
      Intent intent = new Intent( this, TermsOfUse_Activity.class );
    
      startActivity( intent );
    }
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    
    overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
  }
}

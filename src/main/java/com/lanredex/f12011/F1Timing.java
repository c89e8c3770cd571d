/*
 * Launches the shared timing screen as soon as this activity becomes visible, passing it a bundle
 * with the default text "F1", the key string, the salt bytes and a FLURRYID string, then finishes
 * itself. The other lifecycle overrides only call their Activity superclass methods, and the
 * sensor callbacks and run have empty bodies.
 */
package com.lanredex.f12011;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;

import com.lanredex.common.timing;

public class F1Timing extends Activity implements SensorEventListener
{
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] {
			// Salt handed to the timing activity for the licence check
		 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
	};
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    }
    
    // Hands over to the shared timing activity and closes this launcher
    @Override
    public void onStart()
    {
    	super.onStart();
    	Intent startIntent = new Intent(this, timing.class);
    	Bundle b = new Bundle();
    	// This is the only extra whose value differs from the MotoGP launcher's bundle, so it is
    	// what tells the shared activity which series to show.
    	b.putString("DEFAULTTEXT", "F1");
		b.putString("KEY", BASE64_PUBLIC_KEY);
		b.putByteArray("SALT", SALT);
		b.putString("FLURRYID", "YOUR_FLURRY_API_KEY");
    	startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startIntent.putExtras(b);
    	startActivity(startIntent);
    	// Finishing right after startActivity keeps this launcher off the back stack, so pressing
    	// Back from the timing screen does not return to it.
    	finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onConfigurationChanged(Configuration Config)
    {
    	super.onConfigurationChanged(Config);
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	public void onSensorChanged(SensorEvent event)
	{
	}
	
	public void run()
	{

	}	
}

/*
 * Does the same hand-off as the F1 launcher, with "MGP" as the default text. On start it builds a
 * bundle with that text, the key, the salt and a FLURRYID string. It then starts the shared timing
 * activity in a new task and finishes. The remaining overrides only call their Activity superclass
 * methods.
 */
package com.lanredex.motogp2011;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;

import com.lanredex.common.timing;

public class MotoGPTiming extends Activity implements SensorEventListener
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
    
    // Hands over to the shared timing activity and closes this launcher
    @Override
    public void onStart()
    {
    	super.onStart();
    	Intent startIntent = new Intent(this, timing.class);
    	Bundle b = new Bundle();
    	b.putString("DEFAULTTEXT", "MGP");
		b.putString("KEY", BASE64_PUBLIC_KEY);
		b.putByteArray("SALT", SALT);
		b.putString("FLURRYID", "YOUR_FLURRY_API_KEY");
    	startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startIntent.putExtras(b);
    	startActivity(startIntent);
    	// Without this call the empty launcher would stay on the back stack under the timing
    	// screen.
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
	/**
	 * SensorEventListener requires this method and onSensorChanged. Both bodies are empty, so any
	 * sensor event this class receives has no effect.
	 */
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

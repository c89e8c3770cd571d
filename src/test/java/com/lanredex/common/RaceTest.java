/*
 * Tests the race screen's GL view: rotation replacing it, touches with one and two pointers, and
 * which screen a second start chooses for a logged-in user. glView takes the first child of the
 * content frame, which is where Host also finds the view that it gives a surface.
 */
package com.lanredex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanredex.motogp2011.MotoGPTiming;
import com.lanredex.motogp2011.R;
import com.lanredex.stubs.AccountServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The race screen: rotation, touches, and what the core decides at a start. */
public class RaceTest extends AppTest
{
	private static View glView(timing t)
	{
		return ((ViewGroup) t.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void rotationRebuildsTheGLViewWithTheMenuHiddenInLandscape()
	{
		timing t = race(MotoGPTiming.class);
		View before = glView(t);
		// Adding "+land" to the qualifiers switches to landscape, and the activity is then told of
		// the change by hand.
		RuntimeEnvironment.setQualifiers("+land");
		t.onConfigurationChanged(t.getResources().getConfiguration());
		// Rotation is done once a different view instance is in place and the renderer draws
		// again.
		assertTrue(Host.runUntil(() -> glView(t) != before && t.renderer.isDrawing(), 30000));
		Host.runUntil(() -> false, 300);
		assertEquals(timing.eScreenID.eRaceScreen, t.getCurrentScreen());
		assertEquals(View.INVISIBLE, t.findViewById(R.id.buttonBar).getVisibility());
		// Landscape hides the menu bar and makes the surface wider than it is tall.
		assertTrue(t.curwidth > t.curheight);
	}

	@Test
	public void oneAndTwoFingerTouchesReachTheCore()
	{
		timing t = race(MotoGPTiming.class);
		View view = glView(t);
		long now = SystemClock.uptimeMillis();
		MotionEvent one = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0);
		assertTrue(view.dispatchTouchEvent(one));
		// Multi-touch is turned on before the two-pointer event, so that event can take the
		// multi-touch path.
		t.setCDeviceSupportsMultiTouch(true);
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[1].x = 100;
		// A pointer-down with two pointers: the second has id 1 and sits at x 100.
		MotionEvent two = MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		assertTrue(view.dispatchTouchEvent(two));
		// A one-pointer event is still handled once multi-touch is on.
		assertTrue(view.dispatchTouchEvent(one));
	}

	/** host.vendor.example points at this machine through jdk.net.hosts.file (see the pom). */
	@Test
	public void aLoggedInUserStartsOnTheRaceScreenUnlessTheAccountHasANewLicence() throws Exception
	{
		// Port 80, so the vendor host's address works without a port number.
		AccountServer vendorHost = new AccountServer(80);
		try
		{
			timing t = race(MotoGPTiming.class);
			t.updateAppForLoginStatus("rider@example.com", "");
			// The first run is ended before launching again, so the next start only finds the
			// saved login.
			t.killMainScreen();
			timing later = Host.launch(MotoGPTiming.class);
			assertTrue(Host.runUntil(() -> later.getCurrentScreen() != timing.eScreenID.eNumScreens, 30000));
			assertEquals(timing.eScreenID.eRaceScreen, later.getCurrentScreen());
			later.killMainScreen();

			// With a licence now on the server for that user, the next start goes to the account
			// screen and not the race screen.
			vendorHost.addUser("rider@example.com", "", "LICENCE1");
			timing again = Host.launch(MotoGPTiming.class);
			assertTrue(Host.runUntil(() -> again.getCurrentScreen() != timing.eScreenID.eNumScreens, 30000));
			assertEquals(timing.eScreenID.eUserAccountScreen, again.getCurrentScreen());
		}
		finally
		{
			vendorHost.stop();
		}
	}
}

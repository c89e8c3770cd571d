package com.lanredex.common;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * An implementation of SurfaceView that uses the dedicated surface for
 * displaying OpenGL rendering.
 */
public class TimingSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

	/**
	 * Set when the surface size has changed and a new EGL surface is needed
	 */
	private boolean mSizeChanged = true;
	public Boolean destroyed = false;

	/**
	 * Standard View constructor
	 */
	public TimingSurfaceView(timing context) {
		super(context);
		init();
		setFocusableInTouchMode(true);
	}

	/**
	 * Initialize
	 */
	private void init() {
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		// Surface callbacks are forwarded to mGLThread. setRenderer must therefore run before the
		// surface is created, or these callbacks dereference a null thread.
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		Log.v("F1_2010","Surface View Init");

	}

	/**
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(SurfaceHolder,
	 *	  int, int, int)
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.v("F1_2010", "surface changed");
		mGLThread.onWindowResize(w, h);
	}

	/**
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(SurfaceHolder)
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("F1_2010", "surface created");
		mGLThread.surfaceCreated();
		destroyed = false;
	}

	/**
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return
		Log.v("F1_2010", "surface destroyed");
		mGLThread.surfaceDestroyed();
	}

	/**
	 * pause()
	 */
	public void onPause() {
		// Stop Calling Render()
		Log.v("F1_2010","onPause Called");
		// The GL thread sees the flag on its next pass, tears down EGL, and waits for onResume.
		mGLThread.onPause();
	}

	/**
	 * resume()
	 */
	public void onResume() {
		// Start Calling Render()
		Log.v("F1_2010","onResume Called");
		mGLThread.onResume();
	}

	/**
	 * Passes the window focus change on to the GL thread
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.v("F1_2010", "onWindowFocusChanged Entered");
		mGLThread.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Set the glWrapper
	 */
	public void setGLWrapper(GLWrapper glWrapper) {
		mGLWrapper = glWrapper;
	}

	/**
	 * Set the renderer
	 */
	public void setRenderer(TimingRenderer renderer) {
		// The thread starts at once and blocks on the shared EGL semaphore until no other GLThread
		// holds it.
		mGLThread = new GLThread(renderer);
		Log.v("F1_2010", "renderer set");
		mGLThread.start();

	}
	/**
	 * Queue an "event" to be run on the GL rendering thread.
	 */
	public void queueEvent(Runnable r) {
		mGLThread.queueEvent(r);
	}

	/**
	 * Stops the GL thread when the view is detached from its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Blocks the UI thread until the GL thread has ended and released EGL.
		mGLThread.requestExitAndWait();
	}

	/**
	 * An interface used to wrap a GL interface.
	 * <p>Typically
	 * used for implementing debugging and tracing on top of the default
	 * GL interface.
	 */
	public interface GLWrapper {
		/**
		 * Wraps a gl interface in another gl interface.
		 * @param gl a GL interface that is to be wrapped.
		 * @return either the input argument or another GL object that wraps the input argument.
		 */
		GL wrap(GL gl);
	}

	/**
	 * A generic renderer interface.
	 * <p>
	 * The renderer is responsible for making OpenGL calls to render a frame.
	 * <p>
	 * The renderer methods are called on a special GL thread.
	 * Clients should not call these methods directly.
	 */
	public interface Renderer {
		/**
		 * If the surface is created or recreated, new OpenGL resources must be
		 * allocated and the renderer must set up the OpenGL environment.
		 *
		 * @param gl
		 *            the gl interface. Use <code>instanceof</code> to
		 *            test if the interface supports GL11 or higher interfaces.
		 */
		void surfaceCreated(GL10 gl);

		/**
		 * If the surface changes, reset the view port and the projection.
		 *
		 * @param gl
		 *            the gl interface. Use <code>instanceof</code> to
		 *            test if the interface supports GL11 or higher interfaces.
		 * @param width
		 * @param height
		 */
		void sizeChanged(GL10 gl, int width, int height);

		/**
		 * Attribute list for eglChooseConfig, terminated by EGL_NONE.
		 */
		public int[] getConfigSpec();

		/**
		 * Draw a frame. This method is responsible for drawing the current
		 * frame.
		 * @param gl the gl interface. Use <code>instanceof</code> to
		 * test if the interface supports GL11 or higher interfaces.
		 * @param fTimestep seconds elapsed since the previous frame
		 */
		void drawFrame(GL10 gl, float fTimestep);

	}
	public boolean checkSurfaceOK(){
		return true;
	}
	/**
	 * This class manages an EGL surface associated with a TimingSurfaceView.
	 *
	 */
	private class EglHelper {
		EGL10 mEgl;
		EGLDisplay mEglDisplay;
		EGLSurface mEglSurface;
		EGLConfig  mEglConfig;
		EGLContext mEglContext;

		public EglHelper() {}

		/**
		 * Initialize EGL for a given configuration spec.
		 * @param configSpec the EGL attribute list
		 */
		public void start(int[] configSpec) {
			Log.v("F1_2010", "EGL Start entered");
			mEgl = (EGL10) EGLContext.getEGL();
			Log.v("F1_2010","Got EGL Context");
			/*
			 * Get the default display.
			 */
			mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

			/*
			 * We can now initialize EGL for that display
			 */
			int[] version = new int[2];
			mEgl.eglInitialize(mEglDisplay, version);
			Log.v("F1_2010", "EGL Init");

			/*
			 * Let EGL pick the first configuration matching the spec.
			 */
			int[] num_config = new int[1];
			EGLConfig[] configs = new EGLConfig[1];

			// Only the first matching config is kept.
			mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, num_config);
			mEglConfig = configs[0];
			Log.v("F1_2010", "EGL Config Done");

			/*
			 * Create an OpenGL ES context.
			 */
			Log.v("F1_2010", "Context pre created");
			// With no shared context and no attribute list, the context is OpenGL ES 1.x, matching
			// the GL10 and GL11 interfaces used here.
			mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig,
			EGL10.EGL_NO_CONTEXT, null);
			Log.v("F1_2010", "Context created");
		}

		/**
		 * Create an egl surface for the current SurfaceHolder surface. If a surface
		 * already exists, destroy it before creating the new surface.
		 *
		 * @param holder The GL-able surface
		 * @return the GL interface, wrapped if a wrapper is set
		 */
		public GL createSurface(SurfaceHolder holder) {
			/*
			 *  The window size has changed, so we need to create a new
			 *  surface.
			 */
			if (mEglSurface != null) {

				/*
				 *  Unbind and destroy the old EGL surface, if
				 *  there is one.
				 */
				mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
				// The context stays alive, so GL resources survive a resize. Only the surface is
				// replaced.
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			}

			/*
			 * Create an EGL surface we can render into.
			 */
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay,
			   mEglConfig,
							  holder,
							  null);

			/*
			 * Before we can issue GL commands, we need to make our
			 * EGL context our current context.
			 */
			if(mEgl.eglMakeCurrent(mEglDisplay, mEglSurface,
			   mEglSurface, mEglContext)==true)
			{
				Log.v("F1_2010","Made EGL Current");
			}
			else
				Log.v("F1_2010","Made EGL Current Failed");

			/*
			 * Get the GL interface from mEglContext
			 */
			GL gl = mEglContext.getGL();

			/*
			 * Wrap the GL interface if a wrapper is set
			 */
			if (mGLWrapper != null) {
				// The wrapper's result must also implement GL11, because guardedRun casts it.
				gl = mGLWrapper.wrap(gl);
			}

			Log.v("F1_2010","Exiting GL createSurface");
			return gl;
		}

		/**
		 * Display the current render surface.
		 * @return false if the EGL context was lost.
		 */
		public boolean swap(boolean bSurface) {
			// With no surface the swap is skipped, but the EGL error is still read, which also
			// clears it.
			if(bSurface)
				mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);

			/*
			 * Check for EGL_CONTEXT_LOST, which means the context
			 * and all associated data were lost.
			 */
			return mEgl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
		}


		/**
		 * Destroy the surface, context and display connection
		 */
		public void finish() {
			// Teardown runs surface, then context, then display. Each handle is nulled, so a
			// second call does nothing.
			if (mEglSurface != null) {
				mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
				mEglSurface = null;
			}
			if (mEglContext != null) {
				try{
					mEgl.eglDestroyContext(mEglDisplay, mEglContext);
				}catch (Exception e){
					e.printStackTrace();
				}
				mEglContext = null;
			}
			if (mEglDisplay != null) {
				try{
					mEgl.eglTerminate(mEglDisplay);
				}catch (Exception e){
					e.printStackTrace();
				}
				mEglDisplay = null;
			}
		}
	}

	/**
	 * GL rendering thread
	 *
	 */
	class GLThread extends Thread {

		/**
		 * Constructor for GLThread
		 * @param renderer TimingRenderer object
		 */
		GLThread(TimingRenderer renderer) {
			mRenderer = renderer;
			setName("GLThread");
		}

		/**
		 * Run the thread
		 */
		@Override
		public void run() {
			// sEglSemaphore lets one GLThread use EGL at a time across all views. The finally
			// block releases the permit however guardedRun ends.
			try {
				try {
					sEglSemaphore.acquire();
				} catch (InterruptedException e) {
					return;
				}
				guardedRun();
			} catch (InterruptedException e) {
				// fall thru and exit normally
			} finally {
				sEglSemaphore.release();
			}
		}

		/**
		 * Render loop
		 *
		 * @throws InterruptedException
		 */
		private void guardedRun() throws InterruptedException {
			mEglHelper = new EglHelper();
			int[] configSpec = mRenderer.getConfigSpec();
			mEglHelper.start(configSpec);
			GL10 gl = null;

			boolean needSurfaceCreated = true;
			boolean needSurfaceChanged = true;
			// fTimestep is the time since the previous pass in seconds, so 16 ms gives 0.016.
			// After a pause it includes the whole wait.
			long now, oldTime = SystemClock.uptimeMillis();
			while (!mDone) {
				now = SystemClock.uptimeMillis();
				float fTimestep = (now - oldTime)*0.001f;
				oldTime = now;
				boolean needToStart = false;  // Do we need to start the hardware?
				boolean needsResize;
				int w;
				int h;

				synchronized (this) {
					Runnable frameEvent; // Queued event to run on this thread
					// Queued events run here in queue order on the GL thread, under the lock,
					// before the pause check.
					while ((frameEvent = getEvent()) != null) {
						frameEvent.run();
					}

					// While paused, EGL is torn down before waiting and rebuilt after the wait
					// through needToStart.
					if (mPaused) {
						mEglHelper.finish();  // deletes surface, context
						needToStart = true;
					}

					while (needToWait()) {
						try {
							wait();
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
					}
					if (mDone) {
						break;
					}

					// Resize flag and size snapshot.
					needsResize = mSizeChanged;
					w = mWidth;
					h = mHeight;
					mSizeChanged = false;

				}
				if (needToStart) {
					/*
					 * We've now been created /re-started, get a surface
					 */
					mEglHelper.start(configSpec);
					needSurfaceCreated = true;
					needsResize = true;
				}
				if (needsResize) {
					/*
					 * We need a surface for the renderer.
					 * so lets create one.
					 */
					gl = (GL11) mEglHelper.createSurface(mHolder);
					needSurfaceChanged = true;
				}
				if (needSurfaceCreated) {
					mRenderer.surfaceCreated(gl);
					needSurfaceCreated = false;
				}
				if (needSurfaceChanged) {
					mRenderer.surfaceChanged(gl, w, h);
					needSurfaceChanged = false;
				}
				// Frames are skipped until a nonzero size has been reported.
				if (w>0 && h>0)
				{
					mRenderer.drawFrame(gl, fTimestep);
					synchronized (this) {
						// surfaceDestroyed needs the same lock, so the surface cannot be reported
						// gone in the middle of a swap.
						mEglHelper.swap(mHasSurface);
					}
				}
			}

			mEglHelper.finish();
		}
		/**
		 * Whether the thread has to wait for a surface or resume
		 *
		 * @return needs to wait
		 */
		public boolean needToWait() {
			// Waits while paused, without a surface, or with a lost context. An exit request
			// always ends the wait.
			return (mPaused || !mHasSurface || mContextLost)
			&& (!mDone);
		}


		/**
		 * Notifies the thread that there is now a surface to
		 * render to.
		 */
		public void surfaceCreated() {
			synchronized(this) {
				mHasSurface = true;
				mContextLost = false;
				notify();

			}
		}
		/**
		 * Notifies the thread that its surface has been
		 * destroyed
		 */
		public void surfaceDestroyed() {
			synchronized(this) {
				mHasSurface = false;
				notify();
			}

		}
		/**
		 * Notifies the thread that its surface has been
		 * Paused
		 */
		public void onPause() {
			synchronized(this) {
				// No notify is needed. A running thread sees the flag on its next pass, and a
				// waiting one keeps waiting.
				mPaused = true;
			}
		}
		/**
		 * Notifies the thread that its surface has been
		 * Resumed
		 */
		public void onResume() {
			synchronized(this) {
				mPaused = false;
				notify();
			}
		}
		/**
		 * Notifies the thread that the window focus
		 * has changed
		 */
		public void onWindowFocusChanged(boolean hasFocus) {
			synchronized(this) {
				mHasFocus = hasFocus;
				if (mHasFocus) {
					notify();
				}
			}
		}
		/**
		 * when we are resized, we will need
		 * to be flagged to remember the size
		 * of drawable area
		 */
		public void onWindowResize(int w, int h) {
			synchronized(this) {
				mWidth = w;
				mHeight = h;
				mSizeChanged = true;
			}
		}

		public void requestExitAndWait() {
			// don't call this from GLThread thread or it is a guaranteed deadlock!
			synchronized (this) {
				mDone = true;
				// Wakes a thread blocked in needToWait so it sees mDone.
				notify();
			}
			try {
				join();
			} catch (InterruptedException ex) {
				// Restores the caller's interrupt flag and abandons the wait for the thread.
				Thread.currentThread().interrupt();
			}
		}

		/**
		 * Adds the Runnable r to the event Queue
		 *
		 * @param r Runnable
		 */
		public void queueEvent(Runnable r) {
			synchronized(this) {
				mEventQueue.add(r);
			}
		}

		/**
		 * Gets an event from the event queue
		 *
		 * @return r Runnable
		 */
		private Runnable getEvent() {
			synchronized(this) {
				if (mEventQueue.size() > 0) {
					// Removing from the front gives first-in, first-out order.
					return mEventQueue.remove(0);
				}
			}
			return null;
		}

		private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();

		private boolean mHasFocus;
		private boolean mHasSurface;
		private boolean mContextLost;
		private boolean mPaused;
		private boolean mDone = false;
		private int mWidth = 0;
		private int mHeight = 0;
		private TimingRenderer mRenderer;

		private EglHelper mEglHelper;
	}

	/**
	 * Holder of the underlying surface
	 */
	private SurfaceHolder mHolder;

	/**
	 * Rendering thread
	 */

	public GLThread mGLThread;
	private GLWrapper mGLWrapper;
	/**
	 * Static, so one permit is shared by every TimingSurfaceView in the process.
	 */
	private static final Semaphore sEglSemaphore = new Semaphore(1);

	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so other handlers still receive it.
		return false;
	}
}

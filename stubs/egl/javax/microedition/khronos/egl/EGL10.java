/*
 * Device stand-in, on the test classpath only: the EGL 1.0 interface with the constants and
 * methods that TimingSurfaceView uses, whose no-display values replace the framework's native
 * (gles_jni) objects, which can't run off a device.
 */
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL
{
	int EGL_SUCCESS = 0x3000;
	/**
	 * Declares only part of EGL10; the framework's interface has every constant and method.
	 */
	int EGL_DEPTH_SIZE = 0x3025;
	int EGL_NONE = 0x3038;

	Object EGL_DEFAULT_DISPLAY = null;
	EGLContext EGL_NO_CONTEXT = new EGLContext()
	{
		public javax.microedition.khronos.opengles.GL getGL()
		{
			return null;
		}
	};
	EGLSurface EGL_NO_SURFACE = new EGLSurface() {};

	boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);

	EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list);

	EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list);

	boolean eglDestroyContext(EGLDisplay display, EGLContext context);

	boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);

	EGLDisplay eglGetDisplay(Object native_display);

	int eglGetError();

	boolean eglInitialize(EGLDisplay display, int[] major_minor);

	boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);

	boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);

	boolean eglTerminate(EGLDisplay display);
}

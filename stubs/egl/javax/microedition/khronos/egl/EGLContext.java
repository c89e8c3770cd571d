/*
 * Device stand-in, on the test classpath only: getEGL() gives an EGL with no display behind it,
 * whose contexts give a GL10/GL11 that does nothing. Its swap waits about a frame, as a
 * device's does for the display, so a GL thread does not spin.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class EGLContext
{
	private static final EGL EGL_INSTANCE = new NoDisplayEGL();

	/**
	 * A real device's getEGL() returns the native EGL bound to a display. This stub instead
	 * returns one shared object that reports success for every call and draws nothing.
	 */
	public static EGL getEGL()
	{
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	private static final class NoDisplayEGL implements EGL10
	{
		private static final GL NO_OP_GL = (GL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class }, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args)
					{
						Class<?> type = method.getReturnType();
						// Every call returns zero or false for primitive results and null
						// otherwise, whereas a real GL draws and queries the driver.
						return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
					}
				});

		public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config)
		{
			configs[0] = new EGLConfig() {};
			num_config[0] = 1;
			return true;
		}

		public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list)
		{
			return new EGLContext()
			{
				public GL getGL()
				{
					return NO_OP_GL;
				}
			};
		}

		public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list)
		{
			return new EGLSurface() {};
		}

		public boolean eglDestroyContext(EGLDisplay display, EGLContext context)
		{
			return true;
		}

		public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface)
		{
			return true;
		}

		public EGLDisplay eglGetDisplay(Object native_display)
		{
			return new EGLDisplay() {};
		}

		public int eglGetError()
		{
			return EGL_SUCCESS;
		}

		public boolean eglInitialize(EGLDisplay display, int[] major_minor)
		{
			major_minor[0] = 1;
			major_minor[1] = 0;
			return true;
		}

		public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
		{
			return true;
		}

		public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface)
		{
			try
			{
				Thread.sleep(16);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			return true;
		}

		public boolean eglTerminate(EGLDisplay display)
		{
			return true;
		}
	}
}

// Stand-in for the device's OpenGL ES 1.x renderer (a renderer is not rebuilt here). Under
// Robolectric no EGL context exists and GLSurfaceView never calls its renderer, so the start
// command and the tests call the renderer themselves with this GL object. It draws nothing: the
// glGen* calls hand out fresh names, glGetString answers an empty extension list and every other
// call does nothing and returns 0.
package gles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class GLStandIn implements InvocationHandler
{
	private int lastName = 0;

	/** A GL object that is a GL10, GL11 and GL11ExtensionPack. */
	public static GL10 create()
	{
		return (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class, GL11ExtensionPack.class}, new GLStandIn());
	}

	public Object invoke(Object proxy, Method method, Object[] args)
	{
		String name = method.getName();
		if (name.startsWith("glGen"))
		{
			int n = (Integer) args[0];
			if (args[1] instanceof int[])
			{
				for (int i = 0; i < n; i++)
					((int[]) args[1])[(Integer) args[2] + i] = ++lastName;
			}
			else
			{
				IntBuffer names = (IntBuffer) args[1];
				for (int i = 0; i < n; i++)
					names.put(names.position() + i, ++lastName);
			}
			return null;
		}
		// Every name, GL_VERSION and GL_RENDERER too, gives "" here, whereas real GL returns a
		// non-empty string for each.
		if (name.equals("glGetString"))
			return "";
		if (name.equals("hashCode"))
			return System.identityHashCode(proxy);
		if (name.equals("equals"))
			return proxy == args[0];
		if (name.equals("toString"))
			return "GLStandIn";
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		return null;
	}
}

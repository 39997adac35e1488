package host;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the IDE's workspace, which does not run outside the IDE: hands out the Eclipse
 * IProject, IResource and IResourceDelta of folders and files on disk, answering only the members
 * that the plug-in and the stubs call.
 */
public final class DiskWorkspace
{
	private static final Map<String, IProject> _projects = new ConcurrentHashMap<String, IProject>();

	/**
	 * Opens the project of a folder, named after it; the same project for each call.
	 */
	public static IProject openProject(File folder)
	{
		String name = folder.getName();
		return _projects.computeIfAbsent(name, key -> proxy(IProject.class, method -> switch (method)
		{
			case "getName" -> name;
			case "exists" -> folder.isDirectory();
			case "getLocation" -> new Path(folder.getAbsolutePath());
			case "getFullPath" -> Path.ROOT.append(name);
			default -> throw new UnsupportedOperationException(method);
		}));
	}

	/**
	 * Returns the open project of that name, or null.
	 */
	public static IProject getProject(String name)
	{
		return _projects.get(name);
	}

	/**
	 * Returns a delta of the kind and flags given, of a file at a path relative to its project.
	 */
	public static IResourceDelta fileDelta(IProject project, String path, int kind, int flags)
	{
		IPath fullPath = project.getFullPath().append(path);
		IResource file = proxy(IResource.class, method -> switch (method)
		{
			case "getName" -> fullPath.lastSegment();
			case "getFileExtension" -> fullPath.getFileExtension();
			case "getType" -> IResource.FILE;
			case "getFullPath" -> fullPath;
			default -> throw new UnsupportedOperationException(method);
		});
		return proxy(IResourceDelta.class, method -> switch (method)
		{
			case "getResource" -> file;
			case "getFullPath" -> fullPath;
			case "getKind" -> kind;
			case "getFlags" -> flags;
			default -> throw new UnsupportedOperationException(method);
		});
	}

	/**
	 * Returns an object of the interface whose methods answer by name; it equals only itself.
	 */
	private static <T> T proxy(Class<T> type, Function<String, Object> answers)
	{
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
		    (self, method, args) -> switch (method.getName())
		    {
			    case "equals" -> self == args[0];
			    case "hashCode" -> System.identityHashCode(self);
			    case "toString" -> type.getSimpleName();
			    default -> answers.apply(method.getName());
		    }));
	}
}

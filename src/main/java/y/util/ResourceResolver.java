package y.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds named resources, such as profiles, in the user's home directory or on the class path.
 */
public class ResourceResolver {

	/**
	 * Returns the resource <code>name</code> from the folder <code>userHomePath</code> (relative to
	 * the user's home directory) if it exists there, else from the class path folder
	 * <code>classPath</code>; <code>null</code> if neither has it. A <code>null</code> path is not searched.
	 */
	public static URL getResource(String name, String userHomePath, String classPath) {
		if (userHomePath != null) {
			File file = new File(new File(System.getProperty("user.home"), userHomePath), name); //$NON-NLS-1$
			if (file.isFile()) {
				try {
					return file.toURI().toURL();
				} catch (MalformedURLException e) {
					D.show(e);
				}
			}
		}
		if (classPath != null) {
			String path = classPath.length() == 0 || classPath.endsWith("/") ? classPath : classPath + "/"; //$NON-NLS-1$ //$NON-NLS-2$
			return ResourceResolver.class.getClassLoader().getResource(path + name);
		}
		return null;
	}
}

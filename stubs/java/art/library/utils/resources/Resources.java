// Stand-in for art.library.utils.resources.Resources: reads a resource from the working folder, else from the classpath.
package art.library.utils.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class Resources {

	/** The file at this path under the working folder when it exists, else the classpath resource of that name. */
	public static InputStream getResourceStream(String path) throws Exception {
		File file = new File(path);
		if (file.isFile()) return new FileInputStream(file);
		InputStream in = Resources.class.getClassLoader().getResourceAsStream(path);
		if (in == null) throw new FileNotFoundException(path);
		return in;
	}

	public static byte[] getResourceBytes(String path) throws Exception {
		try (InputStream in = getResourceStream(path)) {
			return in.readAllBytes();
		}
	}
}

// Stand-in for art.library.utils.common.FileUtils: copying a file.
package art.library.utils.common;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtils {

	/** Copies the source file to the destination path, replacing a file already there. */
	public static void filecopy(String source, String destination) throws Exception {
		Files.copy(Paths.get(source), Paths.get(destination), StandardCopyOption.REPLACE_EXISTING);
	}
}

package unnamed;

/**
 * Tells the kinds of entry in a file browser listing apart by name.
 */
final class FileUtils {

	/** Folders end in "/" (JSR-75 lists them so); ".." is the way up. */
	static boolean isDirectory(String entry) {
		// ".." counts as a folder, so listings limited to pictures keep it.
		return entry.endsWith("/") || entry.equals("..");
	}

	/** Pictures the phone can show: jpg, jpeg, png or gif, in any case. */
	static boolean isImage(String entry) {
		// Lowercased first, so "IMG.JPG" matches; any other extension is not a picture.
		String name = entry.toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif");
	}
}

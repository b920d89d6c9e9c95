package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * JSR-75 browser for picking a picture on the phone. The mode says what the picture is for and
 * where the browser returns: 100 adds a photo to the place being edited (page 61), 101 attaches a
 * file to a new place (page 65), 102 makes it the account image (page 80).
 *
 * Pages: 73 lists the roots, 74 one folder (".." first, leading up), 75 the same folder for the
 * select command; picking a file shows it on page 76 (80 in mode 102), or page 79 when it is too
 * large. Every entry opened, file or folder, goes through changeDirectory.
 */
public final class FileBrowser {
	// Larger files are refused (page 79): a file is read into memory whole to be sent.
	private static final int MAX_FILE_SIZE = 512000;
	/**
	 * Used when the header contains no "\r\n--" delimiter of its own.
	 */
	private static final String BOUNDARY = "GyPSiiJ2MEClient";

	/**
	 * The folder shown: "" for the roots, else a URL such as "file:///root1/photos/". One browser is
	 * open at a time, and the browsers created to read the chosen file keep the folder.
	 */
	private static String path = "";

	/** The navigator the pages are shown with. */
	public PageNavigator menu;
	private final int mode;
	private final boolean imagesOnly;
	/**
	 * Replaced rather than refilled by list, so a failed listing keeps the old entries.
	 */
	private Vector entries = new Vector();
	private String selected;
	/**
	 * Passed to page 76 as edit=; it is "no" until select sets it.
	 */
	private String edit = "no";

	FileBrowser(int mode, boolean imagesOnly) {
		this.mode = mode;
		this.imagesOnly = imagesOnly;
	}

	/**
	 * page is the page the browser was opened from; it is not kept, since the way back goes by the
	 * mode. imagesOnly lists folders and pictures only (the account image).
	 */
	public static FileBrowser create(MainCanvas app, int mode, Popup page, boolean imagesOnly) {
		FileBrowser browser = new FileBrowser(mode, imagesOnly);
		browser.menu = app.commandRouter;
		return browser;
	}

	/** The browser being shown (MainCanvas.fileBrowser; PageNavigator lists it as fileList). */
	static FileBrowser getPage() {
		return MainCanvas.fileBrowser;
	}

	static void showRoot() {
		getPage().open();
	}

	static void setPath(String folder) {
		path = folder;
	}

	static String getPath(FileBrowser browser) {
		return path;
	}

	/** After a failure the browser goes back where its mode came from (see FileEntryAction). */
	static int getErrorCode(FileBrowser browser) {
		return browser.mode;
	}

	/**
	 * Shows the path: the roots when it is "", a folder when it ends in "/", and otherwise the file
	 * it names, whose folder becomes the path again.
	 */
	static void reload(FileBrowser browser) throws IOException {
		if (path.length() == 0) {
			browser.open();
			return;
		}
		if (path.endsWith("/")) {
			browser.list(path);
			browser.menu.navigate(0, "#pagetype=74#", true);
			return;
		}
		String file = path;
		path = file.substring(0, file.lastIndexOf('/') + 1);
		long size;
		FileConnection connection = (FileConnection) Connector.open(file, Connector.READ);
		try {
			size = connection.fileSize();
		} finally {
			connection.close();
		}
		browser.selected = file;
		// The size is checked before any page shows the file; over 512000 bytes, only page 79
		// appears.
		if (size > MAX_FILE_SIZE) {
			browser.menu.navigate(0, "#pagetype=79#", true);
		} else if (browser.mode == 102) {
			browser.menu.navigate(0, "#pagetype=80#filename=" + file + "#", true);
		} else {
			// Size in whole kilobytes, rounded up: 1025 bytes give 2.
			browser.menu.navigate(0, "#pagetype=76#filename=" + file + "#filesize=" + ((size + 1023) / 1024)
					+ "#edit=" + browser.edit + "#", true);
		}
	}

	public final int getMode() {
		return mode;
	}

	/** The file last picked, as a file:// URL; null before one is picked. */
	final String getSelected() {
		return selected;
	}

	public final int getCount() {
		return entries.size();
	}

	public final String getEntry(int i) {
		return (String) entries.elementAt(i);
	}

	/** Forgets the folder and the listing, so the next browser starts at the roots. */
	public final void reset() {
		path = "";
		entries.removeAllElements();
		selected = null;
	}

	/** Lists the roots (page 73). */
	public final void open() {
		path = "";
		entries.removeAllElements();
		Enumeration roots = FileSystemRegistry.listRoots();
		while (roots.hasMoreElements()) {
			entries.addElement(roots.nextElement());
		}
		menu.navigate(0, "#pagetype=73#", true);
	}

	/**
	 * Opens an entry of the listing that is a folder: a root or folder name ending in "/", or ".."
	 * for the parent; going up from a root shows the roots.
	 */
	public final void open(String name) throws IOException {
		String folder;
		if (name.equals("..")) {
			int cut = path.lastIndexOf('/', path.length() - 2);
			folder = cut < "file:///".length() ? "" : path.substring(0, cut + 1);
		} else {
			folder = path.length() == 0 ? "file:///" + name : path + name;
		}
		if (folder.length() == 0) {
			open();
			return;
		}
		// Listed before path changes, so a folder that fails to open leaves the browser where it
		// was.
		list(folder);
		path = folder;
		menu.navigate(0, "#pagetype=74#", true);
	}

	/**
	 * Fills the listing with ".." and the folder's entries (folders end in "/"); with imagesOnly
	 * only folders and pictures are kept.
	 */
	final void list(String folder) throws IOException {
		Vector found = new Vector();
		// ".." always comes first, even at a root, where it leads back to the roots.
		found.addElement("..");
		FileConnection connection = (FileConnection) Connector.open(folder, Connector.READ);
		try {
			Enumeration names = connection.list();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				if (!imagesOnly || FileUtils.isDirectory(name) || FileUtils.isImage(name)) {
					found.addElement(name);
				}
			}
		} finally {
			connection.close();
		}
		entries = found;
	}

	/** Opens a listed entry on its own thread (FileEntryAction), since file access may block. */
	public final void changeDirectory(String name) {
		new Thread(new FileEntryAction(this, name)).start();
	}

	/** Shows the file picked on the select page; edit ("yes" or "no") goes on to the file's page. */
	public final void select(String name, String edit) {
		this.edit = edit;
		changeDirectory(name);
	}

	/** Lists the folder shown again. */
	public final void refresh() {
		changeDirectory("");
	}

	public final byte[] load(String file) {
		return readFile(file);
	}

	/** The file's bytes; an empty array when it cannot be read. */
	public final byte[] readFile(String file) {
		FileConnection connection = null;
		DataInputStream in = null;
		try {
			connection = (FileConnection) Connector.open(file, Connector.READ);
			// The whole file goes into one array of its size, cast to int.
			byte[] data = new byte[(int) connection.fileSize()];
			in = connection.openDataInputStream();
			in.readFully(data);
			return data;
		} catch (Exception e) {
			// Any failure yields an empty array, never null.
			return new byte[0];
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Posts the multipart request of protocol §1.5: header (the XML part and the binary part's
	 * headers) followed by the file's bytes and the closing boundary, the one the header's parts
	 * are delimited with (the media tasks use BOUNDARY, the place creator its own). Returns the
	 * parsed reply, or null when the file or the connection fails or the status is not 200.
	 */
	static XmlResponse postMultipart(String header, String file) {
		// at is 3 when no delimiter is found (-1 + 4), hence the check against 4.
		int at = header.indexOf("\r\n--") + 4;
		// The boundary runs from after "\r\n--" to the next line break, e.g. "\r\n--xyz\r\n" gives
		// "xyz".
		String boundary = at >= 4 ? header.substring(at, header.indexOf("\r\n", at)) : BOUNDARY;
		HttpConnection connection = null;
		FileConnection source = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			if (MainCanvas.isNetworkOnly()) {
				// The request goes to the test server URL with the service URL appended;
				// X-Online-Host names the service's host.
				connection = (HttpConnection) Connector.open(UrlConfig.testServerUrl + UrlConfig.serviceUrl);
				connection.setRequestProperty("X-Online-Host", ResultHandler5.extractHost(UrlConfig.serviceUrl));
			} else {
				connection = (HttpConnection) Connector.open(UrlConfig.serviceUrl);
			}
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent", UrlConfig.userAgent);
			connection.setRequestProperty("Content-Type", "Multipart/Related;boundary=" + boundary);
			connection.setRequestProperty("Accept-Language", UrlConfig.clientVersion);
			source = (FileConnection) Connector.open(file, Connector.READ);
			byte[] headerBytes = header.getBytes("UTF-8");
			byte[] trailer = ("\r\n--" + boundary + "--").getBytes();
			// Counts the header's UTF-8 bytes, the file size and the trailer, so the length is
			// known without holding the file in memory.
			connection.setRequestProperty("Content-Length", Long.toString(headerBytes.length + source.fileSize() + trailer.length));
			if (UrlConfig.defaultBase != null) {
				// Only sent when a token is set.
				connection.setRequestProperty("X-Zalrano-Authorization", "GSAPI ,token=\"" + UrlConfig.defaultBase + "\"");
			}
			out = connection.openOutputStream();
			out.write(headerBytes);
			in = source.openInputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copied in 4096-byte chunks, so the file is never held whole here.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.write(trailer);
			out.flush();
			// The file stream is closed before in is reused for the reply, so finally closes only
			// the stream still open.
			in.close();
			in = null;
			// Any status other than 200 yields null, as do the caught failures.
			if (connection.getResponseCode() == 200) {
				in = connection.openInputStream();
				XmlParser parser = new XmlParser();
				parser.setInput(in, "UTF-8");
				parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
				XmlResponse response = new XmlResponse();
				response.parse(parser);
				return response;
			}
		} catch (ConnectionNotFoundException e) {
		} catch (SecurityException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (source != null) {
					source.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
		return null;
	}
}

package unnamed;

/**
 * Posts the multipart header of an upload whose binary part is the file chosen in the file
 * browser (PlaceCreator's "attach file" path): the header, then the file's bytes read from the
 * file system, then the closing boundary (FileBrowser.postMultipart). The file is the one the
 * attach pages named (PageNavigator.fileName, set by page 65 and by its send command 1040).
 */
public final class RpcUtil {

    public static XmlResponse post(String header) {
        // The file name is read at call time, so the attach pages must have set it before the
        // upload starts.
        return FileBrowser.postMultipart(header, FileBrowser.getPage().menu.fileName);
    }
}

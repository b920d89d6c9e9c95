package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Uploads each file in the table as its own multipart request for one place id; only the result of
 * the last file is reported.
 */
public final class MediaUploadTask extends AbstractRpcTask 
{
	private long placeId;
	private Hashtable mediaFiles;
	
	private String boundary = "GyPSiiJ2MEClient";
	private RequestDispatcher taskRunner;

	/**
	 * The upload media task needs the media file src and the place id value
	 * @param placeId
	 * @param files
	 * @param taskRunner
	 */
	public MediaUploadTask(long placeId, Hashtable files, RequestDispatcher taskRunner, int requestType, ResultListener listener) {
		super(requestType, listener);
		this.placeId = placeId;
		this.mediaFiles = files;
		this.taskRunner = taskRunner;
	}
	
	public void run() {
		Object result = null;
		int index;
		
		/* a place can upload several pictures; the result of the last upload is returned */
		Enumeration elements = this.mediaFiles.elements();
		
		while(elements.hasMoreElements()) {
			try {
				String file = (String)elements.nextElement();
				
				// With no dot, lastIndexOf gives -1, so index is 0 and the whole name becomes the
				// extension.
				index = file.lastIndexOf('.') + 1;
				String ext = file.substring(index);
				
				// Only the exact spellings "jpg", "JPG" and "JPEG" are folded to "jpeg"; other
				// cases pass through unchanged, e.g. "Jpg" gives "image/Jpg".
				if(ext.equals("jpg") || ext.equals("JPG") || ext.equals("JPEG")) {
					ext = "jpeg";
				}
		        
				String mimeType = "image/"+ext;
				long placeId = this.placeId;
				
		
				/*Create http body and generate the multipart-binding request xml */
		        StringBuffer buf = new StringBuffer();
		        buf.append("MIME-Version: 1.0\r\n\r\n");
				buf.append("--"+this.boundary+"\r\n");
				buf.append("Content-Type: application/xop+xml\r\n\r\n");
				buf.append("<?xml version='1.0' ?>");
				buf.append("<request service='com:zalrano:service:place:PlaceService' method='createMediaAsset' version='1.1.0'>");
				buf.append("<param name='placeid'><long>"+placeId+"</long></param>"); /* place id */
				buf.append("<param name='mimetype'><string>"+ mimeType +"</string></param>"); /* upload image ext */
				buf.append("<param name='media'><bytes>");
				// The XML part points at Content-ID <1>, which must match the header on the binary
				// part below.
				buf.append("<Include href=\"cid:1\"/>"); /* bind the binary body to contentID=<1> */
				buf.append("</bytes></param>");
				buf.append("</request>\r\n\r\n");	
				buf.append("--"+this.boundary+"\r\n"); /* request boundary division line */
				buf.append("Content-Type: application/octet-stream\r\n");
				buf.append("Content-Transfer-Encoding: binary\r\n");
				buf.append("Content-ID: <1>\r\n\r\n"); /* to bind to the above */
		
				// Upload the picture
				XmlResponse xmlResponse = FileBrowser.postMultipart(buf.toString(), file);
				
				if (xmlResponse == null) {
					result = new ServiceException("remote xml rpc communication error");
				} else {
					TagNode root = xmlResponse.getRoot();
					String status = root.getAttributeValue(0);
					
					if (status.equals("SUCCESS")) {
						result = "SUCCESS";
					} else {
						ServiceException e1 = new ServiceException("Place creation error, please try it later");
						result = e1;
					}
				}
				
			} catch (Throwable t) {
				// A failure on one file is recorded but the loop goes on, so a later success
				// overwrites it.
				result = t;
			}
		}
		
		/* Reset the cache */
		MainCanvas.cache.clear(); 
		
		// The listener is told only if the dispatcher still held this request.
		if (this.taskRunner.removeRequest(this.getKind())) {
			ResultListener listener = this.getListener();
			listener.onResult(result);
		}
		
	}
}

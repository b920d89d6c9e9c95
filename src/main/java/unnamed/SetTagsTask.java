/*
 * Builds an XML request string carrying a user id, a place id and a list of tags, sends it with
 * XmlRpcClient.execute, and turns the reply into the string "SUCCESS" or a ServiceException. Any
 * Throwable along the way becomes the result itself. The result reaches the listener only if the
 * dispatcher's removeRequest reports that this request id was not cancelled while it ran.
 */
package unnamed;

import java.util.Vector;

public final class SetTagsTask extends AbstractRpcTask {
	private long userId;
	private long placeId;
	private Vector tags;
	private RequestDispatcher dispatcher;
	public SetTagsTask(long userId2, long placeId2, Vector tags2, RequestDispatcher dis, int rid,ResultListener list) {
		super(rid, list);
		this.userId = userId2;
		this.placeId = placeId2;
		this.tags = tags2;
		this.dispatcher = dis;
	}

	public final void run() {
		Object result = null;
		try{
			XmlRpcClient client = new XmlRpcClient();
			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version='1.0' ?>");
			buffer.append("<request service='com:zalrano:service:place:PlaceService' method='setTags' version='1.1.0'>");
			buffer.append("<param name='userid'><long>"+userId+"</long></param>");
			buffer.append("<param name='placeid'><long>"+placeId+"</long></param>");
			buffer.append("<param name='tags'>");
			// An empty vector leaves the tags param with no list element inside.
			if(tags.size()>0){
				buffer.append("<list>");
				for(int i=0;i<tags.size();i++){
					buffer.append("<string>"+escapeXml(tags.elementAt(i))+"</string>");
				}
				buffer.append("</list>");
			}
			buffer.append("</param>");
			buffer.append("</request>");
			XmlRpcResponse response = client.execute(buffer.toString());
			if(response==null){
				result = new ServiceException("remote xml rpc communication error");
			}else{
				String status = response.getResult().getString(0);
				if(status.equals("SUCCESS")){
					result = "SUCCESS";
				}else{
					result = new ServiceException(status);
				}
			}
		}catch(Throwable e){
			result = e;
		}
		// Checked only after the call completes, so a cancel that arrives during the request stops
		// the callback.
		if(dispatcher.removeRequest(getKind())){
			getListener().onResult(result);
		}
	}

	// escapes text placed inside an XML element
	private static String escapeXml(Object value){
		// String.valueOf turns a null element into the text "null"; only &, < and > are replaced.
		String text = String.valueOf(value);
		StringBuffer out = new StringBuffer();
		for(int i=0;i<text.length();i++){
			char ch = text.charAt(i);
			switch(ch){
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			default: out.append(ch);
			}
		}
		return out.toString();
	}

}

/*
 * Sends one message through an XML-RPC call whose single parameter is a nested message struct, and
 * reports the outcome to a listener. run reads values from a SearchRecord and its category and
 * writes them as TO, FROM and SUBJECT plus a BODY part holding MIME_TYPE, ENCODING and DATA. It
 * then posts the text and yields the SUCCESS code or a ServiceException. A null reply becomes a
 * communication error, any Throwable becomes the result, and the listener is called only when
 * removeRequest returns true for this task's kind.
 */
package unnamed;

public final class SendMessageTask extends AbstractRpcTask {

	private SearchRecord message;
	private RequestDispatcher callback;
	
	public SendMessageTask(final SearchRecord message, final RequestDispatcher callback, int kind, final ResultListener listener) {
		super(kind, listener); 
		this.message = message;
		this.callback = callback;
	}

	public final void run() {
		Object result = null;
		try { 
			final XmlRpcClient xmlRpc = new XmlRpcClient();
			
			final SearchRecord msg = message;
			
			final StringBuffer xmlRpcMessage = new StringBuffer();  
		    xmlRpcMessage.append("<?xml version='1.0' ?>"); 
		    xmlRpcMessage.append("<request service='com:zalrano:service:message:MessageService' method='send' version='1.1.0'>");
		    
		    xmlRpcMessage.append("<param name='message'>");
		    xmlRpcMessage.append("<struct type='com:zalrano:service:message:Message'>");
		    
		    xmlRpcMessage.append("<field name='TO'>");
		    // TO is filled from the record's getId and FROM, below, from its getTimestamp; both
		    // are written as longs.
		    xmlRpcMessage.append("<long>").append(msg.getId()).append("</long>");
		    xmlRpcMessage.append("</field>");

		    xmlRpcMessage.append("<field name='FROM'>");
		    xmlRpcMessage.append("<long>").append(msg.getTimestamp()).append("</long>");
		    xmlRpcMessage.append("</field>");
		    
		    xmlRpcMessage.append("<field name='SUBJECT'>");
		    // String.valueOf turns a null title into the text null before escaping, so escapeXml
		    // never receives null here.
		    xmlRpcMessage.append("<string>").append(escapeXml(String.valueOf(msg.getTitle()))).append("</string>");
		    xmlRpcMessage.append("</field>");
		    
		    xmlRpcMessage.append("<field name='BODY'>");		    
		    xmlRpcMessage.append("<struct type='com:zalrano:service:message:Part'>");
		    
		    xmlRpcMessage.append("<field name='MIME_TYPE'>");
		    xmlRpcMessage.append("<string>").append(escapeXml(String.valueOf(msg.getCategory().getMimeType()))).append("</string>");
		    xmlRpcMessage.append("</field>");

		    xmlRpcMessage.append("<field name='ENCODING'>");
		    // The encoding value is appended directly after the field tag, with no type element
		    // and no escaping.
		    xmlRpcMessage.append(msg.getCategory().getEncoding()).append("</field>");
		    
		    xmlRpcMessage.append("<field name='DATA'>");
		    xmlRpcMessage.append("<string>").append(escapeXml(String.valueOf(msg.getCategory().getData()))).append("</string>");
		    xmlRpcMessage.append("</field>");

		    xmlRpcMessage.append("</struct>");
		    xmlRpcMessage.append("</field>");
		    
		    xmlRpcMessage.append("</struct>"); 
		    xmlRpcMessage.append("</param>"); 
		    
		    xmlRpcMessage.append("</request>");
		    
			final XmlResponse xmlResponse = XmlRpcClient.post(xmlRpcMessage.toString());
			if (xmlResponse == null) {
				// remote call failed
				result = new ServiceException("remote xml rpc communication error");
			} else {
				final TagNode resultNode = xmlResponse.getRoot(); 
				final String responseCode = resultNode.getValue(0);
				
				// should return success
 				if (responseCode.equals("SUCCESS")) {
 					// responseCode equals SUCCESS at this point, so listeners receive the same
 					// String that the other tasks return.
 					result = responseCode;
				} else {
					result = new ServiceException(responseCode);
				}
				
			}
    	} catch (Throwable t) {
    		result = t;
    	}
    	
    	if (callback.removeRequest(super.getKind())) {
    		getListener().onResult(result);
    	}
	}

	/**
	 * Escapes the five XML special characters, e.g. "<" becomes "&lt;".
	 */
	private static String escapeXml(final String text) {
		if (text == null) {
			return null;
		}
		// The buffer starts at the input length and grows as entities lengthen the text.
		final StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '\'': out.append("&apos;"); break;
				case '"': out.append("&quot;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
}

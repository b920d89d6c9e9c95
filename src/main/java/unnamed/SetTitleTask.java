/*
 * Sends one setTitle request for a place to a remote XML service and hands the outcome to the
 * listener. The outcome is the string SUCCESS, a ServiceException or any caught Throwable. The
 * request text is built by hand, and only the title is escaped, since both ids are numeric.
 */
package unnamed;

public final class SetTitleTask extends BaseTask {

  private long userId;
  private long placeId;
  private String title;
  private RequestDispatcher dispatcher;
  public SetTitleTask(long userId, long placeId, String title, RequestDispatcher dispatcher, int kind, ResultListener listener) {
    super(kind, listener);
    this.userId = userId;
    this.placeId = placeId;
    this.title = title;
    this.dispatcher = dispatcher;
  }

  public final void run() {
    Object o;

    try {


      XmlRpcClient xmlrpc;

      xmlrpc = new XmlRpcClient();

      long lp;
      long luh;
      String sp;

      lp = placeId;
      luh = userId;
      sp = title;

      String request;
      StringBuffer sb;

      sb = new StringBuffer();

      sb.append("<?xml version='1.0' ?>");
      sb.append("<request service='com:zalrano:service:place:PlaceService' method='setTitle' version='1.1.0'>");

      sb.append("<param name='userid'><long>"+luh+"</long></param>");
      sb.append("<param name='placeid'><long>"+lp+"</long></param>");
      sb.append("<param name='title'><string>"+escapeXml(sp)+"</string></param>");

      sb.append("</request>");

      request = sb.toString();

      XmlRpcResponse res;

      // A null response counts as a communication failure. Otherwise the root's first value is a
      // status code, and any code other than SUCCESS becomes the exception message.
      res = XmlRpcClient.post(request);

      if (res == null) {
        o = new ServiceException("remote xml rpc communication error");
      } else {
        TagNode root;

        root = res.getRoot();

        String code;
        code = root.getValue(0);

        if (code.equals("SUCCESS")) {
          o = "SUCCESS";
        } else {
          o = new ServiceException(code);
        }
      }
      
    } catch (Throwable t) {
      // Failures while building, posting or parsing become the result object instead of leaving
      // run.
      o = t;
    }

    // The listener hears the result only when the dispatcher reports removing this task's kind.
    if (dispatcher.removeRequest(getKind())) getListener().onResult(o);

  }

  // Escapes markup characters so user text cannot alter the request document.
  private static String escapeXml(String s) {
    // A null title comes back as null, and the concatenation above then writes the text null.
    if (s == null) return s;
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '<') out.append("&lt;");
      else if (c == '>') out.append("&gt;");
      else if (c == '&') out.append("&amp;");
      else if (c == '\'') out.append("&apos;");
      else if (c == '"') out.append("&quot;");
      else out.append(c);
    }
    return out.toString();
  }
}

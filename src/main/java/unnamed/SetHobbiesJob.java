/*
 * Sends a user's hobbies text to the remote user service on a worker and reports the string
 * "SUCCESS" or an exception to a listener. run builds the XML request with the hobbies escaped,
 * posts it and reads the status from the reply's root value. The result reaches the listener only
 * if the dispatcher still holds a request of this job's kind.
 */
package unnamed;

public final class SetHobbiesJob extends BaseTask {

   private long userId;
   private String hobbies;
   private RequestDispatcher queue;


   public SetHobbiesJob(long userId, String hobbies, RequestDispatcher queue, int kind, ResultListener listener) {
      super(kind, listener);
      this.userId = userId;
      this.hobbies = hobbies;
      this.queue = queue;
   }

   public final void run() {
      Object result;
      try {
         new XmlRpcClient();
         long userid = this.userId;
         String hobbies = this.hobbies;
         StringBuffer request;
         (request = new StringBuffer()).append("<?xml version=\'1.0\' ?>");
         request.append("<request service=\'com:zalrano:service:user:UserService\' method=\'setHobbies\' version=\'1.1.0\'>");
         request.append("<param name=\'userid\'><long>" + userid + "</long></param>");
         // A null hobbies value makes escapeXml return null, which concatenation writes as the
         // text "null".
         request.append("<param name=\'hobbies\'><string>" + escapeXml(hobbies) + "</string></param></request>");
         XmlResponse response;
         if ((response = XmlRpcClient.post(request.toString())) == null) {
            result = new ServiceException("remote xml rpc communication error");
         } else {
            String status;
            // Unlike the comments reply, the status is the root's own value.
            if ((status = response.getRoot().value(0)).equals("SUCCESS")) {
               result = "SUCCESS";
            } else {
               result = new ServiceException(status);
            }
         }
      } catch (Throwable e) {
         result = e;
      }

      // When the dispatcher no longer holds this kind, the result is dropped.
      if(this.queue.removeRequest(super.getKind())) {
         super.getListener().onResult(result);
      }

   }

   // Escapes markup characters so the text cannot change the structure of the request.
   private static String escapeXml(String text) {
      if (text == null) {
         return null;
      }
      StringBuffer escaped = new StringBuffer();
      for (int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         switch (ch) {
            case '&':
               escaped.append("&amp;");
               break;
            case '<':
               escaped.append("&lt;");
               break;
            case '>':
               escaped.append("&gt;");
               break;
            case '\'':
               escaped.append("&apos;");
               break;
            case '"':
               escaped.append("&quot;");
               break;
            // "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;".
            default:
               escaped.append(ch);
         }
      }
      return escaped.toString();
   }

}

/*
 * Fetches one page of comments for a point of interest from the remote POI service on a worker and
 * reports the outcome to a listener. run builds the XML request from the stored id, count and
 * offset, posts it, and walks the reply tree by fixed child positions. Each comment node becomes a
 * UserEntry holding its text and poster summary, collected in a Vector. Failures of any kind
 * become the result object instead, and the result is delivered only if the dispatcher still holds
 * a request of this job's kind.
 */
package unnamed;

import java.util.Vector;

public final class GetCommentsJob extends BaseTask {

   private long poiId;
   private int num;
   private int offset;
   private RequestDispatcher queue;


   public GetCommentsJob(long poiId, int num, int offset, RequestDispatcher queue, int kind, ResultListener listener) {
      super(kind, listener);
      this.poiId = poiId;
      this.num = num;
      this.offset = offset;
      this.queue = queue;
   }

   public final void run() {
      Object result;
      try {
         new XmlRpcClient();
         long poiid = this.poiId;
         int num = this.num;
         int offset = this.offset;
         StringBuffer request;
         (request = new StringBuffer()).append("<?xml version=\'1.0\' ?>");
         request.append("<request service=\'com:zalrano:service:poi:POIService\' method=\'getComments\' version=\'1.1.0\'>");
         request.append("<param name=\'poiid\'><long>" + poiid + "</long></param>");
         request.append("<param name=\'num\'><int>" + num + "</int></param>");
         request.append("<param name=\'offset\'><int>" + offset + "</int></param>");
         request.append("</request>");
         XmlResponse response;
         // A null reply becomes a ServiceException whose text is in ServiceException's known list
         // and so is shown translated.
         if((response = XmlRpcClient.post(request.toString())) == null) {
            result = new ServiceException("remote xml rpc communication error");
         } else {
            TagNode root;
            String status;
            // Any status other than SUCCESS becomes a ServiceException carrying that status code.
            if ((status = (root = response.getRoot()).child(0).child(0).value(0)).equals("SUCCESS")) {
               Vector comments = new Vector(1);
               int count;
               // A count of zero or less returns the empty vector; otherwise the loop follows the
               // number of comment nodes, not this count, and a non-numeric count throws and is
               // delivered as the result.
               if ((count = Integer.parseInt(root.child(0).child(1).child(0).value(0))) > 0) {
                  for (int i = 0; i < root.child(0).child(2).child(0).childCount(); ++i) {
                     UserEntry entry = new UserEntry();

                     // Fields are matched by tag name, so their order inside a comment does not
                     // matter and unknown tags are skipped.
                     for (int j = 0; j < root.child(0).child(2).child(0).child(i).childCount(); ++j) {
                        String tag;
                        if ((tag = root.child(0).child(2).child(0).child(i).child(j).name(0)).equals("COMMENT")
                              && root.child(0).child(2).child(0).child(i).child(j).childCount() > 0
                              && root.child(0).child(2).child(0).child(i).child(j).child(0).childCount() > 0
                              && root.child(0).child(2).child(0).child(i).child(j).child(0).value(0) != null) {
                           // The comment text is stored through setName.
                           entry.setName(root.child(0).child(2).child(0).child(i).child(j).child(0).value(0));
                        }

                        // The creation time is parsed but not stored.
                        if (tag.equals("CREATION_DATETIME")
                              && root.child(0).child(2).child(0).child(i).child(j).childCount() > 0
                              && root.child(0).child(2).child(0).child(i).child(j).child(0).value(0) != null) {
                           // A non-numeric value here still throws, which discards the whole page
                           // and delivers the exception.
                           Long.parseLong(root.child(0).child(2).child(0).child(i).child(j).child(0).value(0));
                        }

                        if (tag.equals("USER_SUMMARY")) {
                           UserSummary user = new UserSummary();

                           // The summary's first child holds the user fields, each matched by
                           // name.
                           for (int k = 0; k < root.child(0).child(2).child(0).child(i).child(j).child(0).childCount(); ++k) {
                              String field;
                              if ((field = root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).name(0)).equals("USER_ID")
                                    && root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).childCount() > 0
                                    && root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).value(0)
                                          != null) {
                                 // A non-numeric user id throws and ends the job with that
                                 // exception.
                                 user.setUserId(Long.parseLong(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).value(0)));
                              }

                              if (field.equals("DISPLAY_NAME")
                                    && root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).childCount() > 0
                                    && root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).value(0)
                                          != null) {
                                 user.setDisplayName(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).value(0));
                              }

                              if (field.equals("STATUS")
                                    && root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).childCount() > 0
                                    && root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).childCount() > 0
                                    && root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).value(0)
                                          != null) {
                                 user.setStatus(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).value(0));
                              }

                              if (field.equals("THUMBNAIL_URL")
                                    && root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).childCount() > 0
                                    && root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).value(0)
                                          != null) {
                                 user.setThumbnailUrl(root.child(0).child(2).child(0).child(i).child(j).child(0).child(k).child(0).value(0));
                              }
                           }

                           // Set only when a USER_SUMMARY tag is present.
                           entry.setUser(user);
                        }

                        // The comment id is parsed but not stored.
                        if (tag.equals("ID")
                              && root.child(0).child(2).child(0).child(i).child(j).childCount() > 0
                              && root.child(0).child(2).child(0).child(i).child(j).child(0).value(0) != null) {
                           Long.parseLong(root.child(0).child(2).child(0).child(i).child(j).child(0).value(0));
                        }
                     }

                     // Added even when none of its fields matched.
                     comments.addElement(entry);
                  }
               }

               result = comments;
            } else {
               result = new ServiceException(status);
            }
         }
      } catch (Throwable e) {
         result = e;
      }

      // When the dispatcher no longer holds this kind, the result is dropped; otherwise the
      // listener runs on this worker thread.
      if(this.queue.removeRequest(super.getKind())) {
         super.getListener().onResult(result);
      }

   }

}

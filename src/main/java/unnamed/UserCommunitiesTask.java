/*
 * Fetches the communities of one user id from a remote XML-RPC service and delivers them to a
 * listener as a Vector of NamedItem. The vector always starts with a placeholder item whose id and
 * name are empty strings. A communication failure or a non-SUCCESS status yields only that
 * placeholder, while on success one item per returned community follows it. A thrown Throwable is
 * delivered as the result instead. As with the other request tasks, delivery happens only when
 * requestGate.removeRequest for this task's kind returns true.
 */
package unnamed;

import java.util.Vector;

public final class UserCommunitiesTask extends AbstractRpcTask {

    private long userId;

    private RequestDispatcher requestGate;

    public UserCommunitiesTask(long userId,
            RequestDispatcher requestGate, int requestKind,
            ResultListener listener) {
        super(requestKind, listener);
        this.userId = userId;
        this.requestGate = requestGate;
    }

    public final void run() {
        Object result = null;
        try {
            XmlRpcClient client = new XmlRpcClient();

            long userId = this.userId;

            // form request
            StringBuffer requestData = new StringBuffer();
            requestData.append("<?xml version='1.0' ?>");
            requestData
                    .append("<request service='com:zalrano:service:community:CommunityService'");
            requestData.append(" method='getUserCommunities' version='1.1.0'>");
            // The id is appended as decimal text, so it needs no XML escaping.
            requestData.append(new StringBuffer().append(
                    "<param name='userid'><string>").append(userId).append(
                    "</string></param></request>").toString());

            XmlResponse response = XmlRpcClient.post(requestData.toString());
            // A missing reply still yields the one-entry placeholder list, the same list the
            // listener gets when the user has no communities.
            if (response == null) {
                Vector bufferV = new Vector();
                NamedItem nItem = new NamedItem();
                nItem.setItemId("");
                nItem.setItemName("");
                bufferV.addElement(nItem);
                result = bufferV;
            } else {
                XmlNode rootNode = response.getRoot();
                // The status is read from the first child of the root's first child.
                String responseStatus = rootNode.child(0).child(0).value(0);

                // The placeholder goes in first, so real communities start at index 1.
                Vector bufferV = new Vector();
                NamedItem nItem = new NamedItem();
                nItem.setItemId("");
                nItem.setItemName("");
                bufferV.addElement(nItem);
                if (responseStatus.equals("SUCCESS")) {
                    // Community data exists only when the response element has a second child. The
                    // nodes under its first child are one per community, and each holds field
                    // nodes named by tag.
                    if (rootNode.child(0).childCount() > 1) {
                        int count = rootNode.child(0).child(1).child(0)
                                .childCount();
                        for (int i = 0; i < count; i++) {
                            nItem = new NamedItem();
                            int subCount = rootNode.child(0).child(1).child(0)
                                    .child(i).childCount();
                            for (int j = 0; j < subCount; j++) {
                                String title = rootNode.child(0).child(1)
                                        .child(0).child(i).child(j).name(0);
                                // For example, a community node with fields ID holding "7" and
                                // NAME holding "Chess" yields an item with id "7" and name
                                // "Chess". Other field names are skipped, and a missing field
                                // leaves that property unset.
                                if (title.equals("ID")) {
                                    String value = rootNode.child(0).child(1)
                                            .child(0).child(i).child(j).child(0)
                                            .value(0);
                                    nItem.setItemId(value);
                                } else if (title.equals("NAME")) {
                                    String value = rootNode.child(0).child(1)
                                            .child(0).child(i).child(j).child(0)
                                            .value(0);
                                    nItem.setItemName(value);
                                }
                            }
                            // The item is added even if neither ID nor NAME was found.
                            bufferV.addElement(nItem);
                        }
                    }
                    result = bufferV;
                } else {
                    // A non-SUCCESS status is not turned into an exception here; the listener
                    // receives the placeholder-only list.
                    result = bufferV;
                }
            }
        } catch (Throwable e) {
            result = e;
        }

        // Removal follows every outcome, including caught Throwables, before the listener may be
        // notified.
        boolean isRemoved = requestGate.removeRequest(super.getKind());
        if (isRemoved) {
            getListener().onResult(result);
        }
    }

}

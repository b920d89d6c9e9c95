/*
 * Fills a message's popup with its details once the lookup result arrives. The constructor starts
 * the spinner. onResult works under MainCanvas.lock and only while the popup holding item is still
 * open. It shows an alert for an error or, for a SearchRecord, appends rows to item.screen: the
 * receiver text or a link row built from it, then reply, forward and delete rows whose params
 * strings name the page to open. The link row and the reply row take their parameters from the
 * receiver text and from the popup's title.
 */
package unnamed;

public final class ShareResultHandler implements ResultListener {
    private MainCanvas app;
    /**
     * Widget whose screen is the popup the rows are added to.
     */
    private Widget item;
    /**
     * Name shown in front of the share notice on link rows.
     */
    private String senderName;

    public ShareResultHandler(MainCanvas app, Widget item, String senderName) {
        this.item = item;
        this.app = app;
        this.senderName = senderName;
        MainCanvas
                .setShowSpinner(true);
    }

    public final void onResult(Object result) {
        synchronized (MainCanvas.lock) {
            // A closed popup, whose getState is -1, or a widget bound to no popup gets nothing, so
            // late results are dropped.
            if (item != null && item.screen != null
                    && item.screen.getState() > 0) {
                if (result instanceof ServiceException) {
                    MainCanvas.showAlert(((ServiceException) result)
                            .getMessage(), IconCache.getIconById(52), 0);
                    MainCanvas.setShowSpinner(false);
                } else if (result instanceof Exception) {
                    MainCanvas
                            .showAlert(result.toString(), IconCache.getIconById(52), 0);
                    MainCanvas.setShowSpinner(false);
                }
                else if (result instanceof SearchRecord) {
                    SearchRecord record = (SearchRecord) result;
                    // A four-space label used as a spacer row between the rows below.
                    LabelledTextItem sep = new LabelledTextItem(null, null,
                            "    ", null, null, null);
                    sep.setLayout(0, 0, 1);
                    EmptyLayoutView empty = new EmptyLayoutView();
                    empty.setLayout(0, 0, 1);
                    item.screen.bindItem(empty);
                    // Receiver text, which may start with a link and carry a display name after
                    // the first space.
                    String receiverName = record.getCategory().getThird();
                    if(receiverName != null){
                        // Text no longer than peopleViewPath plus displayServerUrl, less one, is
                        // shown as plain text.
                        if (receiverName.length()<=UrlConfig.peopleViewPath.length()+MainCanvas.displayServerUrl.length()-1){
                            item.screen.bindItem(sep);
                            LabelledTextItem subject = new LabelledTextItem(null,
                                    null, receiverName,
                                    null, null, null);
                            subject.setLayout(0, 0, 1);
                            item.screen.bindItem(subject);

                            item.screen.bindItem(empty);
                        }
                        else if(receiverName.indexOf('/')<=0||receiverName.indexOf('=')<=0){
                            item.screen.bindItem(sep);
                            LabelledTextItem subject = new LabelledTextItem(null,
                                    null, receiverName,
                                    null, null, null);
                            subject.setLayout(0, 0, 1);
                            item.screen.bindItem(subject);

                            item.screen.bindItem(empty);
                        }
                        else{
                            //如果是个人，地点或地点分布的链接
                            String shareURL = receiverName.substring(8).substring((receiverName.substring(8)).indexOf('/'),(receiverName.substring(8)).lastIndexOf('=')+1);
                            // shareURL is the text after the first 8 characters, from its first
                            // '/' through its last '='. For "abcdefghhost/p?id=7 Bob" it is
                            // "/p?id=", and it is compared here and below with the three view
                            // paths.
                            if(shareURL.equals(UrlConfig.peopleViewPath)){
                                // The display name is the text after the first space. With no
                                // space, indexOf gives -1 and the whole text is shown; a trailing
                                // space gives an empty name and no row.
                                if(!receiverName.substring(receiverName.indexOf(" ")+1).equals("")){
                                    item.screen.bindItem(sep);
                                    LabelledTextItem subject = new LabelledTextItem(null,
                                            null, receiverName.substring(receiverName.indexOf(" ")+1),
                                            null, null, null);
                                    subject.setLayout(0, 0, 1);
                                    item.screen.bindItem(subject);
                                    item.screen.bindItem(empty);
                                }
                                // Link row: the sender's name with a translated share notice,
                                // bound after the optional name row.
                                LabelledTextItem email = new LabelledTextItem(
                                        null,
                                        null,
                                        senderName+" "+TextUtils
                                                .translate("|:message_shareinfom"),
                                        "1", null, null);
                                email.setLayout(0, 0, 1);
                                // The id is the text between the last '=' and the first space.
                                // If the text has no space, the id runs to the end of the text.
                                String subShareURL = receiverName.indexOf(" ") < 0 ? receiverName : receiverName.substring(0,receiverName.indexOf(" "));
                                // For "abcdefghhost/p?id=7 Bob" the cut gives
                                // "abcdefghhost/p?id=7" and then "7".
                                subShareURL = subShareURL.substring(subShareURL.lastIndexOf('=')+1);
                                // Opens page 13 for that person id; setOffset gives each action
                                // row its own number.
                                email.params = "#pagetype=13"
                                        + "#peopleid="
                                        + subShareURL + "#";
                                email.setOffset(5008, 0);
                                item.screen.bindItem(email);
                                item.screen.bindItem(empty);
                            }
                            else if(shareURL.equals(UrlConfig.placeViewPath)){
                                if(!receiverName.substring(receiverName.indexOf(" ")+1).equals("")){
                                    item.screen.bindItem(sep);
                                    LabelledTextItem subject = new LabelledTextItem(null,
                                            null, receiverName.substring(receiverName.indexOf(" ")+1),
                                            null, null, null);
                                    subject.setLayout(0, 0, 1);
                                    item.screen.bindItem(subject);
                                    item.screen.bindItem(empty);
                                }
                                LabelledTextItem email = new LabelledTextItem(
                                        null,
                                        null,
                                        senderName+" "+TextUtils
                                                .translate("|:message_shareinfop"),
                                        "1", null, null);
                                email.setLayout(0, 0, 1);
                                String subShareURL = receiverName.indexOf(" ") < 0 ? receiverName : receiverName.substring(0,receiverName.indexOf(" "));
                                subShareURL = subShareURL.substring(subShareURL.lastIndexOf('=')+1);
                                // The parsed id is combined by bitwise OR with a fixed constant. A
                                // non-numeric id makes Long.parseLong throw, which ends onResult
                                // before the remaining rows are bound.
                                email.params = "#pagetype=12"
                                        + "#placeid="
                                        +(0xc0000000000000L | Long
                                                        .parseLong(subShareURL)) + "#";
                                email.setOffset(5007, 0);
                                item.screen.bindItem(email);
                                item.screen.bindItem(empty);
                            }
                            else if(shareURL.equals(UrlConfig.poiViewPath)){
                                if(!receiverName.substring(receiverName.indexOf(" ")+1).equals("")){
                                    item.screen.bindItem(sep);
                                    LabelledTextItem subject = new LabelledTextItem(null,
                                            null, receiverName.substring(receiverName.indexOf(" ")+1),
                                            null, null, null);
                                    subject.setLayout(0, 0, 1);
                                    item.screen.bindItem(subject);
                                    item.screen.bindItem(empty);
                                }
                                LabelledTextItem email = new LabelledTextItem(
                                        null,
                                        null,
                                        senderName+" "+TextUtils
                                                .translate("|:message_shareinfop"),
                                        "1", null, null);
                                email.setLayout(0, 0, 1);
                                String subShareURL = receiverName.indexOf(" ") < 0 ? receiverName : receiverName.substring(0,receiverName.indexOf(" "));
                                subShareURL = subShareURL.substring(subShareURL.lastIndexOf('=')+1);
                                // Same as the place row, with page 30, a poiid parameter and a
                                // different constant.
                                email.params = "#pagetype=" + 30
                                        + "#poiid=" + (0x100000000000000L
                                                        | Long.parseLong(subShareURL)) + "#";
                                email.setOffset(5039, 0);
                                item.screen.bindItem(email);
                                item.screen.bindItem(empty);
                            }
                            else{
                                // Text that parses but matches no view path is shown as plain
                                // text.
                                item.screen.bindItem(sep);
                                LabelledTextItem subject = new LabelledTextItem(null,
                                        null, receiverName,
                                        null, null, null);
                                subject.setLayout(0, 0, 1);
                                item.screen.bindItem(subject);
                                item.screen.bindItem(empty);
                            }
                        }
                    }
                    else{
                        // An empty string instead of null keeps the forward params from containing
                        // the text "null", which is how string concatenation prints a null
                        // reference.
                        receiverName = "";
                        item.screen.bindItem(sep);
                        LabelledTextItem subject = new LabelledTextItem(null,
                                null, receiverName,
                                null, null, null);
                        subject.setLayout(0, 0, 1);
                        item.screen.bindItem(subject);
                        item.screen.bindItem(empty);
                    }
                    item.screen.bindItem(sep);

                    LabelledTextItem reply = new LabelledTextItem(null, null,
                            TextUtils
                                    .translate("|:message_reply"), "1",
                            null, null);
                    reply.setLayout(0, 0, 1);
                    reply.setOffset(5061,
                            0);
                    // The person id, name and url come from the uid, from and url parameters of
                    // the popup's title; the subject is the record title prefixed with RE:.
                    reply.params = "#pagetype=35"
                            + "#peopleid="
                            + TextUtils.findParam(
                                            item.screen.title, "uid")
                            + "#name="
                            + TextUtils.findParam(
                                            item.screen.title, "from")
                            + "#url="
                            + TextUtils.findParam(
                                            item.screen.title, "url")
                            + "#subject="
                            + "RE:" + record.getTitle() + "#";
                    item.screen.bindItem(reply);
                    item.screen.bindItem(empty);

                    item.screen.bindItem(sep);
                    LabelledTextItem forward = new LabelledTextItem(null,
                            null, TextUtils.translate("|:message_forward"),
                            "1", null, null);
                    forward.setLayout(0, 0, 1);
                    forward
                            .setOffset(5062, 0);
                    // The forward row carries the full receiver text, link and name included, and
                    // the title prefixed with FW:.
                    forward.params = "#pagetype=53"
                            + "#text="
                            + receiverName
                            + "#subject=" + "FW:" + record.getTitle() + "#";
                    item.screen.bindItem(forward);
                    item.screen.bindItem(empty);

                    item.screen.bindItem(sep);
                    // The delete row carries no params; only its offset 5063 sets it apart.
                    LabelledTextItem delete = new LabelledTextItem(null, null,
                           TextUtils.translate("|:message_del"),
                            "1", null, null);
                    delete.setLayout(0, 0, 1);
                    delete.setOffset(5063, 0);
                    item.screen.bindItem(delete);
                    // Cleared here after the rows are bound, as in each alert branch.
                    MainCanvas.setShowSpinner(false);
               }
            }
        }
    }
}

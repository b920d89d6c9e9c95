/*
 * Fills a profile-style screen with link rows once an asynchronous result arrives. The constructor
 * turns the shared spinner on. onResult runs under MainCanvas.lock and either reports an exception
 * as an alert or, for a String result, appends labelled rows to form.screen and turns the spinner
 * off. Rows carry '#key=value#' param strings built from the peopleid in the screen title or from
 * the left button's user.
 */
package unnamed;

public final class CommentShareListener
    implements ResultListener
{

    public CommentShareListener(MainCanvas maincanvas, Widget widget)
    {
        form = widget;
        owner = maincanvas;
        // The spinner stays on until onResult handles an exception or a String; any other result
        // type leaves it running.
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object obj)
    {
synchronized(MainCanvas.lock){
    // Results for a form whose screen is gone or has no items yet are dropped without any message.
    if(form != null && form.screen != null && form.screen.getItemCount() > 0)
        {
            // ServiceException is tested before the general Exception branch, so its getMessage
            // text is shown rather than toString.
            if(obj instanceof ServiceException)
            {
                MainCanvas.showAlert(((ServiceException)obj).getMessage(), IconCache.getIconById(52), 0);
                MainCanvas.setShowSpinner(false);
            } else
            if(obj instanceof Exception)
            {
                MainCanvas.showAlert(((Exception)obj).toString(), IconCache.getIconById(52), 0);
                MainCanvas.setShowSpinner(false);
            } else
            if(obj instanceof String)
            {
                // i is the layout slot, starting at 40: the spacer item takes 40, the empty view
                // 41, the count row 42 and the event row 43; with the location row shown that row
                // takes 44, send-message 45 and share 46, otherwise send-message takes 44 and
                // share 45.
                int i = 40;
                TextInputField textinputfield = new TextInputField(null, new int[] {
                    0, 0
                }, 10);
                textinputfield.setLayout(0, form.row, i);
                textinputfield.setFocused2(true);
                // One spacer item and one empty view are created once and added again around each
                // row as separators.
                LabelledTextItem labelledtextitem = new LabelledTextItem(null, null, "    ", null, null, null);
                labelledtextitem.setLayout(0, form.row, i++);
                EmptyLayoutView emptylayoutview = new EmptyLayoutView();
                emptylayoutview.setLayout(0, form.row, i++);
                form.screen.add(labelledtextitem);
                String s = TextUtils.translate("|:people_comment");
                // A result of "0" or "1" picks the alternate translated label; a result of "3"
                // gives "3 " followed by the people_comment text.
                if(obj.equals("0") || obj.equals("1"))
                    s = TextUtils.translate("|:people_comme");
                LabelledTextItem labelledtextitem1 = new LabelledTextItem(null, null, obj + " " + s, "www", null, null);
                labelledtextitem1.setLayout(0, form.row, i++);
                labelledtextitem1.setOffset(5021, 0);
                labelledtextitem1.params = "#pagetype=16#peopleid=" + TextUtils.findParam(form.screen.title, "peopleid") + "#";
                form.screen.add(labelledtextitem1);
                form.screen.add(emptylayoutview);
                form.screen.add(labelledtextitem);
                LabelledTextItem labelledtextitem2 = new LabelledTextItem(null, null, TextUtils.translate("|:people_event"), "www", null, null);
                labelledtextitem2.setLayout(0, form.row, i++);
                labelledtextitem2.setOffset(5034, 0);
                labelledtextitem2.params = "#pagetype=18#peopleid=" + TextUtils.findParam(form.screen.title, "peopleid") + "#";
                form.screen.add(labelledtextitem2);
                form.screen.add(emptylayoutview);
                // The location row needs both a left button and a known current location for its
                // user.
                if(form.screen.leftButton != null && form.screen.leftButton.getUser().getCurrentLocation() != null)
                {
                    form.screen.add(labelledtextitem);
                    LabelledTextItem labelledtextitem3 = new LabelledTextItem(null, null, TextUtils.translate("|:place_locatmh"), "www", null, null);
                    labelledtextitem3.setLayout(0, form.row, i++);
                    labelledtextitem3.setOffset(5056, 0);
                    form.screen.add(labelledtextitem3);
                    form.screen.add(emptylayoutview);
                }
                if(form.screen.leftButton != null)
                {
                    form.screen.add(labelledtextitem);
                    LabelledTextItem labelledtextitem4 = new LabelledTextItem(null, null, TextUtils.translate("|:people_sendmes"), "www", null, null);
                    labelledtextitem4.setLayout(0, form.row, i++);
                    labelledtextitem4.setOffset(5061, 0);
                    labelledtextitem4.params = "#pagetype=35#peopleid=" + form.screen.leftButton.getUser().getUserId() + "#name=" + form.screen.leftButton.getUser().getDisplayName() + "#url=" + form.screen.leftButton.getUser().getThumbnailUrl() + "#";
                    form.screen.add(labelledtextitem4);
                    form.screen.add(emptylayoutview);
                }
                if(form.screen.leftButton != null)
                {
                    form.screen.add(labelledtextitem);
                    LabelledTextItem labelledtextitem5 = new LabelledTextItem(null, null, TextUtils.translate("|:common_sharefri"), "www", null, null);
                    labelledtextitem5.setLayout(0, form.row, i);
                    labelledtextitem5.setOffset(5076, 0);
                    form.screen.add(labelledtextitem5);
                    form.screen.add(emptylayoutview);
                }
                MainCanvas.setShowSpinner(false);
            }
        }
}
    }

    private Widget form;
    private MainCanvas owner;
}

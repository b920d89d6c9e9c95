/*
 * Receives one service result for a page and updates that page while holding MainCanvas.lock. The
 * constructor turns the spinner on. onResult shows an alert for an exception. For a String count,
 * it appends a blank label, a count label that links to a people page and an empty view to the
 * widget's screen, then starts a follow-up request by people id whose reply goes to a
 * CommentShareListener.
 */
package unnamed;

public final class MessageSender
    implements ResultListener
{

    /**
     * The spinner is switched off only by onResult branches that get past the screen guard.
     */
    public MessageSender(MainCanvas mainCanvas, Widget widget)
    {
        screen = widget;
        app = mainCanvas;
        MainCanvas.setShowSpinner(true);
    }

    public final void onResult(Object result1)
    {
        synchronized (MainCanvas.lock){
            // Nothing is done when the widget or its screen is gone, or when the screen has no
            // items.
            if(screen == null || screen.screen == null || screen.screen.getItemCount() <= 0 || screen == null || screen.screen == null)
            {
                return;
            }
            if(result1 instanceof ServiceException){
                MainCanvas.showAlert(((ServiceException)result1).getMessage(), IconCache.getIconById(52), 0);
                MainCanvas.setShowSpinner(false);
            } else if(result1 instanceof Exception){
                MainCanvas.showAlert(((Exception)result1).toString(), IconCache.getIconById(52), 0);
                MainCanvas.setShowSpinner(false);
            } else if(result1 instanceof String)
            {
                TextInputField textfield = new TextInputField(null, new int[] {
                    0, 0
                }, 10);
                textfield.setLayout(0, screen.row, 30);
                textfield.setFocused2(true);
                LabelledTextItem labelledtextitem = new LabelledTextItem(null, null, "    ", null, null, null);
                labelledtextitem.setLayout(0, screen.row, 30);
                EmptyLayoutView emptyview = new EmptyLayoutView();
                emptyview.setLayout(0, screen.row, 31);
                screen.screen.addItem(labelledtextitem);
                String s1 = TextUtils.translate("|:people_places");
                // Only the strings 0 and 1 take the singular label. For 3, the text reads 3
                // followed by the translated people_places.
                if(result1.equals("0") || result1.equals("1"))
                {
                    s1 = TextUtils.translate("|:people_place");
                }
                // The string must parse as an int. A nonzero count gives the label the link value
                // www, and zero gives none. Non-numeric text throws NumberFormatException out of
                // onResult.
                LabelledTextItem labelledtextitem2 = new LabelledTextItem(null, null, (new StringBuffer()).append(result1).append(" ").append(s1).toString(), 0 != Integer.parseInt((String)result1) ?"www":null, null, null);
                labelledtextitem2.setLayout(0, screen.row, 32);
                labelledtextitem2.setOffset(5020, 0);
                // For a title with peopleid=7, the params become #pagetype=15#peopleid=7#.
                String s = TextUtils.findParam(screen.screen.title, "peopleid");
                labelledtextitem2.params  ="#pagetype=15#peopleid=" + s + "#";
                screen.screen.addItem(labelledtextitem2);
                screen.screen.addItem(emptyview);
                MainCanvas.setShowSpinner(false);
                // The follow-up id comes from the page's "peopleid" parameter and must parse as a
                // long. The returned id is kept in PageNavigator.pendingRequestId.
                PageNavigator.pendingRequestId = MainCanvas.connection.getService().requestByPeopleId(Long.parseLong(s), new CommentShareListener(app, screen));
            }
        }
    }

    private MainCanvas app;
    private Widget screen;
}

/*
 * Handles the reply to posting a comment: the spinner is shown from construction, and on the reply
 * errors are reported or, on a String result, the first page of entries for that screen is
 * reloaded. All work runs under MainCanvas.lock and only while the view's screen exists with a
 * state above zero.
 */
package unnamed;

public final class CommentResultHandler2 implements ResultListener {

	private MainCanvas activity;
	
	private Widget view;
	
	public CommentResultHandler2(final MainCanvas activity, final Widget view) {
		super();
		
		this.view = view;
		this.activity = activity;
		
		MainCanvas.setShowSpinner(true);
	}
	
	public final void onResult(final Object result) {
		synchronized (MainCanvas.lock) {
			if (view != null && view.screen != null) {
				if (view.screen.getState() > 0) {
					if (result instanceof ServiceException) {
						MainCanvas.setShowSpinner(false);
						MainCanvas.showAlert(((ServiceException) result).getMessage(),
								IconCache.getIconById(52),
								0);		
					} else if (result instanceof Exception) {
						// Other exceptions also turn the spinner off.
						MainCanvas.setShowSpinner(false);
						MainCanvas.showAlert(((Exception) result).toString(),
								IconCache.getIconById(52),
								0);	
					} else if (result instanceof String) {
						// The spinner goes off here, but the PlaceResultHandler created below
						// turns it on again in its constructor until the reloaded list arrives.
						MainCanvas.setShowSpinner(false);
						
						view.screen.offsetX = 0;
		                // The reload restarts at offset 0 and asks for 10 entries, the page size
		                // at which PlaceResultHandler adds a next link.
		                final long poiId = Long.parseLong(TextUtils.findParam(view.screen.title, "peopleid"));
		                final int txid = MainCanvas.connection.getCache().fetchPlaces(
		                		poiId, 10, view.screen.offsetX, 
		                		new PlaceResultHandler(activity, view.screen, 0));
						PageNavigator.pendingRequestId = txid;
					} 
					
					// This runs for every result type, so the comment field is cleared and
					// reselected whether or not the post succeeded.
					final Widget widget = view.screen.panel.findItem("commenttext", view.layer);
					if (widget != null && widget instanceof InputField) {
						final InputField input = (InputField) widget;
						input.setSelected(true);
						input.setValue("");
					}
					
					if (view != null && view instanceof ExpandableItem) {
						final ExpandableItem expandable = (ExpandableItem) view;
						expandable.clearNeedsLayout(false);
						expandable.setSelected(true);
					}
					
					view.screen.dismissed = true;
				}
			}
		}
	}
}

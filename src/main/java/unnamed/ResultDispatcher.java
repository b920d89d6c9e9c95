/*
 * Applies a finished task's result to one widget while holding the shared MainCanvas.lock. Each
 * accepted result uses up one unit of the target screen's pendingCount, and once that count is
 * zero or below, later results are dropped. Byte arrays are decoded into images and stored in the
 * way the widget type calls for. ServiceException results are ignored, and any other Throwable is
 * shown to the user as an alert. A null target makes every result a no-op.
 */
package unnamed;

public final class ResultDispatcher implements ResultListener {

    private MainCanvas ui;

    private Widget target;

    public ResultDispatcher(MainCanvas ui, Widget target) {
        this.target = target;
        this.ui = ui;
    }

    public final void onResult(Object result) {
        // Holding the lock keeps the pendingCount check, its decrement and the widget update
        // together against other threads using the same lock.
        synchronized (MainCanvas.lock) {
            if (target != null) {
                // Results arriving after the screen's pending count is used up are discarded
                // without touching the widget.
                if (target.screen != null && target.screen.pendingCount <= 0) {
                    return;
                }
                if (target.screen != null) {
                    target.screen.pendingCount--;
                }

                // ServiceException is tested first, so service-level failures never reach the
                // alert branch below.
                if (result instanceof ServiceException) {
                    // nothing
                } else if (result instanceof byte[]) {
                    // This ItemListWidget test stands apart from the if-else chain that follows,
                    // so the same bytes are checked again against the types below.
                    if (target instanceof ItemListWidget) {
                        Object image = IconCache.decodeImage((byte[]) result);
                        if (image != null) {
                            target.userData = image;
                        }
                    }
                    if (target instanceof ContactRow) {
                        Object image = IconCache.decodeImage((byte[]) result);
                        if (image != null) {
                            target.userData = image;
                        }
                    } else if (target instanceof ImageItem) {
                        ImageItem imagebox = (ImageItem) target;

                        byte[] buf = (byte[]) result;
                        // Reads the first three bytes as a GIF signature, so the buffer has to
                        // hold at least three bytes. GIF data gets a frame decoder, and anything
                        // else is decoded as a single image.
                        if (buf[0] == 'G' && buf[1] == 'I' && buf[2] == 'F') {

                            GifDecoder decoder = new GifDecoder();
                            IconCache.readImageStream(decoder, buf);
                            imagebox.setFrameSource(decoder);

                        } else {
                            imagebox
                                    .setContent(IconCache
                                            .decodeImage(buf));
                        }
                    } else if (target instanceof ContentPanel) {
                        ((ContentPanel) target).setContent(IconCache
                                .decodeImage((byte[]) result));
                    }
                } else if (result instanceof Throwable) {
                    // Throwables from a task's run are surfaced here by their message.
                    MainCanvas.showAlert(((Throwable) result).getMessage(),
                            IconCache.getIconById(52), 0);
                }

            }
        }
    }

}

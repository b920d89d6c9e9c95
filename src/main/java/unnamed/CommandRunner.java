package unnamed;

/**
 * The menu code's name for EventDispatcher's queue: a chosen menu item is queued as the pending
 * event, as PopupMenu does.
 */
public final class CommandRunner {

    private CommandRunner() {
    }

    /**
     * Only records the item as EventDispatcher's pending message.
     */
    public static void run(PlainItem item) {
        EventDispatcher.setPendingMessage(item);
    }

    public static Widget getFocusedWidget() {
        return EventDispatcher.getLastItem();
    }
}

package unnamed;

/**
 * ContactRow's name for EventDispatcher: a selected row queues itself as the action item, as its
 * twin ItemListWidget does.
 */
public final class CommandHandler {

    private CommandHandler() {
    }

    /**
     * Only records the row as EventDispatcher's action item.
     */
    public static void handle(Widget item) {
        EventDispatcher.setActionItem(item);
    }
}

package unnamed;

/**
 * ExpandableItem's name for EventDispatcher: a pressed button queues itself as the action item.
 */
public final class Dispatcher {

    private Dispatcher() {
    }

    /**
     * Only records the pressed item as EventDispatcher's action item.
     */
    public static void setActionItem(Widget item) {
        EventDispatcher.setActionItem(item);
    }
}

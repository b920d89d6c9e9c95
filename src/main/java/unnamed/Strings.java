package unnamed;

/** The icons of IconCache by id, under the name EventDispatcher uses. */
public final class Strings {
    /**
     * Same as getIconById; both forward to IconCache.getIconById.
     */
    public static Object get(int id) {
        return IconCache.getIconById(id);
    }

    public static Object getIconById(int id) {
        return IconCache.getIconById(id);
    }
}

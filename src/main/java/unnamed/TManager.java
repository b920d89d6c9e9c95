package unnamed;

/**
 * The name PlaceSaveListener gives MainCanvas. Like App it is never created: TManager.x reaches
 * MainCanvas's static state.
 */
public final class TManager extends MainCanvas {

    /**
     * Private constructor, so only the inherited statics are ever used.
     */
    private TManager() {
    }
}

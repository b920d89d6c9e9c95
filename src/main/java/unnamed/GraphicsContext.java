package unnamed;

/** A GraphicsHandle on the canvas's Graphics; the name MainCanvas.paint uses. */
public final class GraphicsContext extends GraphicsHandle {
    /**
     * Only passes the Graphics object on; this class adds no behaviour.
     */
    public GraphicsContext(Object graphics) {
        super(graphics);
    }
}

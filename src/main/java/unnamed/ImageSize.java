package unnamed;

/**
 * The SIZE struct of an ad's MEDIA item; the client reads nothing from it.
 */
public class ImageSize {
}

package unnamed;

/**
 * An element node; TagNode is the only kind.
 */
public abstract class XmlElement extends XmlNode {
}

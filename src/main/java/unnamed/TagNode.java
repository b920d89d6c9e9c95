package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Tag node of the xml tree structure
 */
public final class TagNode extends XmlElement {

	/**
	 * An URI or prefix of the current node
	 */
	protected String namespace;
	/**
	 * Name of current node
	 */
	protected String localName;
	/**
	 * Vector of String arrays, where each array contains
	 * attribute (namespace, name, value)
	 */
	private Vector attributes;
	/**
	 * Parent node of the tag
	 */
	private XmlNode parent;
	/**
	 * List of namespace declarations (prefix, URI)
	 */
	private Vector declarations;

	 /**
	   * Looks up an element by namespace and name. The lookup
	   * is delegated to the parent node when one is set.
	   *
	   * @return The element found
	   */
	public final TagNode createElement(String namespace,String name) {
	    // Lookup always resolves at the topmost node that has no parent.
	    if(parent == null) {
			return super.createElement(namespace, name);
	    } else {
			return parent.createElement(namespace, name);
	    }
	  }

	/** 
	  * Returns the attribute value for the specified 
	  * attribute index.
	  *
	  * @param index The attribute position in a current index
	  * @return An instance of attribute specified by an <code>index</code>
	  */
	public final String getAttributeValue(int index) {
		// The index must be within the attribute list, and at least one attribute must have been
		// set. Each entry is (namespace, name, value).
		String[] item = (String[])this.attributes.elementAt(index);
		return item[2];
	}

	 /**
	  * Returns the local portion of the name of this tag.
	  * 
	  * @return The name of XML element as specified in a document, not 
	  *  including the namespace prefix.
	  */	
	public final String getLocalName() {
		return this.localName;
	}

	/**
	 * The local name, under the name LoginTask uses.
	 */
	public final String name() {
		return this.localName;
	}
	
	 /**
	  *
	  * Reads XML element from XML stream.
	  *
	  * @param parser Instance of XML stream parser
	  * @throws IOException An exception occurs during read operation from
	  * 		specified XML stream instance
	  */	
	public final void readFrom(XmlPullParser parser) throws IOException, XmlPullParserException {
        
		//
		// Collect namespace declarations opened at this depth
		//
		int n0 = parser.getNamespaceCount(parser.getDepth() - 1);

		//
		// Read name declarations 
		//
		for(int i = n0; i < parser.getNamespaceCount(parser.getDepth()); i++) {

			// Namespace declarations opened at this depth are the range between the previous
			// depth's count and the current one.
			final String name = parser.getNamespacePrefix(i);
			final String namespace = parser.getNamespaceUri(i);
			if(this.declarations == null) {
				this.declarations = new Vector();
			}
			this.declarations.addElement(new String[] {name,namespace});
		}

		//
		// Read attributes if specified
		//
		for(int i = 0; i < parser.getAttributeCount(); i++) {
			// Attributes go through setAttribute, so a repeated name replaces the earlier value.
			this.setAttribute(parser.getAttributeNamespace(i),
				parser.getAttributeName(i),
				parser.getAttributeValue(i));
		}
		
		//
		// Check if this tag is empty
		//
		if(parser.isEmptyElementTag() != true) {
			//
			// Read child nodes
			//
			parser.nextToken();
			super.readFrom(parser);
			
			// An element with no children gets an empty child added, so it is written back as an
			// open/close pair.
			if(getChildCount() == 0) {
				addChild(7,"");
			}
		} else {
			
			//
			// Skip the empty tag
			//
			parser.nextToken();
			
		}
		
        
		//
		// Then wait the closing code of this tag
		//
		parser.require(3, this.namespace,
			this.localName);

		//
		// Read next tag
		//
		parser.nextToken();

	}

	/**
     * Sets new name and value for the attribute. Replaces
     * a lastly found attribute.
	  */
	private void setAttribute(String namespace, 
		String name, String value) {
		
		// The Vector is created on first use. A node with no attributes keeps it null.
		if(this.attributes == null) {
			this.attributes = new Vector();
		}
		
		//
		// Avoid usage of null namespace
		//
		if(namespace == null) {
			namespace = "";
		}

		//
		// Replace or remove an existing attribute
		//
		for(int i = this.attributes.size()-1; i >= 0; i--) {

			String[] oldAttribute = (String[])
				this.attributes.elementAt(i);

			// The namespace is normalized to "" above, so equals never compares against a null
			// namespace.
			if(oldAttribute[0].equals(namespace) &&
				oldAttribute[1].equals(name)) {

				// A null value deletes the attribute instead of storing null.
				if(value == null) {
					//
					// Remove attribute
					//
					this.attributes.removeElementAt(i);
				} else {
					oldAttribute[2] = value;
				}
				
				// Exit
				return;
			}
		}

		// Append new attribute containing its
		// namespace, name, and value
		this.attributes.addElement(new String[] {namespace,name,value});
	}
	
	/**
	 * Associates current with specified XML node.
	 * @param parent A parent node to set
	 */
	protected final void setParent(XmlNode parent) {
		this.parent = parent;
	}
	
	/**
	 * Writes data of current node to the xml stream
 	 */
	public final void writeTo(XmlWriter writer)
		throws IOException {

		//
		// Write declarations if any attaches
		//
		if(this.declarations != null) {
			
			// Prefixes are declared before startTag so the writer binds them to this element.
			for(int i = 0; i < this.declarations.size(); i++) {
				//
				// Write declaration
				//
				writer.setPrefix(((String[])
						this.declarations.elementAt(i))[0],
						((String[])
						this.declarations.elementAt(i))[1]);
			}
		}
		
		//
		// Write current element
		//
		writer.startTag(this.namespace,this.localName);

		//
		// Write attributes
		//
		int len = this.attributes == null ? 0 :  this.attributes.size();
		
		for(int i =  0; i < len; i++) {
			// The values are written through getAttributeValue, in insertion order.
			writer.attribute(((String[])
					this.attributes.elementAt(i))[0],
					((String[])
					this.attributes.elementAt(i))[1],
					getAttributeValue(i));
		}

		//
		// Write content
		//
		writeChildren(writer);

		//
		// Write closing tag
		//
		writer.endTag(this.namespace,this.localName);

	}
	 
}

/*
 * Stand-in for WebKit's DOMElement binding: a W3C Element over an HtmlUnit element.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class DOMElement extends DOMNode implements Element {

    public DOMElement(long pointer, DOMFactory factory) {
        super(pointer, factory);
    }

    private Element element() {
        return (Element)node;
    }

    public String getTagName() { return element().getTagName(); }
    public String getAttribute(String name) { return element().getAttribute(name); }
    public void setAttribute(String name, String value) { element().setAttribute(name, value); }
    public void removeAttribute(String name) { element().removeAttribute(name); }
    public Attr getAttributeNode(String name) { return element().getAttributeNode(name); }
    public Attr setAttributeNode(Attr attr) { return element().setAttributeNode((Attr)raw(attr)); }
    public Attr removeAttributeNode(Attr attr) { return element().removeAttributeNode((Attr)raw(attr)); }
    public NodeList getElementsByTagName(String name) { return element().getElementsByTagName(name); }
    public String getAttributeNS(String uri, String name) { return element().getAttributeNS(uri, name); }
    public void setAttributeNS(String uri, String name, String value) { element().setAttributeNS(uri, name, value); }
    public void removeAttributeNS(String uri, String name) { element().removeAttributeNS(uri, name); }
    public Attr getAttributeNodeNS(String uri, String name) { return element().getAttributeNodeNS(uri, name); }
    public Attr setAttributeNodeNS(Attr attr) { return element().setAttributeNodeNS((Attr)raw(attr)); }
    public NodeList getElementsByTagNameNS(String uri, String name) { return element().getElementsByTagNameNS(uri, name); }
    public boolean hasAttribute(String name) { return element().hasAttribute(name); }
    public boolean hasAttributeNS(String uri, String name) { return element().hasAttributeNS(uri, name); }
    public TypeInfo getSchemaTypeInfo() { return element().getSchemaTypeInfo(); }
    public void setIdAttribute(String name, boolean isId) { element().setIdAttribute(name, isId); }
    public void setIdAttributeNS(String uri, String name, boolean isId) { element().setIdAttributeNS(uri, name, isId); }
    public void setIdAttributeNode(Attr attr, boolean isId) { element().setIdAttributeNode((Attr)raw(attr), isId); }
}

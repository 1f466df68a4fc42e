/*
 * Stand-in for WebKit's DOMNode binding: a W3C Node over the HtmlUnit node behind a NativeMemory
 * handle; every method delegates to that node (Node arguments may be bindings or proxies).
 */
package com.teamdev.jxbrowser.webkit.webkit;

import com.jniwrapper.NativeMemory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * Answers every W3C Node call from the HtmlUnit node stored under the handle. Node arguments pass
 * through the factory's raw, so a binding or proxy reaches HtmlUnit as the node behind it;
 * returned nodes, lists and maps are HtmlUnit's own, unbound.
 */
public class DOMNode implements Node {

    private final long pointer;
    final Node node;
    final DOMFactory factory;

    public DOMNode(long pointer, DOMFactory factory) {
        this.pointer = pointer;
        // The handle must hold a Node, else this cast throws ClassCastException.
        this.node = (Node)NativeMemory.get(pointer);
        this.factory = factory;
    }

    /**
     * The NativeMemory handle of the HtmlUnit node.
     */
    public long getPointer() {
        return pointer;
    }

    Node raw(Node node) {
        return (Node)factory.raw(node);
    }

    public String getNodeName() { return node.getNodeName(); }
    public String getNodeValue() { return node.getNodeValue(); }
    public void setNodeValue(String value) { node.setNodeValue(value); }
    public short getNodeType() { return node.getNodeType(); }
    public Node getParentNode() { return node.getParentNode(); }
    public NodeList getChildNodes() { return node.getChildNodes(); }
    public Node getFirstChild() { return node.getFirstChild(); }
    public Node getLastChild() { return node.getLastChild(); }
    public Node getPreviousSibling() { return node.getPreviousSibling(); }
    public Node getNextSibling() { return node.getNextSibling(); }
    public NamedNodeMap getAttributes() { return node.getAttributes(); }
    public Document getOwnerDocument() { return node.getOwnerDocument(); }
    public Node insertBefore(Node child, Node ref) { return node.insertBefore(raw(child), raw(ref)); }
    public Node replaceChild(Node child, Node old) { return node.replaceChild(raw(child), raw(old)); }
    public Node removeChild(Node old) { return node.removeChild(raw(old)); }
    public Node appendChild(Node child) { return node.appendChild(raw(child)); }
    public boolean hasChildNodes() { return node.hasChildNodes(); }
    public Node cloneNode(boolean deep) { return node.cloneNode(deep); }
    public void normalize() { node.normalize(); }
    public boolean isSupported(String feature, String version) { return node.isSupported(feature, version); }
    public String getNamespaceURI() { return node.getNamespaceURI(); }
    public String getPrefix() { return node.getPrefix(); }
    public void setPrefix(String prefix) { node.setPrefix(prefix); }
    public String getLocalName() { return node.getLocalName(); }
    public boolean hasAttributes() { return node.hasAttributes(); }
    public String getBaseURI() { return node.getBaseURI(); }
    public short compareDocumentPosition(Node other) { return node.compareDocumentPosition(raw(other)); }
    public String getTextContent() { return node.getTextContent(); }
    public void setTextContent(String text) { node.setTextContent(text); }
    public boolean isSameNode(Node other) { return node.isSameNode(raw(other)); }
    public String lookupPrefix(String uri) { return node.lookupPrefix(uri); }
    public boolean isDefaultNamespace(String uri) { return node.isDefaultNamespace(uri); }
    public String lookupNamespaceURI(String prefix) { return node.lookupNamespaceURI(prefix); }
    public boolean isEqualNode(Node other) { return node.isEqualNode(raw(other)); }
    public Object getFeature(String feature, String version) { return node.getFeature(feature, version); }
    public Object setUserData(String key, Object data, UserDataHandler handler) { return node.setUserData(key, data, handler); }
    public Object getUserData(String key) { return node.getUserData(key); }
}

/*
 * Stand-in for WebKit's factory of DOM objects: it gives the bindings (DOMNode, DOMEvent and their
 * subclasses) as proxies of the W3C interfaces. A proxy call goes to the binding's public method
 * of the same name and parameter types, else to the same method of the HtmlUnit object behind it;
 * proxy and binding arguments reach them as HtmlUnit nodes, and a returned node comes back as a
 * proxy of the method's declared interface.
 */
package com.teamdev.jxbrowser.webkit.webkit;

import com.jniwrapper.NativeMemory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMFactory {

    /**
     * One handle per HtmlUnit node, so that every binding of a node has the same pointer.
     */
    private static final Map<Node, Long> pointers = new WeakHashMap<Node, Long>();

    /**
     * A proxy of the interface over the binding (a proxy of an element also implements Element).
     */
    public Object wrap(Object binding, Class<?> iface) {
        Object target = binding instanceof DOMNode ? ((DOMNode)binding).node : ((DOMEvent)binding).event;
        Class<?>[] interfaces = binding instanceof Element && !Element.class.isAssignableFrom(iface)
                ? new Class<?>[]{iface, Element.class} : new Class<?>[]{iface};
        return Proxy.newProxyInstance(DOMFactory.class.getClassLoader(), interfaces, new Handler(binding, target));
    }

    /**
     * The binding behind a proxy, else the object itself.
     */
    public Object unwrap(Object object) {
        if (object != null && Proxy.isProxyClass(object.getClass())
                && Proxy.getInvocationHandler(object) instanceof Handler) {
            return ((Handler)Proxy.getInvocationHandler(object)).binding;
        }
        return object;
    }

    /**
     * The binding of an HtmlUnit node: a DOMElement, a DOMDocument or else a DOMNode; null for null.
     */
    public DOMNode bind(Node node) {
        if (node == null) {
            return null;
        }
        long pointer;
        synchronized (pointers) {
            Long handle = pointers.get(node);
            if (handle == null) {
                handle = NativeMemory.put(node);
                pointers.put(node, handle);
            }
            pointer = handle;
        }
        if (node instanceof Element) {
            return new DOMElement(pointer, this);
        }
        // An HTML page gets a plain DOMDocument and an element a plain DOMElement here, unlike
        // WebKit, which wraps each node in the binding of its most specific class (a
        // DOMHTMLDocument for an HTML page).
        return node instanceof Document ? new DOMDocument(pointer, this) : new DOMNode(pointer, this);
    }

    /**
     * The HtmlUnit node behind a proxy or binding, else the object itself.
     */
    Object raw(Object object) {
        Object binding = unwrap(object);
        return binding instanceof DOMNode ? ((DOMNode)binding).node : binding;
    }

    private class Handler implements InvocationHandler {
        final Object binding;
        final Object target;

        Handler(Object binding, Object target) {
            this.binding = binding;
            this.target = target;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object[] arguments = args == null ? null : new Object[args.length];
            for (int i = 0; arguments != null && i < args.length; i++) {
                arguments[i] = raw(args[i]);
            }
            Object result;
            try {
                result = call(binding, method, arguments);
            } catch (NoSuchMethodException e) {
                try {
                    result = call(target, method, arguments);
                } catch (NoSuchMethodException e2) {
                    throw new UnsupportedOperationException(method.toString());
                }
            }
            Class<?> type = method.getReturnType();
            if (result instanceof Node && Node.class.isAssignableFrom(type)) {
                return wrap(result instanceof DOMNode ? result : bind((Node)result), type);
            }
            return result;
        }

        private Object call(Object object, Method method, Object[] arguments) throws Throwable {
            Method own = object.getClass().getMethod(method.getName(), method.getParameterTypes());
            try {
                return own.invoke(object, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}

package rs.lib.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtil {

    /**
     * The first child element with that tag name; with create, a new one is appended when none is there.
     */
    public static Node getChild(Element parent, String name, boolean create) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) return n;
        }
        if (!create) return null;
        return parent.appendChild(parent.getOwnerDocument().createElement(name));
    }

    /**
     * null when the element or the attribute is missing.
     */
    public static String getAttribute(Element e, String name) {
        if (e == null || !e.hasAttribute(name)) return null;
        return e.getAttribute(name);
    }

    public static String getAttribute(Element parent, String childName, String name) {
        return getAttribute((Element) getChild(parent, childName, false), name);
    }

    public static String format(Element e) {
        if (e == null) return null;
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(w));
            return w.toString();
        } catch (Exception ex) {
            return e.toString();
        }
    }
}

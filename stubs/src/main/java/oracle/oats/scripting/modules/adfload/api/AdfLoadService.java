// Stand-in for the scripting host's ADF service: solves variables from the last response of the
// HTTP service it shares the variable store with. The two int arguments of getAdfVariable change
// nothing here: the first node that the XPath selects is taken.
package oracle.oats.scripting.modules.adfload.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import oracle.oats.scripting.modules.http.api.HTTPService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdfLoadService {
    /** INPUT: the page's HTML (a partial response's CDATA fragments); RICHCOMPONENT: its component tree. */
    public enum VariableType { INPUT, RICHCOMPONENT }

    private static final Pattern DECLARATION = Pattern.compile("new (AdfRich\\w+)\\('([^']*)',\\{(.*?)\\}\\)"),
            ATTRIBUTE = Pattern.compile("'([^']*)':'([^']*)'"), CDATA = Pattern.compile("<!\\[CDATA\\[(.*?)\\]\\]>", Pattern.DOTALL);
    private final HTTPService http;

    public AdfLoadService(HTTPService http) { this.http = http; }

    public AdfVariable getAdfVariable(String name, String path, String recordedValue, int unused1, int unused2, VariableType type, HTTPService.EncodeOptions encode) {
        return new AdfVariable(name, path, type, encode);
    }

    public void solveGroupAdf(AdfVariable[] vars) throws Exception {
        Node[] roots = new Node[VariableType.values().length]; // each kind of tree built once, when first needed
        for (AdfVariable v : vars) {
            int kind = v.type.ordinal();
            if (roots[kind] == null) roots[kind] = v.type == VariableType.INPUT ? HTTPService.html(fragments()) : components();
            http.set(v.name, HTTPService.xpath(roots[kind], v.path, 0), v.encode);
        }
    }

    private String fragments() {
        Matcher m = CDATA.matcher(http.lastResponse);
        StringBuilder html = new StringBuilder();
        while (m.find()) html.append(m.group(1));
        return html.length() > 0 ? html.toString() : http.lastResponse;
    }

    /** Each declaration new AdfRichXxx('fullId',{'attr':'value',...}) becomes an element under the
     *  declared component whose fullId followed by ':' is the longest prefix of its own. */
    private Document components() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement("components"));
        Map<String, Element> declared = new LinkedHashMap<>();
        for (Matcher m = DECLARATION.matcher(http.lastResponse); m.find(); ) {
            Element e = doc.createElement(m.group(1));
            e.setAttribute("fullId", m.group(2));
            for (Matcher a = ATTRIBUTE.matcher(m.group(3)); a.find(); ) e.setAttribute(a.group(1), a.group(2));
            declared.put(m.group(2), e);
        }
        declared.forEach((id, e) -> {
            String parent = null;
            for (String other : declared.keySet())
                if (id.startsWith(other + ":") && (parent == null || other.length() > parent.length())) parent = other;
            (parent == null ? doc.getDocumentElement() : declared.get(parent)).appendChild(e);
        });
        return doc;
    }
}

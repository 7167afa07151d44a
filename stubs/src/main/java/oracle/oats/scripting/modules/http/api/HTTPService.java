// Stand-in for the scripting host's HTTP service: real HTTPS requests with one cookie store per
// virtual user, {{name}} and {{name,fallback}} variables, and solves from the last response.
// Server certificates are not verified: the servers under test use self-signed ones.
package oracle.oats.scripting.modules.http.api;

import java.io.StringReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HTTPService {
    public enum Source { Html }
    public enum EncodeOptions { None, XMLDecode }

    public static class Param {
        final String name, value;

        Param(String name, String value) { this.name = name; this.value = value; }
    }

    public final Map<String, String> variables;
    /** The body of the last response. */
    public String lastResponse = "";
    private final HttpClient follow, noFollow;
    private String userAgent, acceptLanguage;

    public HTTPService(Map<String, String> variables) throws Exception {
        this.variables = variables;
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).sslContext(ssl)
                .cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        follow = builder.followRedirects(HttpClient.Redirect.NORMAL).build();
        noFollow = builder.followRedirects(HttpClient.Redirect.NEVER).build();
    }

    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public void setAcceptLanguage(String acceptLanguage) { this.acceptLanguage = acceptLanguage; }

    public Param param(String name, String value) { return new Param(name, value); }
    /** name=value, split at the first '='. */
    public Param param(String nameValue) {
        int i = nameValue.indexOf('=');
        return new Param(nameValue.substring(0, i), nameValue.substring(i + 1));
    }
    public Param[] querystring(Param[] params) { return params; }
    public Param[] postdata(Param[] params) { return params; }
    public Header[] headers(Header[] headers) { return headers; }
    /**
     * The action argument is ignored in this stub: each header given replaces any header of the
     * same name, compared case-insensitively. The scripting host's header actions are not applied
     * here.
     */
    public Header header(String name, String value, Header.HeaderAction action) { return new Header(name, value); }

    public void get(int recId, String url, Param[] query, Header[] headers, boolean followRedirects, String requestCharset, String responseCharset) throws Exception {
        send(recId, "GET", url, query, null, headers, followRedirects, requestCharset, responseCharset);
    }

    public void post(int recId, String url, Param[] query, Param[] postdata, Header[] headers, boolean followRedirects, String requestCharset, String responseCharset) throws Exception {
        String form = encode(postdata, charset(requestCharset));
        send(recId, "POST", url, query, new String[]{"application/x-www-form-urlencoded", form}, headers, followRedirects, requestCharset, responseCharset);
    }

    public void multipartPost(int recId, String url, Param[] query, Param[] postdata, Header[] headers, String boundary, boolean followRedirects, String requestCharset, String responseCharset) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Param p : postdata)
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(eval(p.name)).append("\"\r\n\r\n").append(eval(p.value)).append("\r\n");
        body.append("--").append(boundary).append("--\r\n");
        send(recId, "POST", url, query, new String[]{"multipart/form-data; boundary=" + boundary, body.toString()}, headers, followRedirects, requestCharset, responseCharset);
    }

    private void send(int recId, String method, String url, Param[] query, String[] typeAndBody, Header[] headers, boolean followRedirects, String requestCharset, String responseCharset) throws Exception {
        Charset requestCs = charset(requestCharset);
        url = eval(url);
        if (query != null) url += (url.contains("?") ? "&" : "?") + encode(query, requestCs);
        Map<String, String> sent = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (userAgent != null) sent.put("User-Agent", userAgent);
        if (acceptLanguage != null) sent.put("Accept-Language", acceptLanguage);
        if (typeAndBody != null) sent.put("Content-Type", typeAndBody[0]);
        if (headers != null) for (Header h : headers) sent.put(h.name, eval(h.value));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(method, typeAndBody == null
                ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(typeAndBody[1], requestCs));
        sent.forEach(request::header);
        HttpResponse<byte[]> response = (followRedirects ? follow : noFollow).send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        lastResponse = new String(response.body(), charset(responseCharset));
        if (response.statusCode() >= 400)
            throw new Exception("request " + recId + ": " + method + " " + url + " answered " + response.statusCode() + ": " + lastResponse.split("\n", 2)[0]);
    }

    private static Charset charset(String name) { return Charset.forName(name == null ? "UTF-8" : name); }

    private String encode(Param[] params, Charset cs) {
        StringBuilder out = new StringBuilder();
        for (Param p : params)
            out.append(out.length() == 0 ? "" : "&").append(URLEncoder.encode(eval(p.name), cs)).append('=').append(URLEncoder.encode(eval(p.value), cs));
        return out.toString();
    }

    /** Replaces {{name}} and {{name,fallback}}; the fallback, used when name is unset, may itself hold {{...}}. */
    String eval(String s) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        for (int start; (start = s.indexOf("{{", i)) >= 0; ) {
            int end = start, depth = 0;
            while (end < s.length()) {
                if (s.startsWith("{{", end)) { depth++; end += 2; }
                else if (s.startsWith("}}", end)) { end += 2; if (--depth == 0) break; }
                else end++;
            }
            String inner = s.substring(start + 2, end - 2), value = variables.get(inner.split(",", 2)[0]);
            if (value == null && !inner.contains(",")) throw new IllegalStateException("variable not set: " + inner);
            out.append(s, i, start).append(value != null ? value : eval(inner.substring(inner.indexOf(',') + 1)));
            i = end;
        }
        return out.append(s.substring(i)).toString();
    }

    /** Group 1 of match number index in the last response body. */
    public void solve(String var, String regex, String message, boolean optional, Source source, int index, EncodeOptions encode) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(lastResponse);
        for (int n = 0; m.find(); n++) if (n == index) { set(var, m.group(1), encode); return; }
        if (!optional) throw new Exception(message);
        set(var, null, encode);
    }

    public void solveXPath(String var, String xpath, String recordedValue, int index, EncodeOptions encode) throws Exception {
        set(var, xpath(html(lastResponse), xpath, index), encode);
    }

    /** Sets var, or leaves it unset when value is null so that a {{var,fallback}} takes the fallback. */
    public void set(String var, String value, EncodeOptions encode) {
        if (value == null) variables.remove(var);
        else variables.put(var, encode == EncodeOptions.XMLDecode ? xmlDecode(value) : value);
    }

    static String xmlDecode(String s) {
        return Pattern.compile("&(amp|lt|gt|quot|apos|#x[0-9a-fA-F]+|#[0-9]+);").matcher(s).replaceAll(m -> {
            String e = m.group(1);
            String c = e.startsWith("#x") ? Character.toString(Integer.parseInt(e.substring(2), 16))
                    : e.startsWith("#") ? Character.toString(Integer.parseInt(e.substring(1)))
                    : Map.of("amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'").get(e);
            return Matcher.quoteReplacement(c);
        });
    }

    /** Parses HTML into a DOM with upper-case element names. */
    public static Node html(String text) throws Exception {
        DOMParser parser = new DOMParser();
        parser.setFeature("http://xml.org/sax/features/namespaces", false);
        parser.parse(new InputSource(new StringReader(text)));
        return parser.getDocument();
    }

    /** The text of node number index that the XPath selects, or null. */
    public static String xpath(Node root, String xpath, int index) throws Exception {
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, root, XPathConstants.NODESET);
        return index < nodes.getLength() ? nodes.item(index).getTextContent() : null;
    }
}

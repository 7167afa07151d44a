// Stand-in for the application under test and its sign-in server, which can't be had here: two HTTPS
// listeners on localhost whose pages hold just what the script reads from them. Every value the
// script solves is made new per session and checked when the script sends it back; a failed check
// answers 400 with the failing field's name on the body's first line.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    static final String HOME = "/homePage/faces/AtkHomePageWelcome", POLL = "pt1:r3:1:p1", POPUP = "pt1:_UISp9", LINK = "pt1:_UISlg2";
    static final char[] PASSWORD = "standin".toCharArray();
    /** One line for each sign-in, sign-off and return to the login page from a known window. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    public final HttpsServer app, signIn;
    final Map<String, String> users;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, String> signIns = new ConcurrentHashMap<>(), logins = new ConcurrentHashMap<>();
    final Set<String> windows = ConcurrentHashMap.newKeySet();
    final SecureRandom random = new SecureRandom();

    static class Session { String loop, user, state, viewState; boolean popup; }

    /** users: password by username. Port 0 takes a free port. */
    public AppServer(int appPort, int signInPort, Map<String, String> users) throws Exception {
        this.users = users;
        File store = new File("target/standin.p12");
        if (!store.exists()) {
            store.getParentFile().mkdirs();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) { keys.load(in, PASSWORD); }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        app = listen(appPort, ssl, this::app);
        signIn = listen(signInPort, ssl, this::signIn);
    }

    /** Usage: <app port> <sign-in port> <users csv with username and password columns>. */
    public static void main(String[] args) throws Exception {
        List<String> rows = Files.readAllLines(Path.of(args[2]));
        List<String> columns = List.of(rows.get(0).split(","));
        Map<String, String> users = new HashMap<>();
        for (String row : rows.subList(1, rows.size())) {
            String[] values = row.split(",", -1);
            users.put(values[columns.indexOf("username")], values[columns.indexOf("password")]);
        }
        AppServer server = new AppServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), users);
        System.out.println("application on port " + server.app.getAddress().getPort() + ", sign-in server on port " + server.signIn.getAddress().getPort());
    }

    static HttpsServer listen(int port, SSLContext ssl, HttpHandler handler) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", x -> {
            try { handler.handle(x); } catch (IllegalArgumentException e) { send(x, 400, e.getMessage()); }
        });
        server.start();
        return server;
    }

    void app(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), host = x.getRequestHeaders().getFirst("Host");
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        if (x.getRequestMethod().equals("GET") && path.matches("/homePage/(afr|images|resources|jsLibs)/.*")) { send(x, 200, ""); return; }
        check(path.equals(HOME), "path");
        Session s = sessions.get(String.valueOf(cookie(x, "session")));
        if (x.getRequestMethod().equals("POST")) { post(x, s, q, host); return; }
        if (s == null) {
            String id = token();
            sessions.put(id, s = new Session());
            x.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
        }
        String user = signIns.get(String.valueOf(cookie(x, "signin"))), loop = q.get("_afrLoop"), window = q.get("_afrWindowId");
        boolean signedInNow = s.user == null && user != null, knownWindow = window != null && windows.contains(window);
        if (signedInNow) s.user = user;
        if (loop == null || signedInNow) {
            s.loop = number();
            send(x, 200, "<html><head><script>var query = \"\";\nquery = _addParam(query, \"_afrLoop\", \"" + s.loop + "\");\n</script></head></html>");
            return;
        }
        check(loop.equals(s.loop), "_afrLoop");
        check(knownWindow || window == null || window.equals("null"), "_afrWindowId");
        if (s.user == null) {
            if (knownWindow) log("back at the login page from window " + window);
            x.getResponseHeaders().set("Location", "https://" + host.replaceAll(":\\d+$", "") + ":" + signIn.getAddress().getPort()
                    + "/oam/server/login?redirect=" + URLEncoder.encode("https://" + host + x.getRequestURI(), UTF_8));
            send(x, 302, "");
            return;
        }
        newState(s);
        String windowId = token();
        windows.add(windowId);
        send(x, 200, "<html><body>\n<iframe name=\"afr::PushIframe\" src=\"/homePage/afr/blank.html\"></iframe>\n"
                + "<form id=\"pt1:_UISform1\" method=\"post\" action=\"" + HOME + "?_adf.ctrl-state=" + s.state + "\">\n"
                + "<input name=\"pt1:r2:0:r2:0:ot1\" value=\"What's on your mind?\">\n"
                + "<select name=\"pt1:r2:0:r1:0:activ1:0:socTime\"><option value=\"DAYS7\">7 Days</option></select>\n"
                + "<input type=\"hidden\" name=\"org.apache.myfaces.trinidad.faces.FORM\" value=\"pt1:_UISform1\">\n"
                + "<input type=\"hidden\" name=\"javax.faces.ViewState\" value=\"" + s.viewState + "\">\n</form>\n<script>\n"
                + "new AdfRichRegion('pt1:r2',{});\nnew AdfRichRegion('pt1:r2:0:r2',{});\n"
                + "new AdfRichInputText('pt1:r2:0:r2:0:ot1',{'clientListeners':'{focus:enablePublisherComponent}','simple':'true','contentStyle':'vertical-align:middle; width:100%; padding:0px; font-size:larger; color:#747670; background:none; border:none;overflow:hidden;'});\n"
                + "new AdfRichRegion('pt1:r2:0:r1',{});\nnew AdfRichRegion('pt1:r2:0:r1:0:activ1',{});\n"
                + "new AdfRichSelectOneChoice('pt1:r2:0:r1:0:activ1:0:socTime',{'label':'Date Range'});\n"
                + "new AdfRichRegion('pt1:r3',{});\nnew AdfRichPoll('" + POLL + "',{'interval':'3000','immediate':'true'});\n"
                + "AdfPage.PAGE.__handleCachedPageForNewWindow('" + windowId + "');\n</script>\n</body></html>");
    }

    /** The poll, the popup fetch and the sign-off. */
    void post(HttpExchange x, Session s, Map<String, String> q, String host) throws IOException {
        check(s != null && s.user != null, "session");
        Map<String, String> f = form(x);
        check(String.valueOf(s.state).equals(q.get("_adf.ctrl-state")), "_adf.ctrl-state");
        check(String.valueOf(s.viewState).equals(f.get("javax.faces.ViewState")), "javax.faces.ViewState");
        if (!q.containsKey("_afrWindowMode")) {
            check(POLL.equals(f.get("event")), "event");
            check(POLL.equals(f.get("oracle.adf.view.rich.PROCESS")), "oracle.adf.view.rich.PROCESS");
            check(f.containsKey("event." + POLL), "event." + POLL);
            newState(s);
            send(x, 200, "<?xml version=\"1.0\"?>\n<partial-response><content action=\"" + HOME + "?_adf.ctrl-state=" + s.state + "&amp;_afrWindowMode=0\">"
                    + "<![CDATA[<input type=\"hidden\" name=\"javax.faces.ViewState\" value=\"" + s.viewState + "\">]]></content></partial-response>");
            return;
        }
        check(q.get("_afrWindowMode").equals("0"), "_afrWindowMode");
        if (POPUP.equals(f.get("event"))) {
            s.popup = true;
            send(x, 200, "<?xml version=\"1.0\"?>\n<partial-response><content><![CDATA[<a id=\"" + LINK + "\">Sign Out</a>"
                    + "<script>new AdfRichCommandLink('" + LINK + "',{'immediate':'true'});</script>]]></content></partial-response>");
            return;
        }
        check(LINK.equals(f.get("event")) && f.containsKey("event." + LINK), "event");
        check(s.popup && String.valueOf(f.get("oracle.adf.view.rich.DELTAS")).contains(POPUP), "oracle.adf.view.rich.DELTAS");
        sessions.values().remove(s);
        signIns.values().removeIf(s.user::equals);
        log("signed off: " + s.user);
        send(x, 200, "<html><body><form name=\"RedirectForm\" method=\"get\" action=\"https://" + host + HOME + "\"></form></body></html>");
    }

    void signIn(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        if (path.equals("/oam/server/login")) {
            String id = number();
            logins.put(id, query(x.getRequestURI().getRawQuery()).get("redirect"));
            StringBuilder page = new StringBuilder("<html><body>\n<form name=\"loginForm\" method=\"post\" action=\"/oam/server/auth_cred_submit\">\n");
            for (String[] field : new String[][]{{"request_id", "&amp;#45;" + id}, {"oam_mt", "false"}, {"ovm", "false"}, {"cloud", "true"},
                    {"buttonAction", "local"}, {"registrationUrl", "/register"}, {"trackRegistrationUrl", "/register/track"}})
                page.append("<input type=\"hidden\" name=\"").append(field[0]).append("\" value=\"").append(field[1]).append("\">\n");
            send(x, 200, page.append("</form>\n<a href=\"/password\">Forgot Password</a>\n</body></html>").toString());
            return;
        }
        check(path.equals("/oam/server/auth_cred_submit"), "path");
        Map<String, String> f = form(x);
        String id = String.valueOf(f.get("request_id")), back = id.startsWith("-") ? logins.remove(id.substring(1)) : null;
        check(back != null, "request_id");
        String user = f.getOrDefault("userid", ""), password = users.get(user);
        if (password == null || !password.equals(f.get("password"))) { send(x, 401, "userid or password"); return; }
        String cookie = token();
        signIns.put(cookie, user);
        log("signed in: " + user + ", " + x.getRequestHeaders().getFirst("User-Agent") + ", " + x.getRequestHeaders().getFirst("Accept-Language"));
        x.getResponseHeaders().add("Set-Cookie", "signin=" + cookie + "; Path=/");
        x.getResponseHeaders().set("Location", back);
        send(x, 302, "");
    }

    void log(String line) {
        System.out.println(line);
        lines.add(line);
    }

    /** A new control state and view state for the session's page. */
    void newState(Session s) {
        s.state = token();
        s.viewState = "!-" + token();
    }

    String number() { return Long.toString(random.nextLong() & Long.MAX_VALUE); }
    String token() { return Long.toString(random.nextLong() & Long.MAX_VALUE, 36); }

    static void check(boolean ok, String field) {
        if (!ok) throw new IllegalArgumentException(field);
    }

    static void send(HttpExchange x, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    static String cookie(HttpExchange x, String name) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "=([^;]*)").matcher(String.join(";", x.getRequestHeaders().getOrDefault("Cookie", List.of())));
        return m.find() ? m.group(1) : null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                map.put(URLDecoder.decode(nameValue[0], UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
            }
        return map;
    }

    /** The fields of a URL-encoded or multipart body. */
    static Map<String, String> form(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), UTF_8), type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) return query(body);
        Map<String, String> map = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\"\r\n\r\n(.*)\r\n", Pattern.DOTALL).matcher(part);
            if (m.find()) map.put(m.group(1), m.group(2));
        }
        return map;
    }
}

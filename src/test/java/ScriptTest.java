import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import oracle.oats.scripting.modules.basic.api.VUserRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.AppServer;

/** Runs script through the runner against the stand-in application and sign-in server. */
public class ScriptTest {
    /**
     * The sign-in server logs the User-Agent and the Accept-Language header joined by ", ", so
     * this string must equal both headers as the script sends them.
     */
    static final String BROWSER = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:10.0.6) Gecko/20100101 Firefox/10.0.6, en-us,en;q=0.5";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    AppServer server;

    @Before public void start() throws Exception {
        server = new AppServer(0, 0, Map.of("user1", "password1", "user2", "password2"));
    }

    @After public void stop() {
        server.app.stop(0);
        server.signIn.stop(0);
    }

    int run(String... users) throws Exception {
        StringBuilder csv = new StringBuilder("host,login-host,username,password\n");
        for (String user : users)
            csv.append("localhost:").append(server.app.getAddress().getPort()).append(",localhost:").append(server.signIn.getAddress().getPort()).append(',').append(user).append('\n');
        Files.writeString(new File(folder.getRoot(), "databank.csv").toPath(), csv);
        // Running as many iterations as there are rows gives each databank row one iteration.
        return VUserRunner.run("script", users.length, folder.getRoot());
    }

    @Test public void eachIterationSignsTheNextUserInAndOff() throws Exception {
        assertEquals(0, run("user1,password1", "user2,password2"));
        List<String> lines = server.lines;
        // Two users with three lines each: sign-in, sign-off and the return to the login page.
        assertEquals(6, lines.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("signed in: user" + (i + 1) + ", " + BROWSER, lines.get(3 * i));
            assertEquals("signed off: user" + (i + 1), lines.get(3 * i + 1));
            assertTrue(lines.get(3 * i + 2).startsWith("back at the login page from window "));
        }
    }

    @Test public void aWrongPasswordFailsOnlyItsIteration() throws Exception {
        // The sign-in server answers 401 for user1, the request throws, and the runner counts one
        // failed iteration. No sign-in line is logged for user1, so user2's lines come first.
        assertEquals(1, run("user1,wrong", "user2,password2"));
        assertEquals(List.of("signed in: user2, " + BROWSER, "signed off: user2"), server.lines.subList(0, 2));
    }
}

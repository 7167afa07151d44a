// Stand-in for the scripting host that runs a virtual user script: creates it by name, fills its
// @ScriptService fields, calls initialize() once, run() once per iteration and finish() once.
package oracle.oats.scripting.modules.basic.api;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import oracle.oats.scripting.modules.adfload.api.AdfLoadService;
import oracle.oats.scripting.modules.http.api.HTTPService;

public class VUserRunner {
    /** Usage: <script class> <iterations> [databank folder, default: databank]. */
    public static void main(String[] args) throws Exception {
        if (run(args[0], Integer.parseInt(args[1]), new File(args.length > 2 ? args[2] : "databank")) > 0) System.exit(1);
    }

    /** Returns the number of failed iterations. */
    public static int run(String scriptClass, int iterations, File databankFolder) throws Exception {
        IteratingVUserScript script = (IteratingVUserScript) Class.forName(scriptClass).getDeclaredConstructor().newInstance();
        script.variables = new HashMap<>();
        script.databankFolder = databankFolder;
        HTTPService http = new HTTPService(script.variables);
        AdfLoadService adfload = new AdfLoadService(http);
        for (Field field : script.getClass().getDeclaredFields()) {
            if (!field.isAnnotationPresent(ScriptService.class)) continue;
            field.setAccessible(true);
            field.set(script, field.getType() == HTTPService.class ? http : adfload);
        }
        script.initialize();
        int failed = 0;
        for (int i = 1; i <= iterations; i++) {
            script.step = null;
            try {
                script.run();
            } catch (Exception e) {
                failed++;
                System.out.println("iteration " + i + " failed " + (script.step == null ? "before any step" : "in step " + script.step) + ": " + e);
            }
        }
        script.finish();
        return failed;
    }
}

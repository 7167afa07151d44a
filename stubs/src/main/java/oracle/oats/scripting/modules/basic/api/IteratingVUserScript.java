// Stand-in for the scripting host's base class of a virtual user script: databanks and timed steps.
package oracle.oats.scripting.modules.basic.api;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IteratingVUserScript {
    Map<String, String> variables;
    File databankFolder;
    String step;
    private long stepStart;
    private final Map<String, Databank> databanks = new HashMap<>();

    public abstract void initialize() throws Exception;
    public abstract void run() throws Exception;
    public abstract void finish() throws Exception;

    /** The CSV file <alias>.csv in the databank folder; its first row names the columns. */
    public Databank getDatabank(String alias) throws Exception {
        if (!databanks.containsKey(alias))
            databanks.put(alias, new Databank(alias, Files.readAllLines(new File(databankFolder, alias + ".csv").toPath())));
        return databanks.get(alias);
    }

    public class Databank {
        private final String alias;
        private final List<String> rows;
        private int next = 1;

        Databank(String alias, List<String> rows) { this.alias = alias; this.rows = rows; }

        /** Sets db.<alias>.<column> from the next record, starting again at the first past the last. */
        public void getNextDatabankRecord() {
            if (next >= rows.size()) next = 1;
            String[] columns = rows.get(0).split(","), values = rows.get(next++).split(",", -1);
            for (int i = 0; i < columns.length; i++) variables.put("db." + alias + "." + columns[i], values[i]);
        }
    }

    public void beginStep(String name, int thinkTimeMs) throws InterruptedException {
        Thread.sleep(thinkTimeMs);
        step = name;
        stepStart = System.currentTimeMillis();
    }

    public void endStep() {
        System.out.println(step + " passed " + (System.currentTimeMillis() - stepStart) + " ms");
        step = null;
    }
}

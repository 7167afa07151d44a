// Stand-in for the scripting host's annotation: the runner fills each field that carries it.
package oracle.oats.scripting.modules.basic.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ScriptService {
}

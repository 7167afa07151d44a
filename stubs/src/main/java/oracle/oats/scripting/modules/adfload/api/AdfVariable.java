// Stand-in for the scripting host's ADF variable: what solveGroupAdf sets and where from.
package oracle.oats.scripting.modules.adfload.api;

import oracle.oats.scripting.modules.http.api.HTTPService;

public class AdfVariable {
    final String name, path;
    final AdfLoadService.VariableType type;
    final HTTPService.EncodeOptions encode;

    AdfVariable(String name, String path, AdfLoadService.VariableType type, HTTPService.EncodeOptions encode) {
        this.name = name; this.path = path; this.type = type; this.encode = encode;
    }
}

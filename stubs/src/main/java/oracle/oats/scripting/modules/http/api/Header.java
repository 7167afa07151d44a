// Stand-in for the scripting host's request header.
package oracle.oats.scripting.modules.http.api;

public class Header {
    /** Modify sets the header, replacing one of that name. */
    public enum HeaderAction { Modify }

    final String name, value;

    Header(String name, String value) { this.name = name; this.value = value; }
}

package com.valdedex.emitter.richpush;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * A command a rich push page sends by loading r1connect://&lt;name&gt;?&lt;key&gt;=&lt;value&gt;&amp;...
 */
public class R1Command {

    private static final String SCHEME = "r1connect";

    private final String commandName;
    private final HashMap<String, String> parameters;

    private R1Command(String commandName, HashMap<String, String> parameters) {
        this.commandName = commandName;
        this.parameters = parameters;
    }

    /**
     * The command of an r1connect:// url, or null for any other url.
     */
    public static R1Command parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (!SCHEME.equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        HashMap<String, String> parameters = new HashMap<>();
        // getQueryParameterNames throws for an opaque uri, so only hierarchical uris are read.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // For a repeated key only the first value is kept, decoded: a=1&a=2 gives a=1.
                parameters.put(name, uri.getQueryParameter(name));
            }
        }
        return new R1Command(uri.getHost(), parameters);
    }

    public String getCommandName() {
        return commandName;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }
}

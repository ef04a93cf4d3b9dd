/*
 * A plain result object, not a Throwable, that pairs a condition message with a stack trace held
 * as text. The mod-copying code returns one on failure and null on success.
 */
package com.belvarel.mcplugin;

import java.io.PrintWriter;
import java.io.StringWriter;

public class McPluginException {

    private String condition;
    private String stacktrace;

    public McPluginException(String condition, String stacktrace) {
        this.condition = condition;
        this.stacktrace = stacktrace;
    }

    public McPluginException(String condition, Throwable throwable) {
        this.condition = condition;
        // Renders the throwable's full printed stack trace into a string so it can be logged
        // later.
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        this.stacktrace = sw.toString();
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getStacktrace() {
        return stacktrace;
    }

    public void setStacktrace(String stacktrace) {
        this.stacktrace = stacktrace;
    }
}

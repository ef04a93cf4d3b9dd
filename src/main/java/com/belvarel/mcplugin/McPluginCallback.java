/*
 * Reports the result of applying a mod; an error carries its condition message.
 */
package com.belvarel.mcplugin;

public interface McPluginCallback {
    void onSuccess();
    void onError(String message);
}

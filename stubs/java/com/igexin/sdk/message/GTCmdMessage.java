/* Stand-in for the Getui push SDK (com.igexin.sdk), which the registry lacks: the result of a command
 * (the app only writes it to its log). */
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {

    @Override
    public String toString() {
        return "GTCmdMessage{appid=" + getAppid() + ", clientId=" + getClientId() + "}";
    }
}

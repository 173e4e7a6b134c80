/* Stand-in for the Getui push SDK (com.igexin.sdk), which the registry lacks: the result of a command
 * (its action code). */
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {
    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "GTCmdMessage{action=" + action + ", appid=" + getAppid() + ", clientId=" + getClientId() + "}";
    }
}

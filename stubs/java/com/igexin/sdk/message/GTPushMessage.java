/* Stand-in for the Getui push SDK (com.igexin.sdk), which the registry lacks: the fields every push
 * message carries. */
package com.igexin.sdk.message;

public class GTPushMessage {
    private String appid;
    private String pkgName;
    private String clientId;

    public String getAppid() {
        return appid;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}

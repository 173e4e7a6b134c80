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

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}

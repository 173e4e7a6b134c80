/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: the fields
 * given when a team is made. */
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name
}

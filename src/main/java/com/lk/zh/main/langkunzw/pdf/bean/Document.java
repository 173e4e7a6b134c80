/*
 * Holds one document entry as plain strings: registration id, status, type, receive time, title
 * and row id. It does no parsing or checking of these values. It is Serializable so whole entries
 * can be serialized. toString prints every field in one line for logging.
 */
package com.lk.zh.main.langkunzw.pdf.bean;

import java.io.Serializable;

public class Document implements Serializable {


//    DJ_TYPE       类型  值为qpdh（签批单号文），qpdw（签批单无文），fwdh（发文单号文），fwdw（发文单无文）
//    STATUS        类型状态   值为qb（全部），dk（待看），dqp（待签批），yqp（已签批），yfs（已发送）
//    WJBT          文件标题
//    SW_TIME       收文时间
//    DJID          登记ID


    private String DJID;
    /**
     * Takes the same status codes that AppServers.fetchDocumentList sends as its status parameter.
     */
    private String STATUS;
    /**
     * Takes the same four codes that AppServers.fetchDocumentDetail and uploadSignFile take as
     * their type argument.
     */
    private String DJ_TYPE;
    /**
     * Kept as a string, so no date parsing or time zone handling happens here.
     */
    private String SW_TIME;
    private String WJBT;
    private String ROW_ID;


    /**
     * Every field is quoted, so a null shows as 'null' and an empty value as ''.
     */
    @Override
    public String toString() {
        return "Document{" +
                "DJID='" + DJID + '\'' +
                ", STATUS='" + STATUS + '\'' +
                ", DJ_TYPE='" + DJ_TYPE + '\'' +
                ", SW_TIME='" + SW_TIME + '\'' +
                ", WJBT='" + WJBT + '\'' +
                ", ROW_ID='" + ROW_ID + '\'' +
                '}';
    }

    public String getDJID() {
        return DJID;
    }

    public void setDJID(String DJID) {
        this.DJID = DJID;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getDJ_TYPE() {
        return DJ_TYPE;
    }

    public void setDJ_TYPE(String DJ_TYPE) {
        this.DJ_TYPE = DJ_TYPE;
    }

    public String getSW_TIME() {
        return SW_TIME;
    }

    public void setSW_TIME(String SW_TIME) {
        this.SW_TIME = SW_TIME;
    }

    public String getWJBT() {
        return WJBT;
    }

    public void setWJBT(String WJBT) {
        this.WJBT = WJBT;
    }

    public String getROW_ID() {
        return ROW_ID;
    }

    public void setROW_ID(String ROW_ID) {
        this.ROW_ID = ROW_ID;
    }
}

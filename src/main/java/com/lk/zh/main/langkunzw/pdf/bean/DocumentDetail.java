/*
 * Groups, under one DJID, two single FileType entries, QIANPI and QIANZI, and a FileType list,
 * FUJIAN.
 */
package com.lk.zh.main.langkunzw.pdf.bean;

import java.io.Serializable;
import java.util.List;

public class DocumentDetail implements Serializable {

    private String DJID;
    private FileType QIANPI;
    /**
     * Stays null until the setter is called, so a caller must check it before iterating.
     */
    private List<FileType> FUJIAN;
    private FileType QIANZI;

    public String getDJID() {
        return DJID;
    }

    public void setDJID(String DJID) {
        this.DJID = DJID;
    }

    public FileType getQIANPI() {
        return QIANPI;
    }

    public void setQIANPI(FileType QIANPI) {
        this.QIANPI = QIANPI;
    }

    public List<FileType> getFUJIAN() {
        return FUJIAN;
    }

    public void setFUJIAN(List<FileType> FUJIAN) {
        this.FUJIAN = FUJIAN;
    }

    public FileType getQIANZI() {
        return QIANZI;
    }

    public void setQIANZI(FileType QIANZI) {
        this.QIANZI = QIANZI;
    }
}

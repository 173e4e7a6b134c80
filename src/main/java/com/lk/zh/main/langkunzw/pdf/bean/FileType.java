/*
 * Describes one file by its ID, path, FILENAME and wj_type strings, plus local state. That state
 * is whether the file has been downloaded and the external storage path it was saved to.
 */
package com.lk.zh.main.langkunzw.pdf.bean;

import java.io.Serializable;

public class FileType implements Serializable {

    private String ID;
    private String path;
    private String FILENAME;
    private String wj_type;
    /**
     * 是否已经下载到本地
     */
    private boolean downloaded;
    /**
     * 文件下载保存到外部存储路径
     */
    private String outPath;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFILENAME() {
        return FILENAME;
    }

    public void setFILENAME(String FILENAME) {
        this.FILENAME = FILENAME;
    }

    public String getWj_type() {
        return wj_type;
    }

    public void setWj_type(String wj_type) {
        this.wj_type = wj_type;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Setting this flag neither checks nor sets outPath; the two fields are updated independently,
     * so keep them consistent by hand.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getOutPath() {
        return outPath;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }
}

/*
 * Holds a list of task records in plain mutable fields with getters and setters and no other
 * logic. SupervisionListBean only wraps the List of TaskListBean. Each TaskListBean keeps every
 * value exactly as set, with no validation, conversion or defaults beyond Java's own. So each
 * getter returns what its matching setter last stored.
 */
package com.lk.zh.main.langkunzw.model;

import java.util.List;

public class SupervisionListBean {

    /**
     * Null until setTaskList is called; getTaskList hands back this same list object, so changes a
     * caller makes to it are seen by every other holder of this bean.
     */
    private List<TaskListBean> taskList;

    public List<TaskListBean> getTaskList() {
        return taskList;
    }

    /**
     * Stores the reference as given, including null or an empty list, without copying it.
     */
    public void setTaskList(List<TaskListBean> taskList) {
        this.taskList = taskList;
    }

    /**
     * Static, so instances can be created without an enclosing SupervisionListBean; the outer
     * class only holds them in its list.
     */
    public static class TaskListBean {

        /**
         * String fields start as null and keep whatever text is set, empty strings included;
         * nothing in this class parses or checks their contents.
         */
        private String ID;
        private String CONTENT;
        private String TITLE;
        /**
         * int fields start at 0, so a value that was never set cannot be told apart from an
         * explicit 0.
         */
        private int JKFLAG;
        private String SXFLID;
        private String HBLXID;
        private String XGSXID;
        private String LXFS;
        private int SQZT;
        private int STATUS;
        private String ZQHBCODE;
        private String DXTXFSIDS;
        private int BJZQ;
        private String BMNAMES;
        private String CREATETIME;
        private String FSSJ;
        private int RWJJCDID;
        private String ZQHBSTART;
        private String ZQHBEND;
        private int FZ;
        private String BMDWIDS;
        private String RWZJ;//任务追究
        private String FSXZ;//发送详情
        /**
         * Counts are plain int with no range check, so negative values are stored as given.
         */
        private int WBJCOUNT;//未办结数量
        private int YQCOUNT;//逾期数量
        private String RWBQ;//任务标签
        private String UPDATEBY;
        private String UPDATETIME;
        private String CREATEDWID;
        private String CREATEBY;
        private int SHSJ;
        private int SHQMSG;//消息数量
        private String RWLXR;//任务联系人
        private int SHZT;//审核状态

        /**
         * Accessor pairs below follow no field order, but each pair reads or writes exactly the
         * one field of the same name.
         */
        public String getUPDATETIME() {
            return UPDATETIME;
        }

        public void setUPDATETIME(String UPDATETIME) {
            this.UPDATETIME = UPDATETIME;
        }

        public String getHBLXID() {
            return HBLXID;
        }

        public void setHBLXID(String HBLXID) {
            this.HBLXID = HBLXID;
        }

        public int getSHSJ() {
            return SHSJ;
        }

        public void setSHSJ(int SHSJ) {
            this.SHSJ = SHSJ;
        }

        public int getWBJCOUNT() {
            return WBJCOUNT;
        }

        public void setWBJCOUNT(int WBJCOUNT) {
            this.WBJCOUNT = WBJCOUNT;
        }

        public String getRWLXR() {
            return RWLXR;
        }

        public void setRWLXR(String RWLXR) {
            this.RWLXR = RWLXR;
        }

        public int getYQCOUNT() {
            return YQCOUNT;
        }

        public void setYQCOUNT(int YQCOUNT) {
            this.YQCOUNT = YQCOUNT;
        }

        public int getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(int STATUS) {
            this.STATUS = STATUS;
        }

        public int getFZ() {
            return FZ;
        }

        public void setFZ(int FZ) {
            this.FZ = FZ;
        }

        public String getXGSXID() {
            return XGSXID;
        }

        public void setXGSXID(String XGSXID) {
            this.XGSXID = XGSXID;
        }

        public String getZQHBEND() {
            return ZQHBEND;
        }

        public void setZQHBEND(String ZQHBEND) {
            this.ZQHBEND = ZQHBEND;
        }

        public String getZQHBSTART() {
            return ZQHBSTART;
        }

        public void setZQHBSTART(String ZQHBSTART) {
            this.ZQHBSTART = ZQHBSTART;
        }

        public int getRWJJCDID() {
            return RWJJCDID;
        }

        public void setRWJJCDID(int RWJJCDID) {
            this.RWJJCDID = RWJJCDID;
        }

        public String getBMNAMES() {
            return BMNAMES;
        }

        public void setBMNAMES(String BMNAMES) {
            this.BMNAMES = BMNAMES;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getCONTENT() {
            return CONTENT;
        }

        public void setCONTENT(String CONTENT) {
            this.CONTENT = CONTENT;
        }

        public String getUPDATEBY() {
            return UPDATEBY;
        }

        public void setUPDATEBY(String UPDATEBY) {
            this.UPDATEBY = UPDATEBY;
        }

        public String getCREATETIME() {
            return CREATETIME;
        }

        public void setCREATETIME(String CREATETIME) {
            this.CREATETIME = CREATETIME;
        }

        public String getSXFLID() {
            return SXFLID;
        }

        public void setSXFLID(String SXFLID) {
            this.SXFLID = SXFLID;
        }

        public String getBMDWIDS() {
            return BMDWIDS;
        }

        public void setBMDWIDS(String BMDWIDS) {
            this.BMDWIDS = BMDWIDS;
        }

        public String getDXTXFSIDS() {
            return DXTXFSIDS;
        }

        public void setDXTXFSIDS(String DXTXFSIDS) {
            this.DXTXFSIDS = DXTXFSIDS;
        }

        public int getBJZQ() {
            return BJZQ;
        }

        public void setBJZQ(int BJZQ) {
            this.BJZQ = BJZQ;
        }

        public int getJKFLAG() {
            return JKFLAG;
        }

        public void setJKFLAG(int JKFLAG) {
            this.JKFLAG = JKFLAG;
        }

        public String getCREATEDWID() {
            return CREATEDWID;
        }

        public void setCREATEDWID(String CREATEDWID) {
            this.CREATEDWID = CREATEDWID;
        }

        public int getSHZT() {
            return SHZT;
        }

        public void setSHZT(int SHZT) {
            this.SHZT = SHZT;
        }

        /**
         * Declared among the accessors rather than with the other fields; the position has no
         * effect on behaviour, and the field is null until set.
         */
        private String FILE_ID;

        public String getFILE_ID() {
            return FILE_ID;
        }

        public void setFILE_ID(String FILE_ID) {
            this.FILE_ID = FILE_ID;
        }

        public String getFSXZ() {
            return FSXZ;
        }

        public void setFSXZ(String FSXZ) {
            this.FSXZ = FSXZ;
        }

        public int getROW_ID() {
            return ROW_ID;
        }

        public void setROW_ID(int ROW_ID) {
            this.ROW_ID = ROW_ID;
        }

        /**
         * Declared after its own accessors, which Java allows; like the other int fields it
         * defaults to 0.
         */
        private int ROW_ID;

        public String getCREATEBY() {
            return CREATEBY;
        }

        public void setCREATEBY(String CREATEBY) {
            this.CREATEBY = CREATEBY;
        }

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }

        public String getLXFS() {
            return LXFS;
        }

        public void setLXFS(String LXFS) {
            this.LXFS = LXFS;
        }

        public int getSHQMSG() {
            return SHQMSG;
        }

        public void setSHQMSG(int SHQMSG) {
            this.SHQMSG = SHQMSG;
        }

        public int getSQZT() {
            return SQZT;
        }

        public void setSQZT(int SQZT) {
            this.SQZT = SQZT;
        }

        public String getRWBQ() {
            return RWBQ;
        }

        public void setRWBQ(String RWBQ) {
            this.RWBQ = RWBQ;
        }

        public String getRWZJ() {
            return RWZJ;
        }

        public void setRWZJ(String RWZJ) {
            this.RWZJ = RWZJ;
        }

        public String getZQHBCODE() {
            return ZQHBCODE;
        }

        public void setZQHBCODE(String ZQHBCODE) {
            this.ZQHBCODE = ZQHBCODE;
        }

        public String getXGYQ() {
            return XGYQ;
        }

        public void setXGYQ(String XGYQ) {
            this.XGYQ = XGYQ;
        }

        public String getFSSJ() {
            return FSSJ;
        }

        public void setFSSJ(String FSSJ) {
            this.FSSJ = FSSJ;
        }

        /**
         * Last field in the class, declared after its accessors; like the other String fields it
         * stays null until setXGYQ runs.
         */
        private String XGYQ;
    }
}

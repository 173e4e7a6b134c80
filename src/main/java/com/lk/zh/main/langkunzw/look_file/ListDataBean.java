/*
 * Data holder for one node of the address tree, filled through setters and read by every tree item
 * class. SUBNODE nests further nodes of the same type, which lets each group level build its
 * children. Items use ID as the selection key and NAME as its value. P_O picks the row style and
 * whether the row can be selected, select shows the state icon and suppresses the dialog, and
 * ISLOGIN together with select sets the name colour.
 */
package com.lk.zh.main.langkunzw.look_file;

import java.util.List;

public class ListDataBean {

    private int ORDER_BY;//排序
    private String P_O;
    private String CELLPHONE;
    /**
     * Separate from Const.isSingleElection; the item classes decide between single and multiple
     * choice from Const, not from this field.
     */
    private boolean isSingleElection;//单选
    /**
     * Items only compare this with 1: a value of 1 makes the state icon visible and stops the
     * contact dialog from opening on tap.
     */
    private int select;
    private String PHONE;
    private String ORG_NAME;
    private String PID;
    private String ID;
    private String TIME;
    private int LEVEL;
    private int ISLEAF;
    private String NAME;
    /**
     * Children of this node; group items pass the list directly to ItemHelperFactory, so each
     * nesting level becomes one tree level.
     */
    private List<ListDataBean> SUBNODE;
    /**
     * Compared as a string with "0"; only when select is also 1 does a "p" row get the alternate
     * name colour.
     */
    private String ISLOGIN;

    public String getISLOGIN() {
        return ISLOGIN;
    }

    public void setISLOGIN(String ISLOGIN) {
        this.ISLOGIN = ISLOGIN;
    }

    public boolean isSingleElection() {
        return isSingleElection;
    }

    public void setSingleElection(boolean singleElection) {
        isSingleElection = singleElection;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getTIME() {
        return TIME;
    }

    public void setTIME(String TIME) {
        this.TIME = TIME;
    }

    public int getORDER_BY() {
        return ORDER_BY;
    }

    public void setORDER_BY(int ORDER_BY) {
        this.ORDER_BY = ORDER_BY;
    }

    public String getP_O() {
        return P_O;
    }

    public void setP_O(String P_O) {
        this.P_O = P_O;
    }

    public String getCELLPHONE() {
        return CELLPHONE;
    }

    public void setCELLPHONE(String CELLPHONE) {
        this.CELLPHONE = CELLPHONE;
    }

    public String getORG_NAME() {
        return ORG_NAME;
    }

    public void setORG_NAME(String ORG_NAME) {
        this.ORG_NAME = ORG_NAME;
    }

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getLEVEL() {
        return LEVEL;
    }

    public void setLEVEL(int LEVEL) {
        this.LEVEL = LEVEL;
    }

    public int getISLEAF() {
        return ISLEAF;
    }

    public void setISLEAF(int ISLEAF) {
        this.ISLEAF = ISLEAF;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public List<ListDataBean> getSUBNODE() {
        return SUBNODE;
    }

    public void setSUBNODE(List<ListDataBean> SUBNODE) {
        this.SUBNODE = SUBNODE;
    }

    @Override
    public String toString() {
        // Includes SUBNODE, so the output recurses through each child's toString and grows with
        // the whole subtree.
        return "ListDataBean{" +
                "ORDER_BY=" + ORDER_BY +
                ", P_O='" + P_O + '\'' +
                ", CELLPHONE='" + CELLPHONE + '\'' +
                ", isSingleElection=" + isSingleElection +
                ", select=" + select +
                ", PHONE='" + PHONE + '\'' +
                ", ORG_NAME='" + ORG_NAME + '\'' +
                ", PID='" + PID + '\'' +
                ", ID='" + ID + '\'' +
                ", TIME='" + TIME + '\'' +
                ", LEVEL=" + LEVEL +
                ", ISLEAF=" + ISLEAF +
                ", NAME='" + NAME + '\'' +
                ", SUBNODE=" + SUBNODE +
                '}';
    }
}

/*
 * Sets the shared MyQianPiActivity up with the title, flag 3, "sendFile" and the two tab labels.
 */
package com.lk.zh.main.langkunzw.work.qianpifawen;

import com.lk.zh.main.langkunzw.myAcitivity.MyQianPiActivity;

/**
 * 发文签批：待签批(flag 3 → STATUS "03")、已签批(flag 4 → "04")两个列表，界面同收文审核。
 */
public class QianPiFWListActivity extends MyQianPiActivity {

    public QianPiFWListActivity() {
        super("发文签批", 3, "sendFile", "待签批", "已签批");
    }
}

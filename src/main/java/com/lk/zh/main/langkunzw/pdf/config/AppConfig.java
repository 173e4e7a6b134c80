/*
 * Builds fixed folders on external storage for signature bitmaps, signed forms, downloaded files,
 * signed files and appendix downloads. Each path ends with a separator, so a file name can be
 * appended directly. The values are computed once, when the class is loaded.
 */
package com.lk.zh.main.langkunzw.pdf.config;

import android.os.Environment;

import java.io.File;

/**
 * Only path strings are built here and no directory is created, so a caller must create the folder
 * before writing. The bitmap folder lies inside the signed-file folder.
 */
public class AppConfig {

    /**
     * 签字笔 签名图片存放路径
     */
    public static final String DEFAULT_SAVE_SIGN_BITMAP_PATH = Environment.getExternalStorageDirectory() + File.separator + "松山党政通" +
            File.separator + "sign" + File.separator + "signed" + File.separator + "bitmap" + File.separator;

    /**
     * 签字的文档保存路径
     */
    public static final String DEFAULT_SAVE_FORM_PATH = Environment.getExternalStorageDirectory() + File.separator + "松山党政通" + File.separator
            + "sign" + File.separator + "form" + File.separator;

    /**
     * 下载附件到手机进行签批或签字的路径
     */
    public static final String DEFAULT_SAVE_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "松山党政通" + File.separator
            + "sign" + File.separator + "file" + File.separator;

    /**
     * 签过字的文件存放路径
     */
    public static final String DEFAULT_SAVE_SIGNED_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "松山党政通" + File.separator
            + "sign" + File.separator + "signed" + File.separator;

    /**
     * 待办下载的附件保存路径
     */
    public static final String DEFAULT_SAVE_APPENDIX_PATH = Environment.getExternalStorageDirectory() + File.separator + "松山党政通" + File.separator
            + "sign" + File.separator + "appendix" + File.separator;


}

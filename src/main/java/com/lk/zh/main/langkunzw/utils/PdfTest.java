package com.lk.zh.main.langkunzw.utils;

/**
 * The class is empty and has no members.
 */
public class PdfTest {

}

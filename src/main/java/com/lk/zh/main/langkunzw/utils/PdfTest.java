/*
 * Empty class; declares no fields, constructors or methods at all.
 */
package com.lk.zh.main.langkunzw.utils;

public class PdfTest {

}

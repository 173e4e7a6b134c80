/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: the outline
 * (table of contents) state of the open document; the stand-in has no outline, so it only holds what is set. */
package com.artifex.mupdfdemo;

public class OutlineActivityData {
    private static OutlineActivityData singleton;

    public static void set(OutlineActivityData d) {
        singleton = d;
    }
}

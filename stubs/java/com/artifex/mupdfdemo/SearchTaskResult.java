/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: the last
 * text-search result, kept for the viewer; the stand-in has no search, so it only holds what is set. */
package com.artifex.mupdfdemo;

public class SearchTaskResult {
    private static SearchTaskResult singleton;

    public static void set(SearchTaskResult r) {
        singleton = r;
    }
}

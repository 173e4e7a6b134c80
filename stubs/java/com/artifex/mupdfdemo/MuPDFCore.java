/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: the document.
 * It opens the file (it must exist and start with "%PDF"), counts its page objects and, on save(), appends the marks
 * drawn since the last save to the file as PDF comment lines. Nothing is rendered. */
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private final String path;
    private final int pageCount;
    private final List<String> marks = new ArrayList<>();

    public MuPDFCore(Context context, String path) throws Exception {
        this.path = path;
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        String text = bytes.toString("ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            throw new Exception("not a PDF file: " + path);
        }
        int count = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            count++;
        }
        pageCount = Math.max(1, count);
    }

    public boolean needsPassword() {
        return false;
    }

    public int countPages() {
        return pageCount;
    }

    public void startAlerts() {
    }

    public void stopAlerts() {
    }

    public void onDestroy() {
    }

    /** A mark drawn on a page (0-based), written by the next save(). */
    void addMark(int page, String mark) {
        marks.add("page " + (page + 1) + ": " + mark);
    }

    /** Writes the file back: the marks since the last save are appended as comment lines. */
    public void save() {
        if (marks.isEmpty()) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(path, true);
            try {
                StringBuilder sb = new StringBuilder();
                for (String mark : marks) {
                    sb.append("\n% mark ").append(mark);
                }
                sb.append('\n');
                out.write(sb.toString().getBytes("ISO-8859-1"));
            } finally {
                out.close();
            }
            marks.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

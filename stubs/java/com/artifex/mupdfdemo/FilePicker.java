/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: the file
 * picker of the page views; the app's hosts implement its support interface, and nothing asks them to pick. */
package com.artifex.mupdfdemo;

public class FilePicker {
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}

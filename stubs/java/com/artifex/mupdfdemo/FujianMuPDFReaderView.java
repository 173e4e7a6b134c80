/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: the read-only
 * reader of attachments; its hosts are not MuPDFCallBacks, so no signature box can be placed. */
package com.artifex.mupdfdemo;

import android.support.v4.app.Fragment;
import android.util.AttributeSet;

public class FujianMuPDFReaderView extends MuPDFReaderView {
    public FujianMuPDFReaderView(Fragment fragment, AttributeSet attrs) {
        super(fragment, attrs);
    }
}

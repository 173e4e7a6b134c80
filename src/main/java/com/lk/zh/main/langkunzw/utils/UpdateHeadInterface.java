/*
 * Callback contract: implementers receive a URL string through update.
 */
package com.lk.zh.main.langkunzw.utils;

public interface UpdateHeadInterface {
    void update(String url);
}

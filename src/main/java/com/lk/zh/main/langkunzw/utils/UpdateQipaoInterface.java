/*
 * Callback contract with a single no-argument method, updateQipao, for implementers.
 */
package com.lk.zh.main.langkunzw.utils;

public interface UpdateQipaoInterface {
    void updateQipao();
}

package com.lk.zh.main.langkunzw.richtext.xrichtext;

import com.bumptech.glide.module.AppGlideModule;

/**
 * 应用的Glide配置模块
 */
public final class MyGlideModule extends AppGlideModule {
}

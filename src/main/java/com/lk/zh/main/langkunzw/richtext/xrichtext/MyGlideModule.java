package com.lk.zh.main.langkunzw.richtext.xrichtext;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 应用的Glide配置模块
 */
@GlideModule
public final class MyGlideModule extends AppGlideModule {
}

package com.lk.zh.main.langkunzw;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "net.luculent.neimeng.shdzt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "songshan";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "1.0";
  public static final String HUAWEINAME = "HuaWeiPushSh";
  public static final String PACKAGENAME = "net.luculent.neimeng.shdzt";
}

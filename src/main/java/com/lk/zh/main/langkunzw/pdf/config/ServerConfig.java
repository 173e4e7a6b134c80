/*
 * Reports whether the build targets the test server by comparing the fixed ServerEnvs.SERVER with
 * TEST.
 */
package com.lk.zh.main.langkunzw.pdf.config;

/**
 * 服务器配置类
 */
public final class ServerConfig {

    public static boolean testServer() {
        return ServerEnvs.SERVER == ServerEnv.TEST;
    }

    public enum ServerEnv {
        TEST("t"),
        PRE_REL("p"),
        REL("r"),
        ;
        String tag;

        ServerEnv(String tag) {
            this.tag = tag;
        }
    }
}

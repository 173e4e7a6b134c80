/*
 * Fixes the build's environment; setting SERVER to TEST makes AppServers use its test address.
 */
package com.lk.zh.main.langkunzw.pdf.config;

final class ServerEnvs {

    static final ServerConfig.ServerEnv SERVER = ServerConfig.ServerEnv.REL;
}

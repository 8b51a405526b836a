/*
 * Holds one eagerly created, process-wide settings object whose public, mutable endpoint is the
 * URL the channel fetch requests; tests reassign it to reach their own server.
 */
package com.ralrevel.androidapp;

public class AppConfig {

    public static class AppConfigInstance {
        private static final AppConfigInstance instance = new AppConfigInstance();

        // The channel listing server; by default the stand-in on this machine (stubs/ChannelServer.java)
        public String endpoint = "http://localhost:8080/channels";

        public static AppConfigInstance getInstance() {
            return instance;
        }
    }
}

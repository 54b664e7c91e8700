package com.norlavik.hdskinseditorforminecraftpe.network;

/**
 * The one setting naming the skins server. Unset, the app uses the hosts its code names.
 * Set the Java system property {@code hdskins.server} (or the environment variable HDSKINS_SERVER)
 * to a base such as {@code http://127.0.0.1:8080} and every server URL of the app (the API, the
 * grid previews, the full skins) goes to that host instead, keeping its path.
 */
public final class ServerConfig {
    public static final String PROPERTY = "hdskins.server";
    static final String DEFAULT_API_BASE = "https://skins-host.example/";

    private ServerConfig() {
    }

    private static String server() {
        String server = System.getProperty(PROPERTY, System.getenv("HDSKINS_SERVER"));
        if (server == null || server.trim().isEmpty()) return null;
        server = server.trim();
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    public static String apiBaseUrl() {
        String server = server();
        return server == null ? DEFAULT_API_BASE : server + "/";
    }

    /** The given URL as the code names it, or its path on the configured server. */
    public static String url(String url) {
        String server = server();
        if (server == null) return url;
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    /** The 2D preview of catalog skin {@code id}. */
    public static String previewUrl(int id) {
        return url("https://skins-host.example/hdskins/Skins2d/b" + id + ".png");
    }
}

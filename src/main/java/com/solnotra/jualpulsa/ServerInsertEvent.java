package com.solnotra.jualpulsa;

/**
 * Event carrying a chosen server; the id defaults to 0.
 */
public class ServerInsertEvent {
    int serverId = 0;
    String serverName;
}

/*
 * Plain row model: description and phone default to empty strings.
 */
package com.solnotra.jualpulsa;

public class Server {
    int serverId;
    String serverName;
    String serverUrl;
    String serverDesc="";
    String serverPhone="";
}

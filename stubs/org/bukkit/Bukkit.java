// Stand-in of org.bukkit.Bukkit (not the real API)
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static volatile Server server;

    private Bukkit() { }
    public static Server getServer() { return server; }
    /**
     * The server is replaced freely here; Bukkit throws once a server is already set.
     */
    public static void setServer(Server newServer) { server = newServer; }
    public static String getVersion() { return server.getVersion(); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
}

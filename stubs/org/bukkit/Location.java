// Stand-in of org.bukkit.Location (not the real API)
package org.bukkit;

public class Location {
}

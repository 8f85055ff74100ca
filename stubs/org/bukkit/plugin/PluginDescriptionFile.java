// Stand-in of org.bukkit.plugin.PluginDescriptionFile (not the real API)
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class PluginDescriptionFile {
    private final Map<?, ?> map;

    public PluginDescriptionFile(Map<?, ?> map) { this.map = map; }

    /**
     * Missing keys give null here, where Bukkit rejects a description without name, main or
     * version when loading it.
     */
    private String text(String key) {
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getName() { return text("name"); }
    public String getVersion() { return text("version"); }
    public String getMain() { return text("main"); }

    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> section) {
            for (Map.Entry<?, ?> entry : section.entrySet()) {
                Map<String, Object> properties = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map<?, ?> values) {
                    values.forEach((k, v) -> properties.put(String.valueOf(k), v));
                }
                commands.put(String.valueOf(entry.getKey()), properties);
            }
        }
        return commands;
    }
}

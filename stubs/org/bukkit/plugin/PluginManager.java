// Stand-in of org.bukkit.plugin.PluginManager (not the real API)
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.*;

public class PluginManager {
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /**
     * The plugin argument is ignored, while Bukkit throws if the plugin is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, annotation.priority()));
            }
        }
    }

    public void callEvent(Event event) {
        List<Handler> ordered = handlers.stream().sorted(Comparator.comparing(Handler::priority)).toList();
        for (Handler handler : ordered) {
            if (!handler.method().getParameterTypes()[0].isAssignableFrom(event.getClass())) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (ReflectiveOperationException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private record Handler(Listener listener, Method method, EventPriority priority) { }
}

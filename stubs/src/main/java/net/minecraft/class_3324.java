/* Stand-in for Minecraft's player list (class_3324): the online players, found by name or UUID. */
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {

    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    /** The online players; the host adds and removes them. */
    public List<class_3222> method_14571() {
        return players;
    }

    /** The online player with this name, ignoring case, or null. */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }
}

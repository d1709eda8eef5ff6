/* Stand-in for Fabric Loader: the config folder and the loaded mods, both set by the host. */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path configDir = Path.of("config");
    private final Set<String> mods = ConcurrentHashMap.newKeySet();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public void setConfigDir(Path dir) {
        configDir = dir;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public void addMod(String id) {
        mods.add(id);
    }
}

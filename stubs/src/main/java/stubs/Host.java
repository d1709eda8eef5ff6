/*
 * Stands in for a Minecraft server with one game client, doing the game's part and no more. It
 * starts an in-memory MongoDB (mongo-java-server) on 127.0.0.1, writes config/guilds/config.json
 * pointing at it when there is none (no server key is ever written), loads the mod from its
 * fabric.mod.json entrypoints, runs the server lifecycle and the registered commands, and drives
 * the screen open at the game client. The first player to join sits at that client, which has the
 * mod; later players have clients without it. Each input line runs once the effects of the one
 * before have settled. Lines:
 *   join NAME [UUID] | quit NAME | NAME /command | console /command | NAME tab /partial
 *   NAME gc text | look | click X Y | type TEXT | key CODE | scroll X Y AMOUNT | stop
 */
package stubs;

import com.galrano.GService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.draycia.carbon.api.CarbonChatProvider;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Host implements AutoCloseable {

    /** The MongoDB port of a run started from the README; tests take a free one. */
    public static final int RUN_PORT = 27117;
    /** A person's inputs to the screen come no closer than this, the mod's packet throttle. */
    private static final long INPUT_GAP_MS = 60;

    private final MongoServer mongo = new MongoServer(new MemoryBackend());
    private final List<String> printed = new ArrayList<>();
    private final Consumer<String> echo;
    private final MinecraftServer server = new MinecraftServer(this::print);
    private final class_310 client = class_310.method_1551();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Carbon carbon = new Carbon(server);
    private int mouseX;
    private int mouseY;

    /** Starts MongoDB on the port (0: a free one), the mod and the server, with dir as run folder. */
    public Host(Path dir, int port, Consumer<String> echo) throws Exception {
        this.echo = echo;
        mongo.bind("127.0.0.1", port);
        Path config = dir.resolve("config");
        Path guildsConfig = config.resolve("guilds").resolve("config.json");
        if (!Files.exists(guildsConfig)) {
            Files.createDirectories(guildsConfig.getParent());
            Files.writeString(guildsConfig, "{\n  \"mongoUri\": \"mongodb://127.0.0.1:"
                    + mongo.getLocalAddress().getPort() + "\"\n}\n");
        }
        FabricLoader loader = FabricLoader.getInstance();
        loader.setConfigDir(config);
        for (String mod : new String[]{"minecraft", "fabricloader", "fabric-api", "carbonchat"}) loader.addMod(mod);
        CarbonChatProvider.register(carbon);

        JsonObject mod = JsonParser.parseString(resource("fabric.mod.json")).getAsJsonObject();
        String id = mod.get("id").getAsString();
        loader.addMod(id);
        JsonObject lang = JsonParser.parseString(resource("assets/" + id + "/lang/en_us.json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : lang.entrySet()) class_2561.LANG.put(e.getKey(), e.getValue().getAsString());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement main : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement c : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(c.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        onServer(() -> {
            CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new net.minecraft.class_7157() { },
                    class_2170.class_5364.field_25421);
            ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        });
        settle();
    }

    private static String resource(String path) throws Exception {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("missing resource " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The README's start: a run folder run/, lines read from standard input. */
    public static void main(String[] args) throws Exception {
        try (Host host = new Host(Path.of("run"), RUN_PORT, System.out::println)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
                try {
                    host.run(line);
                } catch (Exception e) {
                    System.out.println("error: " + e.getMessage());
                }
            }
        }
        System.exit(0);
    }

    private synchronized void print(String line) {
        printed.add(line);
        echo.accept(line);
    }

    /** Runs one input line and returns what was printed since the last line, once its effects settled. */
    public List<String> run(String line) throws Exception {
        String[] w = line.strip().split(" ", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] n = rest.split(" ");
        if (line.matches("(click|type|key|scroll) .*")) Thread.sleep(INPUT_GAP_MS);
        switch (w[0]) {
            case "" -> { }
            case "join" -> join(n[0], n.length > 1 ? UUID.fromString(n[1]) : offlineId(n[0]));
            case "quit" -> quit(n[0]);
            case "look" -> onClient(() -> render().drawn.forEach(this::print));
            case "click" -> onClient(() -> frame(Integer.parseInt(n[0]), Integer.parseInt(n[1])).method_25402(mouseX, mouseY, 0));
            case "type" -> onClient(() -> rest.chars().forEach(c -> frame().method_25400((char) c, 0)));
            case "key" -> onClient(() -> frame().method_25404(Integer.parseInt(n[0]), 0, 0));
            case "scroll" -> onClient(() -> frame(Integer.parseInt(n[0]), Integer.parseInt(n[1]))
                    .method_25401(mouseX, mouseY, 0, Double.parseDouble(n[2])));
            default -> as(w[0], rest);
        }
        settle();
        synchronized (this) {
            List<String> out = List.copyOf(printed);
            printed.clear();
            return out;
        }
    }

    /** The UUID the game gives a player by name on an offline server. */
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void join(String name, UUID id) throws Exception {
        onServer(() -> {
            GameProfile profile = new GameProfile(id, name);
            class_3222 p = new class_3222(server, profile);
            server.method_3793().method_14508(profile);
            server.method_3760().method_14571().add(p);
            if (ClientPlayNetworking.connection == null) {
                ClientPlayNetworking.connection = p;
                client.field_1724 = new class_746(new class_634(cmd -> server.execute(() -> command(p, "/" + cmd))));
            }
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, new PacketSender() { }, server);
        });
    }

    private void quit(String name) throws Exception {
        onServer(() -> {
            class_3222 p = player(name);
            server.method_3760().method_14571().remove(p);
            p.disconnect();
            if (ClientPlayNetworking.connection == p) {
                ClientPlayNetworking.connection = null;
                client.field_1724 = null;
                client.execute(() -> client.method_1507(null));
            }
        });
    }

    private class_3222 player(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) throw new IllegalArgumentException("no player online named " + name);
        return p;
    }

    /** NAME or console, followed by /command, tab /partial, or gc text. */
    private void as(String who, String rest) throws Exception {
        class_3222 p = who.equals("console") ? null : player(who);
        if (rest.startsWith("gc ") && p != null) {
            // Carbon handles chat off the server thread.
            if (!carbon.speak(p, "gc", rest.substring(3))) print("[" + who + "] Unknown or incomplete command");
        } else if (rest.startsWith("tab /")) {
            onServer(() -> print("[" + who + "] completions: "
                    + String.join(" ", dispatcher.getCompletionSuggestions(rest.substring(5), source(p)))));
        } else if (rest.startsWith("/")) {
            onServer(() -> command(p, rest));
        } else {
            throw new IllegalArgumentException("unknown line: " + who + " " + rest);
        }
    }

    private class_2168 source(class_3222 p) {
        return new class_2168(server, p, p == null ? 4 : 0);
    }

    /** Runs a command on the server thread, answering a parse failure with its error. */
    private void command(class_3222 p, String command) {
        class_2168 src = source(p);
        try {
            dispatcher.execute(command.substring(1), src);
        } catch (CommandSyntaxException e) {
            src.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** Renders a frame of the open screen with the mouse at (x, y), as the game does before input. */
    private class_437 frame(int x, int y) {
        mouseX = x;
        mouseY = y;
        return frame();
    }

    private class_437 frame() {
        render();
        return client.field_1755;
    }

    private class_332 render() {
        class_437 screen = client.field_1755;
        if (screen == null) throw new IllegalStateException("no screen is open");
        class_332 context = new class_332();
        screen.method_25394(context, mouseX, mouseY, 0f);
        return context;
    }

    private void onServer(ThrowingRunnable task) throws Exception {
        on(server::execute, task);
    }

    private void onClient(ThrowingRunnable task) throws Exception {
        on(client::execute, task);
    }

    /** Runs the task on a thread and waits, rethrowing what it threw. */
    private static void on(Executor thread, ThrowingRunnable task) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        thread.execute(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        try {
            done.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof Exception ex ? ex : e;
        }
    }

    /** Waits until a pass over the mod's IO work and the server and client threads finishes no task. */
    public void settle() throws Exception {
        long mark;
        do {
            mark = server.thread.done() + client.thread.done();
            GService.IO.submit(() -> { }).get();
            while (!server.thread.idle() || !client.thread.idle()) Thread.sleep(1);
        } while (server.thread.done() + client.thread.done() != mark);
    }

    /** Fires SERVER_STOPPING and stops MongoDB. */
    @Override
    public void close() throws Exception {
        onServer(() -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server));
        settle();
        mongo.shutdownNow();
    }

    @FunctionalInterface
    private interface ThrowingRunnable {
        void run() throws Exception;
    }
}

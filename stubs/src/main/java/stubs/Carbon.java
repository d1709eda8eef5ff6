/*
 * Stand-in for the CarbonChat mod on the host: its channel registry, rebuilt at server start with
 * the register event, its event handler, its view of the online players and the console, and a
 * channel's speech as Carbon runs it: the speech permission, then each recipient gets its render.
 */
package stubs;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.draycia.carbon.api.CarbonChat;
import net.draycia.carbon.api.CarbonServer;
import net.draycia.carbon.api.channels.ChannelPermissionResult;
import net.draycia.carbon.api.channels.ChannelRegistry;
import net.draycia.carbon.api.channels.ChatChannel;
import net.draycia.carbon.api.event.CarbonEvent;
import net.draycia.carbon.api.event.CarbonEventHandler;
import net.draycia.carbon.api.event.events.CarbonChannelRegisterEvent;
import net.draycia.carbon.api.users.CarbonPlayer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Channels are cleared and registered again through the register event at each server start, and a
 * command sent to speak is matched against each registered channel's command name and aliases.
 * Each rendered component reaches a player or the console only as plain text through the server's
 * output, so any colour or styling that a channel's render adds is dropped, while the game's chat
 * would show it.
 */
final class Carbon implements CarbonChat, CarbonServer, ChannelRegistry, CarbonEventHandler {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final MinecraftServer server;
    private final Map<Key, ChatChannel> channels = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<Consumer<Object>>> subscribers = new ConcurrentHashMap<>();

    Carbon(MinecraftServer server) {
        this.server = server;
        ServerLifecycleEvents.SERVER_STARTING.register(s -> {
            channels.clear();
            emit(new CarbonChannelRegisterEvent(this));
        });
    }

    private void emit(CarbonEvent event) {
        subscribers.getOrDefault(event.getClass(), List.of()).forEach(s -> s.accept(event));
    }

    @Override
    public <T extends CarbonEvent> void subscribe(Class<T> type, Consumer<? super T> subscriber) {
        subscribers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(e -> subscriber.accept(type.cast(e)));
    }

    @Override
    public CarbonEventHandler eventHandler() {
        return this;
    }

    @Override
    public ChannelRegistry channelRegistry() {
        return this;
    }

    @Override
    public CarbonServer server() {
        return this;
    }

    @Override
    public Set<Key> keys() {
        return Set.copyOf(channels.keySet());
    }

    @Override
    public void register(ChatChannel channel) {
        channels.put(channel.key(), channel);
    }

    @Override
    public ChatChannel channel(Key key) {
        return channels.get(key);
    }

    @Override
    public List<? extends CarbonPlayer> players() {
        return server.method_3760().method_14571().stream().map(Player::new).toList();
    }

    @Override
    public Audience console() {
        return new Audience() {
            @Override
            public void sendMessage(Component message) {
                server.out.accept("[console] " + PLAIN.serialize(message));
            }
        };
    }

    /** Speaks in the channel whose command or alias this is; false when there is none. */
    boolean speak(class_3222 sender, String command, String text) {
        for (ChatChannel ch : channels.values()) {
            if (!ch.shouldRegisterCommands()
                    || !ch.commandName().equals(command) && !ch.commandAliases().contains(command)) continue;
            Player from = new Player(sender);
            ChannelPermissionResult speech = ch.speechPermitted(from);
            if (!speech.permitted()) {
                from.sendMessage(speech.reason());
                return true;
            }
            Component message = Component.text(text);
            for (Audience to : ch.recipients(from)) {
                if (to instanceof CarbonPlayer p && !ch.hearingPermitted(p).permitted()) continue;
                to.sendMessage(ch.render(from, to, message, message));
            }
            return true;
        }
        return false;
    }

    /** An online player as Carbon sees it. */
    private record Player(class_3222 player) implements CarbonPlayer {

        @Override
        public java.util.UUID uuid() {
            return player.method_5667();
        }

        @Override
        public Component displayName() {
            return Component.text(player.method_7334().getName());
        }

        @Override
        public void sendMessage(Component message) {
            player.method_7353(class_2561.method_43470(PLAIN.serialize(message)), false);
        }
    }
}

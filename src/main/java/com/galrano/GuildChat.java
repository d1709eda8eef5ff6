/*
 * Adds a Carbon chat channel, keyed guilds:guild, where only players in a guild may speak and only
 * online members of the sender's guild, plus the console, receive the message. install subscribes
 * once to Carbon's channel-register event and also registers at once, so the channel is present
 * again whenever Carbon rebuilds its registry. Permission, recipient and render checks each look
 * up the sender's membership through GService.chatMembership on every message. Registration
 * failures are only logged.
 */
package com.galrano;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.draycia.carbon.api.CarbonChat;
import net.draycia.carbon.api.CarbonChatProvider;
import net.draycia.carbon.api.CarbonServer;
import net.draycia.carbon.api.channels.ChannelPermissionResult;
import net.draycia.carbon.api.channels.ChannelRegistry;
import net.draycia.carbon.api.channels.ChatChannel;
import net.draycia.carbon.api.event.events.CarbonChannelRegisterEvent;
import net.draycia.carbon.api.users.CarbonPlayer;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Canal de chat do Carbon ({@code guilds:guild}) restrito aos membros da guilda.
 * Se o registro falhar, apenas registra um aviso no log.
 */
final class GuildChat implements ChatChannel {

    /**
     * Used both to register the channel and to test whether the registry already holds it.
     */
    static final Key KEY = Key.key("guilds", "guild");

    /**
     * The one instance that is registered every time.
     */
    private static final GuildChat CHANNEL = new GuildChat();
    /**
     * Ensures the register-event handler is attached only once, however often install runs.
     */
    private static boolean subscribed;
    /**
     * Makes registerOnce return at once if it is called again while a register call is still
     * running.
     */
    private static boolean registering;

    private GuildChat() {
    }

    /** Registra o canal agora e a cada novo registro de canais do Carbon. Idempotente. */
    static synchronized void install() {
        // Any failure, including a Carbon that is not ready, is logged rather than thrown, so a
        // later install call can try again.
        try {
            CarbonChat carbon = CarbonChatProvider.carbonChat();
            if (!subscribed) {
                subscribed = true;
                carbon.eventHandler().subscribe(CarbonChannelRegisterEvent.class,
                        event -> registerOnce(event.channelRegistry()));
            }
            registerOnce(carbon.channelRegistry());
        } catch (Throwable t) {
            Guilds.LOGGER.warn("CarbonChat is present but the guild channel could not be registered yet: {}",
                    t.toString());
        }
    }

    private static void registerOnce(ChannelRegistry registry) {
        if (registering) return;
        // Registers only when the key is absent, which keeps repeated calls harmless.
        if (!registry.keys().contains(KEY)) {
            registering = true;
            try {
                registry.register(CHANNEL);
                Guilds.LOGGER.info("Guild chat registered as the CarbonChat channel {}", KEY.asString());
            } finally {
                registering = false;
            }
        }
    }

    @Override
    public ChannelPermissionResult speechPermitted(CarbonPlayer sender) {
        // Without a valid server key, nobody may speak in the channel.
        if (!ServerKey.ok()) return ChannelPermissionResult.denied(Component.text("Guildas indisponíveis neste servidor.", NamedTextColor.RED));
        if (GService.chatMembership(sender.uuid()) == null) {
            return ChannelPermissionResult.denied(Component.text("Você não está em uma guilda.", NamedTextColor.RED));
        }
        return ChannelPermissionResult.allowed();
    }

    @Override
    public ChannelPermissionResult hearingPermitted(CarbonPlayer player) {
        return ChannelPermissionResult.allowed(); // o filtro de quem recebe fica em recipients()
    }

    @Override
    public List<Audience> recipients(CarbonPlayer sender) {
        List<Audience> out = new ArrayList<>();
        Model.Membership m = GService.chatMembership(sender.uuid());
        if (m == null) return out;
        // Copies the guild's member ids and adds the sender, so the sender always receives their
        // own message.
        Set<UUID> ids = new HashSet<>(GService.chatMembers(m.guild().id));
        ids.add(sender.uuid());
        CarbonServer server = CarbonChatProvider.carbonChat().server();
        // Members who are offline are skipped, because only Carbon's online players are checked.
        for (CarbonPlayer p : server.players()) {
            if (ids.contains(p.uuid())) out.add(p);
        }
        // The console receives every guild message.
        out.add(server.console());
        return out;
    }

    @Override
    public Component render(CarbonPlayer sender, Audience recipient, Component message,
                            Component originalMessage) {
        // Membership is looked up again for each recipient. If the sender has since left, the
        // message renders without the tag and role prefix.
        Model.Membership m = GService.chatMembership(sender.uuid());
        Component prefix = Component.empty();
        if (m != null) {
            prefix = Component.text("[" + m.guild().tag + "] ", NamedTextColor.GREEN)
                    .append(Component.text(m.roleName() + " ", NamedTextColor.GRAY));
        }
        return prefix.append(sender.displayName())
                .append(Component.text(": ", NamedTextColor.GRAY))
                .append(message);
    }

    @Override
    public String quickPrefix() {
        return null; // sem prefixo rápido
    }

    @Override
    public boolean shouldRegisterCommands() {
        return true; // gera /guildchat (com alias /gc)
    }

    @Override
    public String commandName() {
        return "guildchat";
    }

    @Override
    public List<String> commandAliases() {
        return List.of("gc");
    }

    @Override
    public String permission() {
        return "";
    }

    @Override
    public double radius() {
        return -1; // chat global do servidor (não local)
    }

    @Override
    public boolean emptyRadiusRecipientsMessage() {
        return false;
    }

    @Override
    public long cooldown() {
        return 0;
    }

    @Override
    public long playerCooldown(CarbonPlayer player) {
        return 0;
    }

    @Override
    public long startCooldown(CarbonPlayer player) {
        return 0;
    }

    @Override
    public Key key() {
        return KEY;
    }
}

/*
 * Registers the guild command tree and a separate admin disband command, turning each subcommand
 * into one GService call. Player subcommands go through run, which rejects sources for which
 * method_44023() is null and captures the caller's id and name. run hands off to runAny, which
 * runs the work on the GService.IO executor and posts the returned text or error back to the
 * source on the server thread. Nick arguments are resolved by target on the command thread from
 * online players and the profile cache; only a name found in neither is looked up remotely,
 * through id inside the queued work. Every command returns 1 once the work is queued, so the
 * result says nothing about whether the action succeeded.
 */
package com.galrano;

import com.galrano.net.GPackets;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * {@code /guild} tree plus {@code /guildadmin} for removing a guild.
 * A bare {@code /guild} opens the management screen on clients that can
 * receive it; otherwise it lists the subcommands.
 */
public final class GCommand {

    private GCommand() {}

    /**
     * Pairs a typed nick with the UUID found for it; id stays null when neither the online list
     * nor the profile cache knows the name, and name then keeps the text as typed.
     */
    private record Target(UUID id, String name) {}

    /**
     * Work queued by run, given the caller and the name read on the command thread; its returned
     * string becomes the reply, and any exception it throws is turned into a reply by runAny.
     */
    @FunctionalInterface
    private interface PlayerAction {
        String apply(class_3222 player, String name) throws Exception;
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> {
            // A bare /guild runs openScreen, and each literal below leads to one GService call.
            // Argument values are read from ctx inside the action lambdas, so those reads happen
            // on the IO executor.
            LiteralArgumentBuilder<class_2168> guild = class_2170.method_9247("guild")
                    .executes(ctx -> openScreen(ctx.getSource()))
                    .then(class_2170.method_9247("create")
                            .then(class_2170.method_9244("name", StringArgumentType.word())
                                    .then(class_2170.method_9244("tag", StringArgumentType.word())
                                            .executes(ctx -> run(ctx, (p, n) -> GService.create(p.method_5667(), n,
                                                    StringArgumentType.getString(ctx, "name"),
                                                    StringArgumentType.getString(ctx, "tag")))))))
                    .then(class_2170.method_9247("info")
                            .executes(ctx -> run(ctx, (p, n) -> GService.info(p.method_5667(), null)))
                            .then(class_2170.method_9244("name", StringArgumentType.word())
                                    .executes(ctx -> run(ctx, (p, n) -> GService.info(
                                            p.method_5667(), StringArgumentType.getString(ctx, "name"))))))
                    .then(class_2170.method_9247("list").executes(ctx -> run(ctx, (p, n) -> GService.list())))
                    .then(class_2170.method_9247("invites").executes(ctx -> run(ctx, (p, n) -> GService.invites(p.method_5667()))))
                    .then(class_2170.method_9247("invite")
                            .then(class_2170.method_9244("nick", StringArgumentType.word()).executes(ctx -> {
                                // Resolved here, before the work is queued, because target reads
                                // the server's player list and profile cache on the command
                                // thread.
                                Target t = target(ctx, "nick");
                                // id(t) runs inside the action, so a remote lookup for an unknown
                                // nick happens on the IO executor; t.name() is the stored profile
                                // name when one was found, else the typed text.
                                return run(ctx, (p, n) -> GService.invite(p.method_5667(), n, id(t), t.name()));
                            })))
                    .then(class_2170.method_9247("accept")
                            .executes(ctx -> run(ctx, (p, n) -> GService.accept(p.method_5667(), n, null)))
                            .then(class_2170.method_9244("guild", StringArgumentType.word())
                                    .executes(ctx -> run(ctx, (p, n) -> GService.accept(
                                            p.method_5667(), n, StringArgumentType.getString(ctx, "guild"))))))
                    .then(class_2170.method_9247("deny")
                            .executes(ctx -> run(ctx, (p, n) -> GService.deny(p.method_5667(), null)))
                            .then(class_2170.method_9244("guild", StringArgumentType.word())
                                    .executes(ctx -> run(ctx, (p, n) -> GService.deny(
                                            p.method_5667(), StringArgumentType.getString(ctx, "guild"))))))
                    .then(class_2170.method_9247("leave").executes(ctx -> run(ctx, (p, n) -> GService.leave(p.method_5667(), n))))
                    .then(class_2170.method_9247("kick")
                            .then(class_2170.method_9244("nick", StringArgumentType.word()).executes(ctx -> {
                                // Same two-step resolution as invite: the cached lookups now, and
                                // a remote lookup only later inside the action.
                                Target t = target(ctx, "nick");
                                return run(ctx, (p, n) -> GService.kick(p.method_5667(), id(t), t.name()));
                            })))
                    .then(class_2170.method_9247("transfer")
                            .then(class_2170.method_9244("nick", StringArgumentType.word()).executes(ctx -> {
                                Target t = target(ctx, "nick");
                                return run(ctx, (p, n) -> GService.transfer(p.method_5667(), id(t), t.name()));
                            })))
                    .then(class_2170.method_9247("motd").then(class_2170.method_9244("text", StringArgumentType.greedyString())
                            .executes(ctx -> run(ctx, (p, n) -> GService.setMotd(
                                    p.method_5667(), StringArgumentType.getString(ctx, "text"))))))
                    .then(class_2170.method_9247("desc").then(class_2170.method_9244("text", StringArgumentType.greedyString())
                            .executes(ctx -> run(ctx, (p, n) -> GService.setDescription(
                                    p.method_5667(), StringArgumentType.getString(ctx, "text"))))))
                    .then(class_2170.method_9247("setrole")
                            .then(class_2170.method_9244("nick", StringArgumentType.word())
                                    .then(class_2170.method_9244("role", StringArgumentType.word())
                                            .executes(ctx -> {
                                                // The nick is resolved when the command runs, while
                                                // the role argument is read later inside the action
                                                // and passed on as typed, so GService does the role
                                                // matching.
                                                Target t = target(ctx, "nick");
                                                return run(ctx, (p, n) -> GService.setRole(
                                                        p.method_5667(), id(t), t.name(),
                                                        StringArgumentType.getString(ctx, "role")));
                                            }))))
                    .then(class_2170.method_9247("role")
                            .then(class_2170.method_9247("list").executes(ctx -> run(ctx, (p, n) -> GService.roles(p.method_5667()))))
                            .then(class_2170.method_9247("create")
                                    .then(class_2170.method_9244("name", StringArgumentType.word())
                                            .then(class_2170.method_9244("priority", IntegerArgumentType.integer(1, 999))
                                                    .executes(ctx -> run(ctx, (p, n) -> GService.roleCreate(
                                                            p.method_5667(), StringArgumentType.getString(ctx, "name"),
                                                            IntegerArgumentType.getInteger(ctx, "priority"),
                                                            EnumSet.noneOf(Model.Perm.class)))))))
                            .then(class_2170.method_9247("delete")
                                    .then(class_2170.method_9244("role", StringArgumentType.word())
                                            .executes(ctx -> run(ctx, (p, n) -> GService.roleDelete(
                                                    p.method_5667(), StringArgumentType.getString(ctx, "role"))))))
                            .then(class_2170.method_9247("rename")
                                    .then(class_2170.method_9244("role", StringArgumentType.word())
                                            .then(class_2170.method_9244("name", StringArgumentType.word())
                                                    .executes(ctx -> run(ctx, (p, n) -> GService.roleEdit(
                                                            p.method_5667(), StringArgumentType.getString(ctx, "role"),
                                                            StringArgumentType.getString(ctx, "name"), null, null))))))
                            .then(class_2170.method_9247("priority")
                                    .then(class_2170.method_9244("role", StringArgumentType.word())
                                            .then(class_2170.method_9244("priority", IntegerArgumentType.integer(1, 999))
                                                    .executes(ctx -> run(ctx, (p, n) -> GService.roleEdit(
                                                            p.method_5667(), StringArgumentType.getString(ctx, "role"),
                                                            null, IntegerArgumentType.getInteger(ctx, "priority"), null))))))
                            .then(class_2170.method_9247("perm")
                                    .then(class_2170.method_9244("role", StringArgumentType.word())
                                            .then(class_2170.method_9247("add")
                                                    .then(class_2170.method_9244("perm", StringArgumentType.word())
                                                            .suggests(PERMS)
                                                            .executes(ctx -> permChange(ctx, true))))
                                            .then(class_2170.method_9247("remove")
                                                    .then(class_2170.method_9244("perm", StringArgumentType.word())
                                                            .suggests(PERMS)
                                                            .executes(ctx -> permChange(ctx, false)))))))
                    .then(class_2170.method_9247("disband")
                            .executes(ctx -> {
                                // A bare disband only warns and returns 1 without touching any
                                // data; the guild is removed only through the confirm literal
                                // below.
                                reply(ctx.getSource(),
                                        "Isso apaga a guilda para sempre. Para confirmar: /guild disband confirm",
                                        class_124.field_1054);
                                return 1;
                            })
                            .then(class_2170.method_9247("confirm").executes(ctx -> run(ctx, (p, n) -> GService.disband(p.method_5667())))));
            dispatcher.register(guild);

            // The requires check gates the whole guildadmin tree. runAny is called directly
            // instead of run, so a source without a player, such as the console, can use it.
            dispatcher.register(class_2170.method_9247("guildadmin")
                    .requires(src -> src.method_9259(2))
                    .then(class_2170.method_9247("disband")
                            .then(class_2170.method_9244("guild", StringArgumentType.word())
                                    .executes(ctx -> runAny(ctx.getSource(), () -> GService.adminDisband(
                                            StringArgumentType.getString(ctx, "guild")))))));
        });
    }

    /**
     * Suggests every Model.Perm constant name as written in the enum; permChange upper-cases the
     * input, so lower-case typing parses too.
     */
    private static final SuggestionProvider<class_2168> PERMS =
            (ctx, b) -> class_2172.method_9265(
                    Arrays.stream(Model.Perm.values()).map(Enum::name).toList(), b);

    /**
     * Adds or removes one permission by rebuilding the role's whole permission set and saving it
     * through roleEdit. This is the same call the rename and priority branches use, here with only
     * the permissions slot filled. Both arguments are read on the command thread, while parsing,
     * the role lookup and the save run inside the action on the IO executor.
     */
    private static int permChange(CommandContext<class_2168> ctx, boolean add) {
        String roleKey = StringArgumentType.getString(ctx, "role");
        String permName = StringArgumentType.getString(ctx, "perm");
        return run(ctx, (p, n) -> {
            Model.Perm perm;
            try {
                perm = Model.Perm.valueOf(permName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                // A GuildException is shown to the sender by runAny as is, listing every constant,
                // instead of the generic failure reply.
                throw new Model.GuildException("Permissão desconhecida. Use: " + Arrays.toString(Model.Perm.values()));
            }
            // The membership returned by GService.fresh supplies the guild whose roles are
            // searched; a null result ends the command with an error.
            Model.Membership me = GService.fresh(p.method_5667());
            if (me == null) throw new Model.GuildException("Você não está em uma guilda.");
            Model.Role r = GService.findRole(me.guild(), roleKey);
            if (r == null) throw new Model.GuildException("Cargo não encontrado: " + roleKey);
            // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so an
            // empty role starts from noneOf. Either way only the copy is edited, never the role's
            // own set.
            Set<Model.Perm> perms = r.perms().isEmpty()
                    ? EnumSet.noneOf(Model.Perm.class) : EnumSet.copyOf(r.perms());
            // Adding a permission the role already has, or removing one it lacks, leaves the set
            // unchanged, but roleEdit is still called with it.
            if (add) perms.add(perm); else perms.remove(perm);
            return GService.roleEdit(p.method_5667(), roleKey, null, null, perms);
        });
    }

    // --- plumbing -------------------------------------------------------------------

    private static int openScreen(class_2168 src) {
        // When method_44023() gives null there is nobody to send a packet to, so the source gets
        // an error and the result is 0.
        class_3222 p = src.method_44023();
        if (p == null) {
            reply(src, "Só jogadores podem usar esse comando.", class_124.field_1061);
            return 0;
        }
        // canSend is true only when the client has registered the OpenGuild channel. Clients
        // without it get the text list of subcommands instead, and both paths return 1.
        if (ServerPlayNetworking.canSend(p, GPackets.OpenGuild.ID)) {
            ServerPlayNetworking.send(p, new GPackets.OpenGuild());
        } else {
            reply(src, "Comandos: /guild create|info|list|invites|invite|accept|deny|leave|"
                    + "kick|setrole|role|transfer|motd|desc|disband", class_124.field_1054);
        }
        return 1;
    }

    /** Targets resolve by online name first, profile cache second. */
    private static Target target(CommandContext<class_2168> ctx, String arg) {
        String name = StringArgumentType.getString(ctx, arg);
        MinecraftServer server = ctx.getSource().method_9211();
        // Online players are checked before the cache, and both branches take the name from the
        // profile, not from the typed text.
        class_3222 online = server.method_3760().method_14566(name);
        if (online != null) return new Target(online.method_5667(), online.method_7334().getName());
        Optional<GameProfile> cached = server.method_3793().method_14515(name);
        if (cached.isPresent()) {
            GameProfile gp = cached.get();
            return new Target(gp.getId(), gp.getName());
        }
        return new Target(null, name);  // unknown name: resolved later by id() off the game thread
    }

    /** The online/cache UUID from target(), else the one GService.resolveRemote finds. */
    private static UUID id(Target t) {
        // Runs inside the action lambdas, so any remote lookup happens on the IO executor;
        // whatever it returns is passed on to GService unchecked.
        return t.id() != null ? t.id() : GService.resolveRemote(t.name());
    }

    /**
     * Player-only wrapper: returns 0 for other sources; otherwise it queues the action and returns
     * 1 at once.
     */
    private static int run(CommandContext<class_2168> ctx, PlayerAction action) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) {
            reply(ctx.getSource(), "Só jogadores podem usar esse comando.", class_124.field_1061);
            return 0;
        }
        // The name is read here, on the command thread, and captured, so the action never reads
        // the player's profile from the IO executor.
        String name = player.method_7334().getName();
        runAny(ctx.getSource(), () -> action.apply(player, name));
        return 1;
    }

    /** Works for any source, console too; the work runs on GService.IO, replies on the server thread. */
    private static int runAny(class_2168 src, Callable<String> work) {
        MinecraftServer server = src.method_9211();
        GService.IO.execute(() -> {
            try {
                // A successful call's string becomes the reply. A GuildException's message is
                // shown as is, while any other failure is logged and replaced by a fixed message,
                // so its details never reach the sender.
                String msg = work.call();
                // The reply is posted with server.execute, so the source is messaged from the
                // server thread and not from the IO executor.
                server.execute(() -> reply(src, msg, class_124.field_1060));
            } catch (Model.GuildException e) {
                server.execute(() -> reply(src, e.getMessage(), class_124.field_1061));
            } catch (Throwable t) {
                Guilds.LOGGER.warn("guild command failed: {}", t.toString());
                server.execute(() -> reply(src, "Algo deu errado. Tente de novo.", class_124.field_1061));
            }
        });
        // Returns before the work runs, so the result is 1 even when the action later fails.
        return 1;
    }

    private static void reply(class_2168 src, String msg, class_124 color) {
        src.method_9226(() -> class_2561.method_43470(msg).method_27692(color), false);
    }
}

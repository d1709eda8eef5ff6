/*
 * The guild service that commands, packets, guild chat and the API call. Player actions check
 * that guilds are on, read fresh data from GStore on the IO executor, enforce the rank and
 * permission rules of Model, and throw Model.GuildException with the message for the player; the
 * returned String is the reply on success. Each change is written to the cross-server event log
 * and told to the guild's members online here, and a reader on IO tells this server's members of
 * the changes made by other servers. Chat lookups are answered from a cache that each change drops.
 */
package com.galrano;

import com.galrano.api.GuildsApi;
import com.galrano.net.GPackets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Regras e operações das guildas, usadas por comandos, pacotes, chat e API. */
public final class GService {

    /**
     * No instances are made: every field is static, so all callers share one store, one reader and
     * one cache.
     */
    private GService() {}

    /** The one executor for store work, so that no store call runs on the server thread. */
    public static final ScheduledExecutorService IO = Executors.newSingleThreadScheduledExecutor(r -> {
        // The thread name guilds-io marks store work in thread dumps, and as a daemon thread it
        // does not keep the JVM running at shutdown.
        Thread t = new Thread(r, "guilds-io");
        t.setDaemon(true);
        return t;
    });

    /** Names and tags are one command word: letters, digits or _. */
    private static final String WORD = "[A-Za-z0-9_]+";

    /**
     * These fields are volatile because start writes them on IO while commands, chat and stop read
     * them from other threads. Readers copy a field into a local once, so a call never sees it
     * change halfway through.
     */
    private static volatile MinecraftServer server;
    private static volatile GStore store;
    private static volatile ScheduledFuture<?> reader;
    /** ts of the last event read from the log. */
    private static volatile long lastTs;

    /** Chat cache: a player's membership (empty when in no guild), and a guild's member ids. */
    private static final Map<UUID, Optional<Model.Membership>> MEMBERSHIP = new ConcurrentHashMap<>();
    /**
     * Keyed by guild id. drop removes an entry whenever that guild changes, here or in the log,
     * and chatMembers refills it on demand.
     */
    private static final Map<UUID, List<UUID>> MEMBERS = new ConcurrentHashMap<>();

    // ---- lifecycle ----

    /** Opens the store, starts the server key check and the event log reader, all on IO. */
    public static void start(MinecraftServer srv) {
        // The server is set at once on the calling thread, but store is only set later on IO.
        // Until then on() throws and the chat and API lookups return nothing.
        server = srv;
        // All setup runs as one IO task because opening the store is store work. start returns at
        // once, and guilds stay unavailable until the task ends.
        IO.execute(() -> {
            GStore s;
            try {
                s = GStore.tryCreate();
            } catch (Exception e) {
                // A failed connection leaves store null, so player actions fail in on() and
                // lookups return nothing; no code here tries again.
                Guilds.LOGGER.warn("Guilds is DISABLED: MongoDB could not be reached ({})", e.toString());
                return;
            }
            // A null result means no connection is configured, which is distinct from the
            // exception above for a configured store that cannot be reached.
            if (s == null) {
                Guilds.LOGGER.warn("Guilds is DISABLED: no MongoDB configured (config/guilds/config.json, "
                        + "config/cobblemon/main.json or the CobblemonBank config)");
                return;
            }
            // The store is published only after it opened, so other threads never see a store that
            // failed to open.
            store = s;
            Guilds.LOGGER.info("Guilds storage: {}", s.describe());
            // The check reads the field at each call instead of capturing s, so after stop it
            // answers false instead of using a closed store.
            ServerKey.start(hash -> {
                GStore cur = store;
                return cur != null && cur.keyValid(hash, Guilds.MOD_ID);
            });
            // Starting the cursor at the current time means events logged before this start are
            // never replayed to players here.
            lastTs = System.currentTimeMillis();
            // Scheduled on the single IO thread, readEvents never runs at the same time as other
            // IO work. The first read comes three seconds after start and then one every three
            // seconds.
            reader = IO.scheduleWithFixedDelay(GService::readEvents, 3, 3, TimeUnit.SECONDS);
        });
    }

    /** Stops the reader, closes the store and forgets what is cached. */
    public static void stop() {
        ScheduledFuture<?> r = reader;
        // cancel(false) does not interrupt a read that is already running.
        if (r != null) r.cancel(false);
        GStore s = store;
        // store is cleared before close so new callers see the service as off instead of reaching
        // a closed store.
        store = null;
        if (s != null) s.close();
        // The caches are emptied so that a later start does not answer chat with data from this
        // run.
        MEMBERSHIP.clear();
        MEMBERS.clear();
    }

    /** A joining member's stored name follows the current one, and the member is shown the MOTD. */
    public static void onJoin(UUID player, String name) {
        GStore s = store;
        // A missing store ends the call quietly instead of going through on(), because a join is
        // not a player action that needs an error.
        if (s == null) return;
        Model.Member m = s.member(player);
        if (m == null) return;
        // Only a changed name is written. drop then forgets the cached member list and membership,
        // so chat shows the new name.
        if (!m.name().equals(name)) {
            s.renameMember(player, name);
            drop(m.guildId(), player);
        }
        Model.Guild g = s.guildById(m.guildId());
        // A blank MOTD is not shown, and only the joining player receives it.
        if (g != null && !g.motd.isBlank()) tell(List.of(player), "[" + g.tag + "] " + g.motd);
    }

    // ---- lookups ----

    private static GStore on() {
        GStore s = store;
        // Both the config switch and an open store are needed. The exception text is the message
        // the player sees.
        if (!GConfig.enabled() || s == null) throw new Model.GuildException("Guildas indisponíveis neste servidor.");
        return s;
    }

    /** The player's membership read from the store now, or null. */
    public static Model.Membership fresh(UUID player) {
        // Because this goes through on(), callers need no separate check that guilds are on.
        return membership(on(), player);
    }

    /**
     * This also returns null when the member record points at a guild that no longer exists, so a
     * leftover member counts as being in no guild.
     */
    private static Model.Membership membership(GStore s, UUID player) {
        Model.Member m = s.member(player);
        if (m == null) return null;
        Model.Guild g = s.guildById(m.guildId());
        return g == null ? null : new Model.Membership(m, g);
    }

    private static Model.Membership need(UUID player) {
        Model.Membership me = fresh(player);
        if (me == null) throw new Model.GuildException("Você não está em uma guilda.");
        return me;
    }

    private static void require(Model.Membership me, Model.Perm perm) {
        // The enum name goes into the message as it is, for example INVITE.
        if (!me.can(perm)) throw new Model.GuildException("Seu cargo não tem a permissão " + perm + ".");
    }

    /** The member of the player's guild with this UUID, else an error naming who was asked for. */
    private static Model.Membership memberOf(Model.Membership me, UUID target, String targetName) {
        // A null target means the typed name did not resolve to any player.
        if (target == null) throw new Model.GuildException("Jogador não encontrado: " + targetName);
        // The target is read fresh from the store, not from the chat cache. Once the guild ids
        // match, the result reuses the caller's guild object.
        Model.Member t = store.member(target);
        if (t == null || !t.guildId().equals(me.guild().id)) {
            throw new Model.GuildException(targetName + " não é membro da sua guilda.");
        }
        return new Model.Membership(t, me.guild());
    }

    /** The role whose id is key, or whose name is key ignoring case, or null. */
    public static Model.Role findRole(Model.Guild guild, String key) {
        // Ids are matched exactly first, so a key equal to one role's id wins over another role
        // whose name matches ignoring case. Names are only the fallback.
        for (Model.Role r : guild.roles) if (r.id().equals(key)) return r;
        for (Model.Role r : guild.roles) if (r.name().equalsIgnoreCase(key)) return r;
        return null;
    }

    /** A player's UUID from the Trainer Card profile store, or null. */
    public static UUID resolveRemote(String name) {
        GStore s = store;
        // Returns null instead of throwing when the store is closed, so callers can report the
        // name as unknown.
        return s == null ? null : s.uuidByName(name);
    }

    private static List<UUID> memberIds(UUID guildId) {
        // This reads the store every time; the cached list is the one in chatMembers.
        return store.members(guildId).stream().map(Model.Member::player).toList();
    }

    private static String leaderName(Model.Guild g, List<Model.Member> members) {
        // This scans the members already loaded and gives ? when the leader is not among them.
        for (Model.Member m : members) if (m.player().equals(g.leader)) return m.name();
        return "?";
    }

    // ---- guilds ----

    public static String create(UUID player, String playerName, String name, String tag) {
        GStore s = on();
        // The checks run in order, membership first, then name, then tag. A player already in a
        // guild gets that message even when the name is also bad.
        if (s.member(player) != null) throw new Model.GuildException("Você já está em uma guilda.");
        // The + in WORD demands at least one character, so together with the length check the name
        // has 1 to 15 characters. For example, Nome_Grande_Demais has 18 characters and fails.
        if (name.length() > 15 || !name.matches(WORD)) {
            throw new Model.GuildException("Nome inválido: use de 1 a 15 letras, números ou _.");
        }
        // The same rule with a limit of 5, so TAG326, with 6 characters, fails here.
        if (tag.length() > 5 || !tag.matches(WORD)) {
            throw new Model.GuildException("Tag inválida: use de 1 a 5 letras, números ou _.");
        }
        Model.Guild g = new Model.Guild();
        g.id = UUID.randomUUID();
        g.name = name;
        g.tag = tag;
        g.leader = player;
        g.createdAt = System.currentTimeMillis();
        g.roles.add(Model.Role.defaultRole());
        // Null means the guild was inserted; otherwise the result names the clashing field. "tag"
        // selects the tag message and any other value selects the name message.
        String taken = s.insertGuild(g);
        if (taken != null) {
            throw new Model.GuildException(taken.equals("tag") ? "Essa tag já está em uso."
                    : "Já existe uma guilda com esse nome.");
        }
        // The guild is inserted before its leader's member record. If that insert fails because
        // the player joined elsewhere in the meantime, the new guild is deleted again so it is not
        // left without its leader.
        if (!s.insertMember(new Model.Member(player, g.id, Model.Member.LEADER_ROLE, g.createdAt, playerName))) {
            s.deleteGuild(g.id);
            throw new Model.GuildException("Você já está em uma guilda.");
        }
        // The count is raised only after both inserts succeed.
        s.addMemberCount(g.id, 1, GConfig.maxMembers());
        // Invites from other guilds are cleared now that the player belongs to this one.
        s.deleteInvitesFor(player);
        // Because the creator is now the only member, the event's message reaches just them on
        // this server.
        change(g.id, "create", player, playerName + " criou a guilda [" + tag + "] " + name + ".");
        return "Guilda [" + tag + "] " + name + " criada!";
    }

    public static String info(UUID player, String guildOrNull) {
        GStore s = on();
        Model.Guild g;
        if (guildOrNull == null) {
            // Without a name the caller must be in a guild. With a name, any guild can be viewed
            // whether or not the caller is in one.
            g = need(player).guild();
        } else {
            g = s.guildByName(guildOrNull);
            if (g == null) throw new Model.GuildException("Guilda não encontrada: " + guildOrNull);
        }
        List<Model.Member> members = s.members(g.id);
        List<String> names = members.stream().map(Model.Member::name).toList();
        // The count shown is the stored counter, while the names come from the member records read
        // just above.
        return "[" + g.tag + "] " + g.name
                + "\nLíder: " + leaderName(g, members)
                + "\nMembros (" + g.memberCount + "/" + GConfig.maxMembers() + "): " + String.join(", ", names)
                + (g.description.isBlank() ? "" : "\nDescrição: " + g.description)
                + (g.motd.isBlank() ? "" : "\nMensagem do dia: " + g.motd);
    }

    public static String list() {
        // At most ten guilds, in the order topGuilds returns.
        List<Model.Guild> top = on().topGuilds(10);
        if (top.isEmpty()) return "Nenhuma guilda ainda.";
        StringBuilder sb = new StringBuilder("Guildas por membros:");
        for (int i = 0; i < top.size(); i++) {
            Model.Guild g = top.get(i);
            sb.append("\n").append(i + 1).append(". [").append(g.tag).append("] ").append(g.name)
                    .append(" - ").append(g.memberCount).append(" membros");
        }
        return sb.toString();
    }

    public static String invites(UUID player) {
        List<Model.Invite> list = on().invitesFor(player);
        if (list.isEmpty()) return "Você não tem convites.";
        StringBuilder sb = new StringBuilder("Convites:");
        for (Model.Invite i : list) {
            sb.append("\n[").append(i.guildTag()).append("] ").append(i.guildName())
                    .append(" - convidado por ").append(i.invitedByName())
                    .append(" (/guild accept ").append(i.guildName()).append(")");
        }
        return sb.toString();
    }

    public static String invite(UUID player, String name, UUID target, String targetName) {
        Model.Membership me = need(player);
        require(me, Model.Perm.INVITE);
        // This runs after the permission check, so a caller without INVITE gets the permission
        // error even for an unknown name.
        if (target == null) throw new Model.GuildException("Jogador não encontrado: " + targetName);
        if (store.member(target) != null) throw new Model.GuildException(targetName + " já está em uma guilda.");
        Model.Guild g = me.guild();
        // The count comes from the guild read by need, so this is only a first check; accept
        // bounds the count again when the invite is used.
        if (g.memberCount >= GConfig.maxMembers()) throw new Model.GuildException("A guilda está cheia.");
        // The expiry is an absolute time in milliseconds, so inviteExpirySeconds 300 gives now
        // plus 300000. The 1000L keeps the product in long arithmetic.
        store.putInvite(new Model.Invite(g.id, g.name, g.tag, target, player, name,
                System.currentTimeMillis() + GConfig.inviteExpirySeconds() * 1000L));
        // The event's player is the target, so the invited player hears of it even though they are
        // not yet a member.
        change(g.id, "invite", target, name + " convidou " + targetName + " para [" + g.tag + "] " + g.name
                + " (/guild accept " + g.name + ").");
        return "Convite enviado para " + targetName + ".";
    }

    /** The invite of the named guild, ignoring case, or the only one. */
    private static Model.Invite pickInvite(UUID player, String guildOrNull) {
        List<Model.Invite> list = on().invitesFor(player);
        if (list.isEmpty()) throw new Model.GuildException("Você não tem convites.");
        if (guildOrNull == null) {
            // With no guild given, a single invite is used as it is; with several, the player has
            // to name one.
            if (list.size() == 1) return list.get(0);
            throw new Model.GuildException("Você tem vários convites: diga de qual guilda.");
        }
        // The first invite whose guild name matches, ignoring case, is used. Tags are not matched.
        for (Model.Invite i : list) if (i.guildName().equalsIgnoreCase(guildOrNull)) return i;
        throw new Model.GuildException("Nenhum convite da guilda " + guildOrNull + ".");
    }

    public static String accept(UUID player, String name, String guildOrNull) {
        Model.Invite inv = pickInvite(player, guildOrNull);
        // pickInvite has already gone through on(), so the store was open a moment ago.
        GStore s = store;
        if (s.member(player) != null) throw new Model.GuildException("Você já está em uma guilda.");
        int max = GConfig.maxMembers();
        // The count is raised before the member is inserted, bounded by max, so two accepts racing
        // for the last slot cannot both pass. A false result means the guild is either gone or
        // full, and a fresh read tells which.
        if (!s.addMemberCount(inv.guildId(), 1, max)) {
            throw new Model.GuildException(s.guildById(inv.guildId()) == null
                    ? "Essa guilda não existe mais." : "A guilda está cheia.");
        }
        if (!s.insertMember(new Model.Member(player, inv.guildId(), Model.Role.DEFAULT_ID,
                System.currentTimeMillis(), name))) {
            // This undoes the raise above when the member insert fails, so the counter keeps
            // matching the member records.
            s.addMemberCount(inv.guildId(), -1, max);
            throw new Model.GuildException("Você já está em uma guilda.");
        }
        // Every remaining invite of the player is removed, from all guilds.
        s.deleteInvitesFor(player);
        change(inv.guildId(), "join", player, name + " entrou na guilda.");
        return "Você entrou na guilda [" + inv.guildTag() + "] " + inv.guildName() + "!";
    }

    public static String deny(UUID player, String guildOrNull) {
        Model.Invite inv = pickInvite(player, guildOrNull);
        // Only this guild's invite is removed; the player's other invites stay.
        store.deleteInvite(inv.guildId(), player);
        return "Convite de [" + inv.guildTag() + "] " + inv.guildName() + " recusado.";
    }

    public static String leave(UUID player, String name) {
        Model.Membership me = need(player);
        // The leader cannot leave while leading; they must transfer the leadership or disband the
        // guild first.
        if (me.leader()) {
            throw new Model.GuildException("O líder não pode sair: transfira a liderança ou desfaça a guilda.");
        }
        // The member record is removed first and the count lowered after. change then reads the
        // members without the leaver, but still tells the leaver because they are the event's
        // player.
        store.deleteMember(player);
        store.addMemberCount(me.guild().id, -1, GConfig.maxMembers());
        change(me.guild().id, "leave", player, name + " saiu da guilda.");
        return "Você saiu da guilda " + me.guild().name + ".";
    }

    public static String kick(UUID player, UUID target, String targetName) {
        Model.Membership me = need(player);
        require(me, Model.Perm.KICK);
        Model.Membership t = memberOf(me, target, targetName);
        // rank is the role priority, and the leader ranks Integer.MAX_VALUE. A target of equal
        // rank is refused, so an Oficial of 50 cannot kick another 50, and nobody can kick the
        // leader.
        if (t.rank() >= me.rank()) throw new Model.GuildException("Você só pode expulsar membros de cargo abaixo do seu.");
        store.deleteMember(target);
        store.addMemberCount(me.guild().id, -1, GConfig.maxMembers());
        // The name in the message comes from the stored record, not from the typed text.
        change(me.guild().id, "kick", target, t.member().name() + " foi expulso da guilda.");
        return t.member().name() + " foi expulso.";
    }

    public static String transfer(UUID player, UUID target, String targetName) {
        Model.Membership me = need(player);
        // Only the leader can transfer; no role permission grants it.
        if (!me.leader()) throw new Model.GuildException("Só o líder pode transferir a liderança.");
        Model.Membership t = memberOf(me, target, targetName);
        // The leader field changes first. Then the two role ids are swapped: the new leader takes
        // the old leader's role id, and the old leader takes the target's former role.
        store.setLeader(me.guild().id, target);
        store.setMemberRole(target, me.member().roleId());
        store.setMemberRole(player, t.member().roleId());
        change(me.guild().id, "transfer", target, t.member().name() + " é o novo líder da guilda.");
        return "Liderança transferida para " + t.member().name() + ".";
    }

    public static String setRole(UUID player, UUID target, String targetName, String role) {
        Model.Membership me = need(player);
        require(me, Model.Perm.ASSIGN_ROLES);
        Model.Membership t = memberOf(me, target, targetName);
        // Both the target and the role given must rank below the caller, so nobody can lift a
        // member up to their own level.
        if (t.rank() >= me.rank()) throw new Model.GuildException("Você só pode mudar o cargo de membros abaixo do seu.");
        Model.Role r = findRole(me.guild(), role);
        if (r == null) throw new Model.GuildException("Cargo não encontrado: " + role);
        // For example, a caller of rank 50 cannot give a role of priority 50.
        if (r.priority() >= me.rank()) throw new Model.GuildException("Você só pode dar cargos abaixo do seu.");
        store.setMemberRole(target, r.id());
        change(me.guild().id, "role", target, t.member().name() + " agora é " + r.name() + ".");
        return "Cargo de " + t.member().name() + ": " + r.name() + ".";
    }

    public static String setMotd(UUID player, String text) {
        return setInfo(player, "motd", text, GConfig.motdMax(), "A mensagem do dia");
    }

    public static String setDescription(UUID player, String text) {
        return setInfo(player, "description", text, GConfig.descriptionMax(), "A descrição");
    }

    /**
     * field is used both as the stored field name and as the event type.
     */
    private static String setInfo(UUID player, String field, String text, int max, String what) {
        Model.Membership me = need(player);
        require(me, Model.Perm.EDIT_INFO);
        // length() counts UTF-16 units, so with a limit of 120, a text of 121 characters is
        // refused.
        if (text.length() > max) throw new Model.GuildException(what + " pode ter no máximo " + max + " caracteres.");
        store.setInfo(me.guild().id, field, text);
        change(me.guild().id, field, player, what + " da guilda mudou: " + text);
        return what + " foi atualizada.";
    }

    public static String disband(UUID player) {
        Model.Membership me = need(player);
        // Only the leader can disband; no role permission grants it.
        if (!me.leader()) throw new Model.GuildException("Só o líder pode desfazer a guilda.");
        return disband(me.guild());
    }

    public static String adminDisband(String guild) {
        // No rank or permission is checked here; the guild only has to exist by name.
        Model.Guild g = on().guildByName(guild);
        if (g == null) throw new Model.GuildException("Guilda não encontrada: " + guild);
        return disband(g);
    }

    private static String disband(Model.Guild g) {
        // The member ids are read before the guild is deleted and passed to change, instead of
        // letting change read them after the deletion.
        List<UUID> ids = memberIds(g.id);
        store.deleteGuild(g.id);
        // No player is named, so only the former members in ids are told.
        change(g.id, "disband", null, "A guilda [" + g.tag + "] " + g.name + " foi desfeita.", ids);
        return "Guilda " + g.name + " desfeita.";
    }

    // ---- roles ----

    public static String roles(UUID player) {
        Model.Membership me = need(player);
        StringBuilder sb = new StringBuilder("Cargos de " + me.guild().name + ":");
        // The list is copied before sorting so the guild's own role list keeps its order.
        List<Model.Role> list = new ArrayList<>(me.guild().roles);
        // Roles are listed from the highest priority down.
        list.sort(Comparator.comparingInt(Model.Role::priority).reversed());
        for (Model.Role r : list) {
            sb.append("\n- ").append(r.name()).append(" (").append(r.id()).append(") prioridade ")
                    .append(r.priority()).append(": ").append(r.perms().isEmpty() ? "sem permissões" : r.perms());
        }
        return sb.toString();
    }

    private static void checkRoleName(String name) {
        // A blank name counts as empty, so the name has 1 to 16 characters. Unlike guild names, no
        // character class is required.
        if (name.isBlank() || name.length() > 16) throw new Model.GuildException("Nome de cargo inválido: use de 1 a 16 caracteres.");
    }

    private static void checkPriority(Model.Membership me, int priority) {
        // The priority must be at most 999 and strictly below the caller's rank. For the leader,
        // whose rank is Integer.MAX_VALUE, only the range of 1 to 999 applies.
        if (priority < 1 || priority > 999 || priority >= me.rank()) {
            throw new Model.GuildException("A prioridade deve ser de 1 a 999 e abaixo da sua.");
        }
    }

    /** Only permissions the player holds can be added to a role. */
    private static void checkPerms(Model.Membership me, Set<Model.Perm> perms, Set<Model.Perm> had) {
        // Permissions the role already had may stay even when the caller lacks them; only added
        // permissions must be ones the caller holds.
        for (Model.Perm p : perms) {
            if (!had.contains(p) && !me.can(p)) throw new Model.GuildException("Você não pode dar a permissão " + p + ", que não tem.");
        }
    }

    public static String roleCreate(UUID player, String name, int priority, Set<Model.Perm> perms) {
        Model.Membership me = need(player);
        require(me, Model.Perm.MANAGE_ROLES);
        checkRoleName(name);
        checkPriority(me, priority);
        checkPerms(me, perms, Set.of());
        // The id is the first 8 characters of a random UUID's text form. EnumSet.copyOf throws on
        // an empty collection that is not an EnumSet, which is why an empty set goes through
        // noneOf instead.
        Model.Role r = new Model.Role(UUID.randomUUID().toString().substring(0, 8), name, priority,
                perms.isEmpty() ? EnumSet.noneOf(Model.Perm.class) : EnumSet.copyOf(perms));
        // The store rejects a duplicate name; the tests show that chefe clashes with Chefe.
        if (!store.addRole(me.guild().id, r)) throw new Model.GuildException("Já existe um cargo com esse nome.");
        change(me.guild().id, "role_create", player, "Novo cargo: " + name + ".");
        return "Cargo " + name + " criado.";
    }

    public static String roleEdit(UUID player, String role, String nameOrNull, Integer priorityOrNull,
                                  Set<Model.Perm> permsOrNull) {
        Model.Membership me = need(player);
        require(me, Model.Perm.MANAGE_ROLES);
        Model.Role r = findRole(me.guild(), role);
        if (r == null) throw new Model.GuildException("Cargo não encontrado: " + role);
        // The role being edited must rank below the caller before anything else is checked.
        if (r.priority() >= me.rank()) throw new Model.GuildException("Você só pode alterar cargos abaixo do seu.");
        // A null name, priority or perms keeps the role's current value, so one call can change
        // just one of them.
        String name = nameOrNull == null ? r.name() : nameOrNull;
        checkRoleName(name);
        for (Model.Role o : me.guild().roles) {
            // The role itself is skipped, so keeping its name or changing only its case still
            // passes.
            if (!o.id().equals(r.id()) && o.name().equalsIgnoreCase(name)) {
                throw new Model.GuildException("Já existe um cargo com esse nome.");
            }
        }
        int priority = priorityOrNull == null ? r.priority() : priorityOrNull;
        // The priority is checked only when it changes, so the default role can still be renamed
        // or have its perms edited.
        if (priority != r.priority()) {
            if (r.id().equals(Model.Role.DEFAULT_ID)) throw new Model.GuildException("O cargo padrão mantém sua prioridade.");
            checkPriority(me, priority);
        }
        Set<Model.Perm> perms = permsOrNull == null ? r.perms() : permsOrNull;
        // Passing r.perms() as already held lets the role keep permissions the caller lacks.
        checkPerms(me, perms, r.perms());
        store.updateRole(me.guild().id, new Model.Role(r.id(), name, priority, perms));
        change(me.guild().id, "role_edit", player, "Cargo " + name + " alterado.");
        return "Cargo " + name + " atualizado.";
    }

    public static String roleDelete(UUID player, String role) {
        Model.Membership me = need(player);
        require(me, Model.Perm.MANAGE_ROLES);
        Model.Role r = findRole(me.guild(), role);
        if (r == null) throw new Model.GuildException("Cargo não encontrado: " + role);
        // The default role cannot be deleted, and this is checked before rank.
        if (r.id().equals(Model.Role.DEFAULT_ID)) throw new Model.GuildException("O cargo padrão não pode ser apagado.");
        if (r.priority() >= me.rank()) throw new Model.GuildException("Você só pode apagar cargos abaixo do seu.");
        // deleteRole receives the default role's id along with the id of the role removed.
        store.deleteRole(me.guild().id, r.id(), Model.Role.DEFAULT_ID);
        change(me.guild().id, "role_delete", player, "Cargo " + r.name() + " apagado.");
        return "Cargo " + r.name() + " apagado.";
    }

    // ---- screen ----

    /** Runs a screen action by the type string that GuildScreen sends. */
    public static String act(UUID player, String name, String type, String a, String b, int n, int mask,
                             UUID target) {
        // type chooses the action. a and b carry the text fields, n the priority, mask the
        // permission bits, and target an optional player.
        return switch (type) {
            case "create" -> create(player, name, a, b);
            case "desc" -> setDescription(player, a);
            case "motd" -> setMotd(player, a);
            // A target sent by the screen wins; otherwise the typed name in a is looked up in the
            // profile store.
            case "invite" -> invite(player, name, target != null ? target : resolveRemote(a), a);
            case "accept" -> accept(player, name, a);
            case "deny" -> deny(player, a);
            case "leave" -> leave(player, name);
            case "disband" -> disband(player);
            // For kick, transfer and setrole, a carries the target's UUID as text, and uuid checks
            // it.
            case "kick" -> kick(player, uuid(a), a);
            case "transfer" -> transfer(player, uuid(a), a);
            case "setrole" -> setRole(player, uuid(a), a, b);
            case "role_create" -> roleCreate(player, a, n, perms(mask));
            // n is boxed and perms(mask) is never null, so this path always passes a priority and
            // a permission set. An unchanged priority is let through by roleEdit.
            case "role_edit" -> roleEdit(player, a, b, n, perms(mask));
            case "role_delete" -> roleDelete(player, a);
            default -> throw new Model.GuildException("Ação desconhecida: " + type);
        };
    }

    private static UUID uuid(String s) {
        try {
            // A malformed string becomes the player message Jogador inválido. instead of an
            // IllegalArgumentException.
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            throw new Model.GuildException("Jogador inválido.");
        }
    }

    /** Bit i of mask is the permission of ordinal i. */
    private static Set<Model.Perm> perms(int mask) {
        Set<Model.Perm> out = EnumSet.noneOf(Model.Perm.class);
        // For example, mask 5, binary 101, gives the perms of ordinals 0 and 2. Bits above the
        // last ordinal are ignored.
        for (Model.Perm p : Model.Perm.values()) if ((mask >> p.ordinal() & 1) != 0) out.add(p);
        return out;
    }

    private static int mask(Collection<Model.Perm> perms) {
        int m = 0;
        // This is the inverse of perms: ordinals 0 and 2 give 5. An int has room for 32 ordinals.
        for (Model.Perm p : perms) m |= 1 << p.ordinal();
        return m;
    }

    /** The player's state for the screen, read from the store now. */
    public static GPackets.GuildSnapshot snapshot(UUID player, int seq, boolean ok, String message) {
        GStore s = on();
        Model.Membership me = membership(s, player);
        int max = GConfig.maxMembers();
        // Outside a guild, the snapshot carries the player's invites and up to 50 guilds to
        // browse. Inside one, it carries roles and members, and those two lists are empty.
        if (me == null) {
            List<GPackets.InviteInfo> invites = s.invitesFor(player).stream()
                    .map(i -> new GPackets.InviteInfo(i.guildName(), i.guildTag(), i.invitedByName(), i.expiresAt()))
                    .toList();
            List<GPackets.GuildInfo> browse = s.topGuilds(50).stream()
                    .map(g -> new GPackets.GuildInfo(g.name, g.tag, g.memberCount)).toList();
            return new GPackets.GuildSnapshot(seq, ok, message, false, "", "", "", "", "", 0, max, "", 0, 0,
                    false, List.of(), List.of(), invites, browse);
        }
        Model.Guild g = me.guild();
        List<Model.Member> members = s.members(g.id);
        List<GPackets.RoleInfo> roles = new ArrayList<>();
        for (Model.Role r : g.roles) {
            // Each role's count comes from scanning all members for its role id.
            int count = (int) members.stream().filter(m -> m.roleId().equals(r.id())).count();
            roles.add(new GPackets.RoleInfo(r.id(), r.name(), r.priority(), mask(r.perms()), count));
        }
        roles.sort(Comparator.comparingInt(GPackets.RoleInfo::priority).reversed());
        List<GPackets.MemberInfo> infos = new ArrayList<>();
        for (Model.Member m : members) {
            Model.Membership ms = new Model.Membership(m, g);
            // Rank and role name come from a Membership built on the same guild, so they match
            // what the rules use.
            infos.add(new GPackets.MemberInfo(m.player(), m.name(), m.roleId(), ms.roleName(), ms.rank(),
                    m.player().equals(player), ms.leader()));
        }
        // Members are listed from the highest rank down, which puts the leader first.
        infos.sort(Comparator.comparingInt(GPackets.MemberInfo::rank).reversed());
        // Each permission is tested with can(), and the ones the caller holds are packed into bits
        // by mask.
        int permMask = mask(Arrays.stream(Model.Perm.values()).filter(me::can).toList());
        return new GPackets.GuildSnapshot(seq, ok, message, true, g.name, g.tag, g.description, g.motd,
                leaderName(g, members), g.memberCount, max, me.roleName(), me.rank(), permMask, me.leader(),
                roles, infos, List.of(), List.of());
    }

    /** A failed answer outside a guild, with empty lists. */
    public static GPackets.GuildSnapshot emptySnapshot(int seq, String message) {
        return new GPackets.GuildSnapshot(seq, false, message, false, "", "", "", "", "", 0,
                GConfig.maxMembers(), "", 0, 0, false, List.of(), List.of(), List.of(), List.of());
    }

    // ---- chat and API ----

    /** The player's membership for guild chat, from the cache; null when off or in no guild. */
    public static Model.Membership chatMembership(UUID player) {
        GStore s = store;
        if (!GConfig.enabled() || s == null) return null;
        // Absence is cached as Optional.empty, because computeIfAbsent stores nothing when the
        // function returns null. This way, a player in no guild does not reach the store on every
        // message.
        return MEMBERSHIP.computeIfAbsent(player, id -> Optional.ofNullable(membership(s, id))).orElse(null);
    }

    /** The member ids of a guild for guild chat, from the cache. */
    public static List<UUID> chatMembers(UUID guildId) {
        // With no store, an empty list is returned and nothing is cached. Otherwise memberIds
        // reads the store on the first call for each guild.
        if (store == null) return List.of();
        return MEMBERS.computeIfAbsent(guildId, GService::memberIds);
    }

    /** The player's guild for other mods, or null. */
    public static GuildsApi.Info apiInfo(UUID player) {
        GStore s = store;
        if (!GConfig.enabled() || s == null) return null;
        // This reads the store on every call and does not use the chat cache.
        Model.Membership me = membership(s, player);
        if (me == null) return null;
        Model.Guild g = me.guild();
        return new GuildsApi.Info(g.name, g.tag, me.roleName(), leaderName(g, s.members(g.id)), g.motd,
                g.description, g.memberCount);
    }

    /** Forgets the cached data of a guild and of a player. */
    private static void drop(UUID guildId, UUID player) {
        MEMBERS.remove(guildId);
        if (player != null) MEMBERSHIP.remove(player);
        // Every cached membership in that guild is removed as well, since each holds the guild
        // object from when it was cached, and its roles, leader or info may have changed.
        MEMBERSHIP.values().removeIf(m -> m.isPresent() && m.get().guild().id.equals(guildId));
    }

    // ---- cross-server log ----

    private static void change(UUID guildId, String type, UUID player, String text) {
        // Members are read after the change was written, so a member who just joined is included
        // and one who was removed is not.
        change(guildId, type, player, text, memberIds(guildId));
    }

    /** Logs a change for the other servers, drops its cache and tells the members here. */
    private static void change(UUID guildId, String type, UUID player, String text, List<UUID> members) {
        // The event carries this server's id, so readEvents here can skip its own events while
        // other servers act on them.
        store.insertEvent(new GStore.Event(guildId, type, player, text, System.currentTimeMillis(),
                GConfig.serverId()));
        // The local cache is dropped right away, since readEvents skips this server's own events.
        drop(guildId, player);
        tell(members, player, text);
    }

    /** Reads the events of other servers since the last one seen, and tells the members here. */
    private static void readEvents() {
        try {
            GStore s = store;
            if (s == null) return;
            for (GStore.Event e : s.eventsAfter(lastTs)) {
                // The cursor advances even for this server's own events, so they are not read
                // again. Math.max keeps it from moving back when events arrive out of order.
                lastTs = Math.max(lastTs, e.ts());
                if (e.server().equals(GConfig.serverId())) continue;
                drop(e.guildId(), e.player());
                // Member ids are read from the store at this point, after the other server's
                // change.
                tell(memberIds(e.guildId()), e.player(), e.text());
            }
        } catch (Exception e) {
            Guilds.LOGGER.warn("could not read the guild event log: {}", e.toString());
        }
    }

    /** Tells a change to the members and to the player it concerns, who may not be one. */
    private static void tell(List<UUID> members, UUID player, String text) {
        // A set, so a player who is also a member is told only once.
        Set<UUID> to = new HashSet<>(members);
        if (player != null) to.add(player);
        tell(to, text);
    }

    /** Tells the players among ids who are online here, from the server thread. */
    private static void tell(Collection<UUID> ids, String text) {
        MinecraftServer srv = server;
        if (srv == null) return;
        // The lookup and the message run on the server thread via execute, since callers run on
        // IO.
        srv.execute(() -> {
            for (UUID id : ids) {
                class_3222 p = srv.method_3760().method_14602(id);
                // A null result is skipped, so ids of players not online here are ignored.
                if (p != null) p.method_7353(class_2561.method_43470(text).method_27692(class_124.field_1054), false);
            }
        });
    }
}

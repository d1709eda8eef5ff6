/*
 * Defines the guild payload records and their codecs. The client sends RequestGuild and
 * GuildAction, and the server sends GuildSnapshot and OpenGuild. Each codec's write and read must
 * list the same fields in the same order, because read consumes the buffer sequentially. register
 * declares all four types with those directions.
 */
package com.galrano.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Pacotes de rede da mod. Os nomes dos payloads incluem a versao do protocolo.
 */
public final class GPackets {

    /** Versao do protocolo de rede. */
    public static final int PROTOCOL = 2;

    private GPackets() {
    }

    private static class_2960 id(String path) {
        // Example: id("guild_action") with PROTOCOL 2 passes "guilds" and "guild_action_v2".
        return class_2960.method_60655("guilds", path + "_v" + PROTOCOL);
    }

    /** Um cargo da guilda (a hierarquia os ordena por priority). */
    public record RoleInfo(String id, String name, int priority, int permMask, int members) {
    }

    /** Um membro da guilda para mostrar na lista. */
    public record MemberInfo(UUID player, String name, String roleId, String roleName,
                             int rank, boolean self, boolean leader) {
    }

    /** Um convite pendente para o jogador. */
    public record InviteInfo(String guildName, String tag, String byName, long expiresAt) {
    }

    /** Resumo de uma guilda para o navegador publico. */
    public record GuildInfo(String name, String tag, int members) {
    }

    /** Servidor -> cliente: abre a interface de guildas. */
    public record OpenGuild() implements class_8710 {
        public static final class_8710.class_9154<OpenGuild> ID = new class_8710.class_9154<>(GPackets.id("open_guild"));
        /**
         * OpenGuild has no fields, so its codec is built from one shared instance.
         */
        public static final class_9139<class_9129, OpenGuild> CODEC = class_9139.method_56431(new OpenGuild());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** Cliente -> servidor: pede o snapshot atualizado. */
    public record RequestGuild(int seq) implements class_8710 {
        public static final class_8710.class_9154<RequestGuild> ID = new class_8710.class_9154<>(GPackets.id("request_guild"));
        /**
         * Only seq crosses the wire, written and read by a matching pair of calls.
         */
        public static final class_9139<class_9129, RequestGuild> CODEC = class_9139.method_56438(
                (v, b) -> b.method_10804(v.seq),
                b -> new RequestGuild(b.method_10816()));

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** Cliente -> servidor: executa uma acao de guilda. */
    public record GuildAction(int seq, String type, String a, String b, int n, int mask) implements class_8710 {
        public static final class_8710.class_9154<GuildAction> ID = new class_8710.class_9154<>(GPackets.id("guild_action"));
        public static final class_9139<class_9129, GuildAction> CODEC = class_9139.method_56438(
                (v, buf) -> {
                    buf.method_10804(v.seq);
                    // The limits 32, 256 and 64 used for type, a and b are repeated in the reader
                    // below, and the two sides should be changed together.
                    buf.method_10788(v.type, 32);
                    buf.method_10788(v.a, 256);
                    buf.method_10788(v.b, 64);
                    buf.method_10804(v.n);
                    buf.method_10804(v.mask);
                },
                buf -> new GuildAction(buf.method_10816(), buf.method_10800(32), buf.method_10800(256),
                        buf.method_10800(64), buf.method_10816(), buf.method_10816()));

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** Servidor -> cliente: estado completo do jogador + o navegador. */
    public record GuildSnapshot(int seq, boolean ok, String message,
                                boolean inGuild, String name, String tag, String description,
                                String motd, String leaderName, int memberCount, int maxMembers,
                                String myRole, int myRank, int permMask, boolean leader,
                                List<RoleInfo> roles,
                                List<MemberInfo> members, List<InviteInfo> invites,
                                List<GuildInfo> browse) implements class_8710 {
        public static final class_8710.class_9154<GuildSnapshot> ID = new class_8710.class_9154<>(GPackets.id("guild_snapshot"));
        public static final class_9139<class_9129, GuildSnapshot> CODEC = class_9139.method_56438(
                GuildSnapshot::write, GuildSnapshot::read);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }

        /**
         * The layout is fifteen fixed fields, then four lists, each written as a count followed by
         * its entries. All four lists must be non-null because size() is called on each. An empty
         * list writes only a count of 0.
         */
        private static void write(GuildSnapshot s, class_9129 b) {
            b.method_10804(s.seq);
            b.method_52964(s.ok);
            b.method_10788(s.message, 512);
            b.method_52964(s.inGuild);
            b.method_10788(s.name, 64);
            b.method_10788(s.tag, 8);
            b.method_10788(s.description, 256);
            b.method_10788(s.motd, 256);
            b.method_10788(s.leaderName, 64);
            b.method_10804(s.memberCount);
            b.method_10804(s.maxMembers);
            b.method_10788(s.myRole, 64);
            b.method_10804(s.myRank);
            b.method_10804(s.permMask);
            b.method_52964(s.leader);

            // Each role entry is its id (limit 16), name, priority, permMask and member count.
            b.method_10804(s.roles.size());
            for (RoleInfo r : s.roles) {
                b.method_10788(r.id, 16);
                b.method_10788(r.name, 64);
                b.method_10804(r.priority);
                b.method_10804(r.permMask);
                b.method_10804(r.members);
            }

            b.method_10804(s.members.size());
            for (MemberInfo m : s.members) {
                // The member's UUID comes first, matching method_10790 being the first read in
                // each reader entry.
                b.method_10797(m.player);
                b.method_10788(m.name, 64);
                b.method_10788(m.roleId, 16);
                b.method_10788(m.roleName, 64);
                b.method_10804(m.rank);
                b.method_52964(m.self);
                b.method_52964(m.leader);
            }

            b.method_10804(s.invites.size());
            for (InviteInfo i : s.invites) {
                b.method_10788(i.guildName, 64);
                b.method_10788(i.tag, 8);
                b.method_10788(i.byName, 64);
                // expiresAt is the only long in the snapshot. It is written with method_10791 and
                // read back with method_10792.
                b.method_10791(i.expiresAt);
            }

            b.method_10804(s.browse.size());
            for (GuildInfo g : s.browse) {
                b.method_10788(g.name, 64);
                b.method_10788(g.tag, 8);
                b.method_10804(g.members);
            }
        }

        /**
         * Mirrors write exactly. A field added there must be added here at the same position, or
         * every later field is read from the wrong bytes.
         */
        private static GuildSnapshot read(class_9129 b) {
            int seq = b.method_10816();
            boolean ok = b.readBoolean();
            String message = b.method_10800(512);
            boolean inGuild = b.readBoolean();
            String name = b.method_10800(64);
            String tag = b.method_10800(8);
            String desc = b.method_10800(256);
            String motd = b.method_10800(256);
            String leaderName = b.method_10800(64);
            int count = b.method_10816();
            int max = b.method_10816();
            String myRole = b.method_10800(64);
            int myRank = b.method_10816();
            int mask = b.method_10816();
            boolean leader = b.readBoolean();

            int rn = b.method_10816();
            // The count read from the buffer sets both the initial capacity and the loop length. A
            // count of 0 yields an empty list.
            List<RoleInfo> roles = new ArrayList<>(rn);
            for (int i = 0; i < rn; i++) {
                // The argument order fixes the read order: id, name, priority, permMask, members.
                roles.add(new RoleInfo(b.method_10800(16), b.method_10800(64), b.method_10816(),
                        b.method_10816(), b.method_10816()));
            }

            int mn = b.method_10816();
            List<MemberInfo> members = new ArrayList<>(mn);
            for (int i = 0; i < mn; i++) {
                // The two readBoolean calls read self and then leader, in the order they were
                // written.
                members.add(new MemberInfo(b.method_10790(), b.method_10800(64), b.method_10800(16), b.method_10800(64),
                        b.method_10816(), b.readBoolean(), b.readBoolean()));
            }

            int in = b.method_10816();
            List<InviteInfo> invites = new ArrayList<>(in);
            for (int i = 0; i < in; i++) {
                invites.add(new InviteInfo(b.method_10800(64), b.method_10800(8), b.method_10800(64), b.method_10792()));
            }

            int bn = b.method_10816();
            List<GuildInfo> browse = new ArrayList<>(bn);
            for (int i = 0; i < bn; i++) {
                browse.add(new GuildInfo(b.method_10800(64), b.method_10800(8), b.method_10816()));
            }

            return new GuildSnapshot(seq, ok, message, inGuild, name, tag, desc, motd, leaderName,
                    count, max, myRole, myRank, mask, leader, roles, members, invites, browse);
        }
    }

    public static void register() {
        // OpenGuild and GuildSnapshot go server to client, matching the two receivers in
        // GuildsClient. RequestGuild and GuildAction go client to server.
        PayloadTypeRegistry.playS2C().register(OpenGuild.ID, OpenGuild.CODEC);
        PayloadTypeRegistry.playS2C().register(GuildSnapshot.ID, GuildSnapshot.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestGuild.ID, RequestGuild.CODEC);
        PayloadTypeRegistry.playC2S().register(GuildAction.ID, GuildAction.CODEC);
    }
}

/*
 * Tests of the rules the jobs rest on: the config, the server key and licence checks, the store's
 * sources, uniqueness and bounds, the model's ranks, the service's rules and errors, the codecs,
 * and the screen's two-click confirm.
 */
package com.galrano;

import static com.galrano.TestHost.has;
import static com.galrano.TestHost.id;
import static com.galrano.TestHost.lacks;
import static com.galrano.TestHost.run;
import static com.galrano.TestHost.seat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrano.net.GPackets;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_9129;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * Each test uses player and guild names with its own number, so their data do not collide in the
 * store the tests share.
 */
class RulesTest {

    /**
     * Like Runnable, but it receives the temporary folder and may throw checked exceptions.
     */
    @FunctionalInterface
    private interface Body {
        void run(Path dir) throws Exception;
    }

    /** Runs body with the config folder moved to a new temporary one, then puts the host's back. */
    private static void inOtherConfig(Body body) throws Exception {
        run("");
        FabricLoader loader = FabricLoader.getInstance();
        Path hostDir = loader.getConfigDir();
        Path dir = Files.createTempDirectory("config");
        loader.setConfigDir(dir);
        try {
            body.run(dir);
        } finally {
            // Restored in finally so later tests get the host's config and a valid key even when
            // the body fails.
            loader.setConfigDir(hostDir);
            GConfig.load();
            TestHost.key(true);
        }
    }

    private static Path write(Path dir, String file, String text) throws Exception {
        Path p = dir.resolve(file);
        Files.createDirectories(p.getParent());
        // Parent folders are created, so nested paths such as guilds/config.json work.
        return Files.writeString(p, text);
    }

    @Test
    void configClampsValuesAndLeavesAnUnreadableFileAlone() throws Exception {
        inOtherConfig(dir -> {
            // Values below their floors are raised: maxMembers 0 becomes 1, inviteExpirySeconds 5
            // becomes 30 and motdMax -1 becomes 1. descriptionMax, which is not given, stays 120.
            Path file = write(dir, "guilds/config.json", "{\"maxMembers\": 0, \"inviteExpirySeconds\": 5, \"motdMax\": -1}");
            GConfig.load();
            assertEquals(List.of(1, 30, 1, 120), List.of(GConfig.maxMembers(), GConfig.inviteExpirySeconds(),
                    GConfig.motdMax(), GConfig.descriptionMax()));
            // Loading writes the file back with the serverId filled in.
            assertTrue(Files.readString(file).contains("\"serverId\": \"" + GConfig.serverId() + "\""));
            Files.writeString(file, "{ not json");
            GConfig.load();
            // A file that does not parse is left exactly as it was.
            assertEquals("{ not json", Files.readString(file));
        });
    }

    @Test
    void serverKeyRefusesWithoutAKeyOrARegisteredOne() throws Exception {
        inOtherConfig(dir -> {
            List<String> asked = new ArrayList<>();
            // With no key file the check fails at once, and the lookup is never called.
            ServerKey.start(hash -> asked.add(hash));
            assertFalse(ServerKey.ok());
            assertEquals(List.of(), asked);

            // Blank lines, lines starting with #, and surrounding spaces are skipped. Only the
            // first key, chave-1, is hashed and asked about, and the lookup refuses it by
            // returning false.
            write(dir, "trainercard/server.key", "\n# comentário\n  chave-1  \nchave-2\n");
            TestHost.key(true);
            ServerKey.start(hash -> !asked.add(hash));
            assertFalse(ServerKey.ok());
            assertEquals(List.of(ServerKey.hash("chave-1")), asked);
            // A refused key also makes GConfig.enabled() false.
            assertFalse(GConfig.enabled());

            TestHost.key(true);
            // A lookup that throws counts as a pass, so a store that cannot be reached does not
            // switch a server off.
            ServerKey.start(hash -> {
                throw new IllegalStateException("offline");
            });
            assertTrue(ServerKey.ok());
        });
    }

    @Test
    void keyValidRefusesInactiveOtherModAndExpiredLicences() throws Exception {
        GStore store = GStore.tryCreate();
        try (MongoClient mongo = MongoClients.create(GConfig.mongoUri())) {
            MongoCollection<Document> licences = mongo.getDatabase("guilds").getCollection("ModLicenses");
            // Each licence fails one condition: active is false, mods lacks this mod, or expiresAt
            // has passed. A hash with no document fails too.
            licences.insertOne(new Document("_id", "inactive").append("active", false));
            licences.insertOne(new Document("_id", "other").append("mods", List.of("trainercard")));
            licences.insertOne(new Document("_id", "expired").append("expiresAt", new Date(System.currentTimeMillis() - 1000)));
            for (String hash : new String[]{"inactive", "other", "expired", "missing"}) {
                assertFalse(store.keyValid(hash, Guilds.MOD_ID), hash);
            }
        } finally {
            store.close();
        }
    }

    @Test
    void storeSourcesAreTheOwnConfigThenCobblemonThenTheBank() throws Exception {
        // The working URI is read before the config folder is switched, so the files written below
        // can point at the same database.
        String uri = GConfig.mongoUri();
        inOtherConfig(dir -> {
            write(dir, "guilds/config.json", "{}");
            GConfig.load();
            // An empty own config and no other file give no store.
            assertNull(GStore.tryCreate());
            write(dir, "cobblemon/main.json", "{\"storageFormat\": \"nbt\", \"mongoDBConnectionString\": \"" + uri + "\"}");
            // Cobblemon's file counts only when its storageFormat is MongoDB, so nbt still gives
            // no store.
            assertNull(GStore.tryCreate());
            write(dir, "economy/bank.json", "{\"mongoConnectionString\": \"" + uri + "\", \"databaseName\": \"bank\", \"bankDestination\": 1}");
            // The bank's config is used when nothing else applies, with its databaseName.
            assertEquals("MongoDB database 'bank'", describe());
            write(dir, "cobblemon/main.json", "{\"storageFormat\": \"MongoDB\", \"mongoDBConnectionString\": \"" + uri
                    + "\", \"mongoDBDatabaseName\": \"cobble\"}");
            // Cobblemon with MongoDB wins over the bank.
            assertEquals("MongoDB database 'cobble'", describe());
            write(dir, "guilds/config.json", "{\"mongoUri\": \"" + uri + "\", \"database\": \"own\"}");
            GConfig.load();
            // The guilds' own config wins over both, so the order is own, then Cobblemon, then the
            // bank.
            assertEquals("MongoDB database 'own'", describe());
        });
    }

    private static String describe() {
        GStore store = GStore.tryCreate();
        // The store is closed before describe is called, so describe has to work on a closed
        // store.
        store.close();
        return store.describe();
    }

    @Test
    void storeKeepsNamesAndTagsUniqueAndBoundsTheMemberCount() {
        GStore store = GStore.tryCreate();
        try {
            Model.Guild g = guild("Unica", "UNQ");
            assertNull(store.insertGuild(g));
            // Name uniqueness ignores case: UNICA clashes with Unica, even with a new tag.
            assertEquals("name", store.insertGuild(guild("UNICA", "UNQ2")));
            assertEquals("tag", store.insertGuild(guild("Unica2", "UNQ")));
            // With max 2, the count goes 0 to 1 to 2 and the third increment is refused. The
            // decrements then go 2 to 1 to 0, and the third is refused at zero.
            assertEquals(List.of(true, true, false), List.of(store.addMemberCount(g.id, 1, 2),
                    store.addMemberCount(g.id, 1, 2), store.addMemberCount(g.id, 1, 2)));
            assertEquals(List.of(true, true, false), List.of(store.addMemberCount(g.id, -1, 2),
                    store.addMemberCount(g.id, -1, 2), store.addMemberCount(g.id, -1, 2)));
            Model.Member m = new Model.Member(UUID.randomUUID(), g.id, "member", 0, "x");
            assertTrue(store.insertMember(m));
            // The same player cannot be inserted as a member twice.
            assertFalse(store.insertMember(m));
        } finally {
            store.close();
        }
    }

    private static Model.Guild guild(String name, String tag) {
        Model.Guild g = new Model.Guild();
        g.id = UUID.randomUUID();
        g.name = name;
        g.tag = tag;
        g.leader = UUID.randomUUID();
        return g;
    }

    @Test
    void modelRanksTheLeaderFirstAndAMissingRoleLast() {
        Model.Guild g = guild("M", "M");
        g.roles.add(new Model.Role("off", "Oficial", 50, EnumSet.of(Model.Perm.KICK)));
        // The leader holds role off yet ranks Integer.MAX_VALUE and can INVITE without that
        // permission. A member whose role id matches no role ranks 0, has no perms and is named
        // Membro.
        Model.Membership leader = new Model.Membership(new Model.Member(g.leader, g.id, "off", 0, "l"), g);
        Model.Membership officer = new Model.Membership(new Model.Member(UUID.randomUUID(), g.id, "off", 0, "o"), g);
        Model.Membership lost = new Model.Membership(new Model.Member(UUID.randomUUID(), g.id, "gone", 0, "g"), g);
        assertEquals(List.of(Integer.MAX_VALUE, 50, 0), List.of(leader.rank(), officer.rank(), lost.rank()));
        assertEquals(List.of(true, true, false, false), List.of(leader.can(Model.Perm.INVITE),
                officer.can(Model.Perm.KICK), officer.can(Model.Perm.INVITE), lost.can(Model.Perm.KICK)));
        assertEquals(List.of("Líder", "Oficial", "Membro"), List.of(leader.roleName(), officer.roleName(), lost.roleName()));
    }

    @Test
    void serviceEnforcesPermissionsAndRanks() throws Exception {
        // L31 leads, and Oficial gets priority 50 with KICK, ASSIGN_ROLES and MANAGE_ROLES. O31
        // and P31 become Oficial, while Q31 keeps the default role.
        run("join L31", "join O31", "join P31", "join Q31", "L31 /guild create Regras31 R31T",
                "L31 /guild role create Oficial 50", "L31 /guild role perm Oficial add KICK",
                "L31 /guild role perm Oficial add ASSIGN_ROLES", "L31 /guild role perm Oficial add MANAGE_ROLES");
        for (String p : new String[]{"O31", "P31", "Q31"}) run("L31 /guild invite " + p, p + " /guild accept");
        run("L31 /guild setrole O31 Oficial", "L31 /guild setrole P31 Oficial");
        // Each command hits one rule: Q31 lacks INVITE, P31 is equal in rank, Oficial is not below
        // 50, Alto at 50 is not below 50, and INVITE is not held. The default role cannot be
        // deleted or given a new priority. chefe and the rename to oficial both clash, which is
        // why that message is counted twice. Kicking Q31 succeeds.
        List<String> out = run("Q31 /guild invite X31", "O31 /guild kick P31", "O31 /guild setrole Q31 Oficial",
                "O31 /guild role create Alto 50", "O31 /guild role create Chefe 40",
                "O31 /guild role perm Chefe add INVITE", "O31 /guild role delete member",
                "O31 /guild role priority member 5", "O31 /guild role create chefe 30",
                "O31 /guild role rename Chefe oficial", "O31 /guild kick Q31");
        has(out, "[Q31] Seu cargo não tem a permissão INVITE.");
        has(out, "[O31] Você só pode expulsar membros de cargo abaixo do seu.");
        has(out, "[O31] Você só pode dar cargos abaixo do seu.");
        has(out, "[O31] A prioridade deve ser de 1 a 999 e abaixo da sua.");
        has(out, "[O31] Cargo Chefe criado.");
        has(out, "[O31] Você não pode dar a permissão INVITE, que não tem.");
        has(out, "[O31] O cargo padrão não pode ser apagado.");
        has(out, "[O31] O cargo padrão mantém sua prioridade.");
        assertEquals(2, out.stream().filter(l -> l.equals("[O31] Já existe um cargo com esse nome.")).count(), out.toString());
        has(out, "[O31] Q31 foi expulso.");
    }

    @Test
    void serviceChecksSizesLengthsAndInput() throws Exception {
        run("join L32", "join M32", "join N32", "join X32");
        // Nome_Grande_Demais has 18 characters and TAG326 has 6. Tam32 T32 is valid, and the
        // description of 121 characters is one past 120.
        List<String> out = run("L32 /guild create Nome_Grande_Demais T32",
                "L32 /guild create Tam32 TAG326", "L32 /guild create Tam32 T32", "L32 /guild desc " + "d".repeat(121),
                "L32 /guild invite M32", "L32 /guild invite N32");
        has(out, "[L32] Nome inválido: use de 1 a 15 letras, números ou _.");
        has(out, "[L32] Tag inválida: use de 1 a 5 letras, números ou _.");
        has(out, "[L32] A descrição pode ter no máximo 120 caracteres.");
        String uri = GConfig.mongoUri();
        inOtherConfig(dir -> {
            // With maxMembers 2, the leader plus M32 fill the guild. N32's accept is then refused
            // in the count bound, and L32's new invite is refused by the first check.
            write(dir, "guilds/config.json", "{\"mongoUri\": \"" + uri + "\", \"maxMembers\": 2}");
            GConfig.load();
            List<String> full = run("M32 /guild accept", "N32 /guild accept", "L32 /guild invite X32");
            has(full, "[N32] A guilda está cheia.");
            has(full, "[L32] A guilda está cheia.");
        });
        // A kick from the screen with a value that is not a UUID fails with the player message,
        // not with IllegalArgumentException.
        assertEquals("Jogador inválido.", assertThrows(Model.GuildException.class,
                () -> GService.act(id("L32"), "L32", "kick", "não-é-uuid", "", 0, 0, null)).getMessage());
    }

    @Test
    void codecsRoundTripAndRefuseStringsPastTheirLimit() {
        // Integer.MAX_VALUE as rank and Long.MAX_VALUE as expiry push the int and long fields to
        // their largest values.
        GPackets.GuildSnapshot s = new GPackets.GuildSnapshot(3, true, "ok", true, "Nome", "TAG", "desc", "motd",
                "Líder", 2, 30, "Líder", Integer.MAX_VALUE, 63, true,
                List.of(new GPackets.RoleInfo("member", "Membro", 10, 0, 1)),
                List.of(new GPackets.MemberInfo(UUID.randomUUID(), "A", "leader", "Líder", 7, true, false)),
                List.of(new GPackets.InviteInfo("G", "T", "B", Long.MAX_VALUE)), List.of(new GPackets.GuildInfo("G", "T", 4)));
        class_9129 buf = new class_9129();
        GPackets.GuildSnapshot.CODEC.encode(buf, s);
        assertEquals(s, GPackets.GuildSnapshot.CODEC.decode(new class_9129(buf.bytes())));
        // A 257-character field makes encode throw instead of sending.
        GPackets.GuildAction a = new GPackets.GuildAction(1, "invite", "x".repeat(257), "", 0, 0);
        assertThrows(IllegalArgumentException.class, () -> GPackets.GuildAction.CODEC.encode(new class_9129(), a));
    }

    @Test
    void twoClickConfirmExpiresAndIsKeyedByMember() throws Exception {
        seat("L33");
        run("join M33", "join N33");
        run("L33 /guild create Conf33 C33T");
        for (String p : new String[]{"M33", "N33"}) run("L33 /guild invite " + p, p + " /guild accept");
        run("L33 /guild", "click 340 136");
        List<String> out = run("click 570 198", "click 400 232", "click 570 215", "click 570 215", "click 400 232");
        lacks(out, "foi expulso");
        // Waiting past the confirm window means the next click only starts the confirm again, and
        // the click after it completes the kick.
        Thread.sleep(4100);
        out = run("click 400 232");
        lacks(out, "foi expulso");
        has(run("click 400 232"), "[N33] N33 foi expulso da guilda.");
    }
}

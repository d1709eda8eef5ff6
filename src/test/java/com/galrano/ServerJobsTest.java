/*
 * One short test for each server job of shared/jobs.md, through the mod as the host joins it:
 * players joining, commands, packets from the game client, guild chat and the API.
 */
package com.galrano;

import static com.galrano.TestHost.has;
import static com.galrano.TestHost.id;
import static com.galrano.TestHost.lacks;
import static com.galrano.TestHost.run;
import static com.galrano.TestHost.seat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrano.api.GuildsApi;
import com.galrano.client.ClientState;
import com.galrano.net.GPackets;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * Checks the guild mod's server side through the shared TestHost by joining players, running their
 * commands, guild chat (gc lines) and console lines. Each output line is tagged with the
 * receiver's name in brackets, and the tests match on that tag. Some tests go past the command
 * path: they read the written config, write straight to MongoDB or GStore, call GuildsApi, or send
 * packets from the seated game client and read ClientState. Guilds and stored data persist between
 * tests, so each test checks lines carrying its own unique names instead of counting everything.
 */
class ServerJobsTest {

    @Test
    void startWritesTheConfigAndRegistersCommandsAndChat() throws Exception {
        // Tab completion of "/guil" must offer both root commands, and S1's gc proves the chat
        // hook answers a player in no guild.
        List<String> out = run("console tab /guil", "join S1", "S1 gc oi");
        String config = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("guilds/config.json"));
        // The (?s) flag lets .* cross line breaks in the JSON; serverId must be exactly eight word
        // characters and maxMembers 30.
        assertTrue(config.matches("(?s).*\"serverId\": \"\\w{8}\".*\"maxMembers\": 30.*"), config);
        has(out, "[console] completions: guild guildadmin");
        has(out, "[S1] Você não está em uma guilda.");
    }

    @Test
    void withTheKeyOffCommandsPacketsAndChatAreRefused() throws Exception {
        // K2b sits at the game client, so its /guild opens the screen, which stays on its loading
        // text while the key is off.
        seat("K2b");
        run("join K2", "K2 /guild create Chave K2T");
        TestHost.key(false);
        try {
            List<String> out = run("K2 /guild info", "K2 gc oi", "K2b /guild", "look");
            has(out, "[K2] Guildas indisponíveis neste servidor.");
            // No "[K2] [K2T]" line means K2's guild chat went out to nobody, not even K2.
            lacks(out, "[K2] [K2T]");
            has(out, "Carregando...");
        } finally {
            TestHost.key(true);
        }
    }

    @Test
    void createMakesThePlayerLeader() throws Exception {
        // The second create fails because C3 already leads a guild.
        List<String> out = run("join C3", "C3 /guild create Cria C3T", "C3 /guild info", "C3 /guild create Outra C3U");
        has(out, "[C3] Guilda [C3T] Cria criada!");
        has(out, "Líder: C3");
        has(out, "[C3] Você já está em uma guilda.");
    }

    @Test
    void infoShowsOwnOrNamedGuild() throws Exception {
        List<String> out = run("join I4", "join I4b", "I4 /guild create Info4 I4T", "I4 /guild motd Oi",
                "I4b /guild info Info4", "I4b /guild info", "I4b /guild info Nada4");
        // The member count is shown over 30, the maxMembers value in the config.
        has(out, "[I4b] [I4T] Info4\nLíder: I4\nMembros (1/30): I4\nMensagem do dia: Oi");
        has(out, "[I4b] Você não está em uma guilda.");
        has(out, "[I4b] Guilda não encontrada: Nada4");
    }

    @Test
    void listRanksGuildsByMembers() throws Exception {
        run("join L5a", "join L5b", "join L5c", "join L5d", "L5a /guild create Lista5 L5T");
        for (String p : new String[]{"L5b", "L5c", "L5d"}) run("L5a /guild invite " + p, p + " /guild accept");
        // The whole list comes back as one string; every guild line ends "- N membros", including
        // guilds from other tests.
        String list = run("L5d /guild list").get(0);
        assertTrue(list.contains("[L5T] Lista5 - 4 membros"), list);
        // Starting at Integer.MAX_VALUE lets the first count pass, and after that each count must
        // be no larger than the one above it.
        int previous = Integer.MAX_VALUE;
        for (String line : list.split("\n")) {
            if (!line.endsWith(" membros")) continue;
            int n = Integer.parseInt(line.replaceAll(".* - (\\d+) membros", "$1"));
            assertTrue(n <= previous, list);
            previous = n;
        }
    }

    @Test
    void inviteFindsOnlineCachedAndStoredPlayers() throws Exception {
        // Remote6 exists only as a stored profile keyed by its offline UUID, with nameLower
        // holding the lower-cased name, so the invite must find it in MongoDB.
        try (MongoClient mongo = MongoClients.create(GConfig.mongoUri())) {
            mongo.getDatabase("guilds").getCollection("TrainerCardProfiles")
                    .insertOne(new Document("_id", id("Remote6").toString()).append("nameLower", "remote6"));
        }
        // Gone6 has joined and quit and is no longer online, and Nobody6 is known nowhere, so it
        // is the only invite that fails.
        List<String> out = run("join V6", "join On6", "join Gone6", "quit Gone6", "V6 /guild create Conv6 V6T",
                "V6 /guild invite On6", "V6 /guild invite Gone6", "V6 /guild invite Remote6", "V6 /guild invite Nobody6");
        has(out, "[On6] V6 convidou On6 para [V6T] Conv6");
        has(out, "[V6] Convite enviado para Gone6.");
        has(out, "[V6] Convite enviado para Remote6.");
        has(out, "[V6] Jogador não encontrado: Nobody6");
        // Remote6 joins only now and still sees the stored invite.
        run("join Remote6");
        has(run("Remote6 /guild invites"), "[V6T] Conv6 - convidado por V6");
    }

    @Test
    void invitesListsPendingInvites() throws Exception {
        List<String> out = run("join N7", "join N7b", "N7b /guild invites", "N7 /guild create Conv7 N7T",
                "N7 /guild invite N7b", "N7b /guild invites");
        has(out, "[N7b] Você não tem convites.");
        has(out, "[N7b] Convites:\n[N7T] Conv7 - convidado por N7 (/guild accept Conv7)");
    }

    @Test
    void acceptAndDenyPickTheNamedOrOnlyInvite() throws Exception {
        // With two invites a bare accept is refused, deny matches "beta8" without regard to case,
        // and the next bare accept takes the one invite left.
        List<String> out = run("join A8", "join B8", "join P8", "A8 /guild create Alfa8 A8T", "B8 /guild create Beta8 B8T",
                "A8 /guild invite P8", "B8 /guild invite P8", "P8 /guild accept", "P8 /guild deny beta8", "P8 /guild accept");
        has(out, "[P8] Você tem vários convites: diga de qual guilda.");
        has(out, "[P8] Convite de [B8T] Beta8 recusado.");
        has(out, "[P8] Você entrou na guilda [A8T] Alfa8!");
        has(out, "[A8] P8 entrou na guilda.");
    }

    @Test
    void leaveRemovesAMemberButNotTheLeader() throws Exception {
        // The leader's leave is refused, so only L9 remains listed.
        List<String> out = run("join L9", "join M9", "L9 /guild create Sair9 L9T", "L9 /guild invite M9",
                "M9 /guild accept", "L9 /guild leave", "M9 /guild leave", "L9 /guild info");
        has(out, "[L9] O líder não pode sair");
        has(out, "[M9] Você saiu da guilda Sair9.");
        has(out, "Membros (1/30): L9");
    }

    @Test
    void kickRemovesAMemberRankedBelow() throws Exception {
        // M10 lacks KICK and cannot kick L10, but the leader can kick M10.
        List<String> out = run("join L10", "join M10", "L10 /guild create Kick10 K10T", "L10 /guild invite M10",
                "M10 /guild accept", "M10 /guild kick L10", "L10 /guild kick M10", "M10 /guild info");
        has(out, "[M10] Seu cargo não tem a permissão KICK.");
        has(out, "[M10] M10 foi expulso da guilda.");
        has(out, "[M10] Você não está em uma guilda.");
    }

    @Test
    void transferSwapsLeaderAndRoles() throws Exception {
        // After the first transfer L11 is no longer leader, so the repeat is refused.
        List<String> out = run("join L11", "join M11", "L11 /guild create Trans11 T11T", "L11 /guild invite M11",
                "M11 /guild accept", "L11 /guild transfer M11", "L11 /guild transfer M11", "M11 /guild info");
        has(out, "[L11] Liderança transferida para M11.");
        has(out, "[L11] Só o líder pode transferir a liderança.");
        has(out, "Líder: M11");
    }

    @Test
    void motdAndDescriptionAreSet() throws Exception {
        // An 81-character motd, one past the limit, is refused, so the earlier motd stays.
        List<String> out = run("join L12", "L12 /guild create Info12 I12T", "L12 /guild motd Bem-vindos ao clã",
                "L12 /guild desc Uma guilda", "L12 /guild motd " + "x".repeat(81), "L12 /guild info");
        has(out, "[L12] A mensagem do dia pode ter no máximo 80 caracteres.");
        has(out, "Descrição: Uma guilda\nMensagem do dia: Bem-vindos ao clã");
    }

    @Test
    void setRoleGivesARoleBelowThePlayer() throws Exception {
        // "oficial" matches the role Oficial without regard to case, and GuildsApi then reports
        // that role.
        List<String> out = run("join L13", "join M13", "L13 /guild create Cargo13 C13T", "L13 /guild invite M13",
                "M13 /guild accept", "L13 /guild role create Oficial 50", "L13 /guild setrole M13 oficial",
                "L13 /guild setrole M13 Nada");
        has(out, "[M13] M13 agora é Oficial.");
        has(out, "[L13] Cargo não encontrado: Nada");
        assertEquals("Oficial", GuildsApi.of(id("M13")).role());
    }

    @Test
    void roleSubcommandsManageRoles() throws Exception {
        // Role names in subcommands match without regard to case, and "add invite" is stored as
        // INVITE. KICK is added and then removed, and Apagar is created and then deleted. The
        // final tab line completes permissions that begin with M.
        List<String> out = run("join L14", "L14 /guild create Roles14 R14T", "L14 /guild role create Guarda 40",
                "L14 /guild role rename Guarda Sentinela", "L14 /guild role priority sentinela 45",
                "L14 /guild role perm Sentinela add invite", "L14 /guild role perm Sentinela add KICK",
                "L14 /guild role perm Sentinela remove KICK", "L14 /guild role create Apagar 20",
                "L14 /guild role delete Apagar", "L14 /guild role list", "L14 tab /guild role perm Sentinela add M");
        has(out, "[L14] Cargos de Roles14:\n- Sentinela (");
        has(out, "prioridade 45: [INVITE]\n- Membro (member) prioridade 10: sem permissões");
        lacks(out, "- Apagar");
        has(out, "[L14] completions: MANAGE_ROLES MUTE_CHAT");
    }

    @Test
    void disbandNeedsConfirm() throws Exception {
        List<String> out = run("join L15", "L15 /guild create Fim15 F15T", "L15 /guild disband", "L15 /guild info",
                "L15 /guild disband confirm", "L15 /guild info");
        has(out, "[L15] Isso apaga a guilda para sempre. Para confirmar: /guild disband confirm");
        has(out, "[L15] A guilda [F15T] Fim15 foi desfeita.");
        has(out, "[L15] Você não está em uma guilda.");
    }

    @Test
    void adminDisbandIsForOperatorsAndTheConsole() throws Exception {
        // A plain player gets unknown command for /guildadmin, while the console may disband.
        List<String> out = run("join L16", "L16 /guild create Adm16 A16T", "L16 /guildadmin disband Adm16",
                "console /guildadmin disband Adm16", "L16 /guild info");
        has(out, "[L16] Unknown or incomplete command");
        has(out, "[console] Guilda Adm16 desfeita.");
        has(out, "[L16] Você não está em uma guilda.");
    }

    @Test
    void bareGuildOpensTheScreenOrListsSubcommands() throws Exception {
        seat("G17");
        // Only G17 sits at the game client, so only it gets the screen; H17 gets the subcommand
        // list, and the console is refused.
        List<String> out = run("join H17", "G17 /guild", "look", "H17 /guild", "console /guild");
        has(out, "Criar guilda");
        has(out, "[H17] Comandos: /guild create|info|list");
        has(out, "[console] Só jogadores podem usar esse comando.");
    }

    @Test
    void joinRenamesTheMemberAndShowsTheMotd() throws Exception {
        run("join Old18", "Old18 /guild create Nome18 N18T", "Old18 /guild motd Olá membros", "quit Old18");
        // New18 joins with Old18's UUID, so the stored member is renamed, keeps the lead and sees
        // the motd on joining.
        List<String> out = run("join New18 " + id("Old18"), "New18 /guild info");
        has(out, "[New18] [N18T] Olá membros");
        has(out, "Líder: New18");
    }

    @Test
    void eventsOfOtherServersAreTold() throws Exception {
        run("join L19", "L19 /guild create Rede19 R19T");
        // One motd event carries another server's id and one this server's own; only the first
        // should reach L19.
        GStore store = GStore.tryCreate();
        try {
            UUID guild = store.guildByName("Rede19").id;
            long now = System.currentTimeMillis();
            store.insertEvent(new GStore.Event(guild, "motd", null, "Mudou em outro servidor", now, "outro"));
            store.insertEvent(new GStore.Event(guild, "motd", null, "Mudou aqui mesmo", now, GConfig.serverId()));
        } finally {
            store.close();
        }
        // The sleep gives the mod time to take the stored events before run("") collects what it
        // printed.
        Thread.sleep(3500);
        List<String> out = run("");
        has(out, "[L19] Mudou em outro servidor");
        lacks(out, "Mudou aqui mesmo");
    }

    @Test
    void guildChatReachesOnlyTheGuildAndTheConsole() throws Exception {
        // X20 is in no guild, so its gc gets an error and reaches nobody.
        List<String> out = run("join L20", "join M20", "join X20", "L20 /guild create Chat20 C20T",
                "L20 /guild invite M20", "M20 /guild accept", "M20 gc olá", "X20 gc oi");
        has(out, "[L20] [C20T] Membro M20: olá");
        has(out, "[M20] [C20T] Membro M20: olá");
        has(out, "[console] [C20T] Membro M20: olá");
        lacks(out, "[X20] [C20T]");
        has(out, "[X20] Você não está em uma guilda.");
    }

    @Test
    void apiDescribesThePlayersGuild() throws Exception {
        run("join L21", "L21 /guild create Api21 A21T", "L21 /guild desc Desc");
        // Without a motd that slot is an empty string, and a player in no guild gets null.
        assertEquals(new GuildsApi.Info("Api21", "A21T", "Líder", "L21", "", "Desc", 1), GuildsApi.of(id("L21")));
        assertNull(GuildsApi.of(id("Nobody21")));
    }

    @Test
    void companionPacketsAreAnsweredAndThrottled() throws Exception {
        seat("P22");
        // Both packets leave in one client task; the stamp rising by exactly one shows one answer
        // arrived, carrying the create's message, while the request right after it was not
        // answered.
        int before = ClientState.stamp;
        class_310.method_1551().execute(() -> {
            ClientPlayNetworking.send(new GPackets.GuildAction(7, "create", "Pac22", "P22T", 0, 0));
            ClientPlayNetworking.send(new GPackets.RequestGuild(8));
        });
        run("");
        assertEquals(before + 1, ClientState.stamp);
        assertEquals("Guilda [P22T] Pac22 criada!", ClientState.snapshot.message());
        // After the wait the next action is answered: the unknown action returns seq 9, ok false
        // and its message, while the snapshot still shows the guild Pac22.
        Thread.sleep(70);
        class_310.method_1551().execute(() -> ClientPlayNetworking.send(new GPackets.GuildAction(9, "bogus", "", "", 0, 0)));
        run("");
        GPackets.GuildSnapshot s = ClientState.snapshot;
        assertEquals(List.of(9, false, "Ação desconhecida: bogus", true, "Pac22"),
                List.of(s.seq(), s.ok(), s.message(), s.inGuild(), s.name()));
    }
}

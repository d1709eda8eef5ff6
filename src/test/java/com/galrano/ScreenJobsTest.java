/*
 * One short test for each client job of shared/jobs.md: the guild screen at the host's game client,
 * clicked and typed into in a window of 854 by 480 (stage origin 228, 116 at scale 0.62).
 */
package com.galrano;

import static com.galrano.TestHost.has;
import static com.galrano.TestHost.lacks;
import static com.galrano.TestHost.run;
import static com.galrano.TestHost.seat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galrano.client.GuildScreen;

import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/**
 * Drives the guild screen at the host's game client, one test per screen job. Each test seats a
 * player with TestHost.seat and sets up guilds through other players' commands. It then feeds
 * click, type, scroll, key and look lines to TestHost.run and checks the printed lines with has
 * and lacks. All tests share one host, so each uses its own player and guild names to keep clear
 * of state left by the others. Some assertions match text at an exact (x, y) position, which ties
 * them to the screen's layout.
 */
class ScreenJobsTest {

    /**
     * Tab buttons share the row at y 136; TAB_2 shows invites for a player outside a guild and
     * members for one inside.
     */
    private static final String TAB_1 = "click 300 136", TAB_2 = "click 340 136", TAB_3 = "click 400 136";

    @Test
    void screenLoadsRefreshesAndShowsTheOutdatedNotice() throws Exception {
        // While the key is off, the opened screen stays on its loading text, and the finally
        // restores the key even if the run fails.
        seat("O23");
        TestHost.key(false);
        List<String> loading;
        try {
            loading = run("O23 /guild", "look");
        } finally {
            TestHost.key(true);
        }
        has(loading, "Carregando...");
        lacks(loading, "Convites");
        // No new /guild line is sent, so the invites tab can only appear if the open screen
        // refreshes on its own during this wait.
        Thread.sleep(5200);
        has(run("look"), "Convites");

        // With nobody seated, GuildScreen is opened directly on the client thread and must show
        // the notice that the server lacks the guild mod.
        seat(null);
        class_310 client = class_310.method_1551();
        client.execute(() -> client.method_1507(new GuildScreen()));
        has(run("look"), "Este servidor não tem a mod de guildas");
        run("key 256");
    }

    @Test
    void outsideAGuildTheTabsCreateAcceptDenyBrowseAndScroll() throws Exception {
        seat("O24");
        // Twelve guilds invite O24, enough rows for the scroll checks below to move the list.
        for (int i = 0; i < 12; i++) {
            run("join B24g" + i, "B24g" + i + " /guild create Conv24g" + i + " Q" + i, "B24g" + i + " /guild invite O24");
        }
        // One scroll step of -1 moves the list by one row, so Q0 on the top row (y 154) gives way
        // to Q1.
        List<String> invites = run("O24 /guild", TAB_2, "look", "scroll 400 200 -1", "look");
        has(invites, "(247, 154) [Q0] Conv24g0  -  convidado por");
        has(invites, "(247, 154) [Q1] Conv24g1  -  convidado por");
        // The button at x 560 on the top row denies that row's invite, which is Q1 after the
        // scroll.
        has(run("click 560 158", "look"), "Convite de [Q1] Conv24g1 recusado.");
        // The "(247, 172) " prefix is 11 characters, so substring(11) keeps only the second row's
        // text; after one scroll that text must sit on the top row.
        String second = run(TAB_3, "look").stream().filter(l -> l.startsWith("(247, 172) ")).findFirst().orElseThrow();
        has(run("scroll 400 200 -1", "look"), "(247, 154) " + second.substring(11));
        // The button at x 500 on the top row accepts; with Q1 denied, that row now holds Q2.
        has(run(TAB_2, "click 500 158", "look"), "Você entrou na guilda [Q2] Conv24g2!");

        seat("O24b");
        // The create form cuts its input, so "Tela24_nome_longo" becomes the 15-character
        // "Tela24_nome_lon" and "T24XYZ" the 5-character tag "T24XY".
        List<String> create = run("O24b /guild", "click 250 170", "type Tela24_nome_longo", "click 250 205",
                "type T24XYZ", "click 260 233", "look");
        has(create, "Guilda [T24XY] Tela24_nome_lon criada!");
    }

    @Test
    void infoTabEditsDescriptionAndMotdAndLeavesOrDisbands() throws Exception {
        seat("L25");
        run("join M25", "join N25");
        run("L25 /guild create Info25 I25T", "L25 /guild invite M25", "M25 /guild accept");
        // Each row is clicked, typed into and saved with its button at x 580, and the change
        // reaches both members as guild chat.
        List<String> out = run("L25 /guild", "click 400 248", "type Nossa guilda", "click 580 248",
                "click 400 270", "type Oi", "click 580 270", "look");
        has(out, "[L25] A descrição da guilda mudou: Nossa guilda");
        has(out, "[M25] A mensagem do dia da guilda mudou: Oi");
        has(out, "(350, 177) L25");
        // Typing "confirma" leaves the confirm dialog open and the guild intact.
        out = run("click 260 303", "type confirma", "click 320 268", "look");
        has(out, "Desfazer a guilda para sempre?");
        has(out, "[confirma]");
        lacks(out, "foi desfeita");
        // Refocusing the field and typing "r" makes it "confirmar", and the same button then
        // disbands the guild.
        has(run("click 400 231", "type r", "click 320 268"), "[M25] A guilda [I25T] Info25 foi desfeita.");

        // L25 is now a plain member of N25's guild, so the button at (260, 303) asks to leave
        // instead of to disband, and key 257 confirms without a click.
        run("N25 /guild create Info25b I25U", "N25 /guild invite L25", "L25 /guild accept");
        run("key 256", "L25 /guild");
        out = run("click 260 303", "look", "type CONFIRMAR", "key 257");
        has(out, "Sair da guilda?");
        has(out, "[N25] L25 saiu da guilda.");
    }

    @Test
    void membersTabInvitesAndModerates() throws Exception {
        seat("L26");
        run("join M26", "join N26");
        run("L26 /guild create Memb26 M26T", "L26 /guild role create Oficial 50");
        // The invite field at (300, 159) sends with key 257, and the next line sends with the
        // button at x 500 instead.
        has(run("L26 /guild", TAB_2, "click 300 159", "type M26", "key 257"), "[M26] L26 convidou M26");
        has(run("click 300 159", "type N26", "click 500 159"), "[N26] L26 convidou N26");
        run("M26 /guild accept", "N26 /guild accept");
        run("key 256", "L26 /guild", TAB_2);
        // Clicking x 570 on M26's row (y 198) opens the manage panel, then the role picker, then
        // sets the role.
        List<String> out = run("look", "click 570 198", "look", "click 400 210", "look", "click 400 225");
        has(out, "(248, 194) M26");
        has(out, "Gerenciar M26");
        has(out, "Cargo para M26");
        has(out, "[M26] M26 agora é Oficial.");
        // Kicking N26 (row y 215) needs a second click at (400, 232), and the first only shows the
        // confirm hint.
        out = run("click 570 215", "click 400 232", "look", "click 400 232");
        has(out, "Clique de novo para confirmar.");
        has(out, "[N26] N26 foi expulso da guilda.");
        // Transferring leadership also needs two clicks on the same spot.
        out = run("click 570 198", "click 400 252", "click 400 252");
        has(out, "[M26] M26 é o novo líder da guilda.");
    }

    @Test
    void rolesTabCreatesEditsAndDeletesRoles() throws Exception {
        seat("L27");
        run("L27 /guild create Roles27 R27T", "L27 /guild");
        // The priority field at (450, 203) is cut by two key 259 presses and then given "2x0",
        // which ends as priority 20. The toggle at (450, 232) gives INVITE, and (470, 330) saves.
        List<String> out = run(TAB_3, "click 300 330", "click 500 170", "type Recruta", "click 450 203",
                "key 259", "key 259", "type 2x0", "click 450 232", "click 470 330", "look");
        has(out, "Cargo Recruta criado.");
        has(out, "(378, 154) 20 | 0");
        has(run("L27 /guild role list"), "prioridade 20: [INVITE]");
        // Typing "s" appends to the existing name, renaming Recruta to Recrutas.
        out = run("click 300 159", "click 500 170", "type s", "click 450 246", "click 470 330", "look");
        has(out, "Cargo Recrutas atualizado.");
        has(run("L27 /guild role list"), "- Recrutas (");
        // On the second row, pressing (560, 330) must neither turn priority 10 into 105 nor ask
        // for a second click.
        out = run("click 300 176", "click 450 203", "type 5", "click 560 330", "look");
        has(out, "(434, 199) [10");
        lacks(out, "[105");
        lacks(out, "Clique de novo");
        // Deleting takes two clicks at (560, 330); afterwards no second row is left at y 172.
        out = run("click 300 159", "click 560 330", "click 560 330", "look");
        has(out, "Cargo Recrutas apagado.");
        lacks(out, "(247, 172)");
    }

    @Test
    void cardButtonRunsTheTrainerCardCommandWithoutThatMod() throws Exception {
        seat("C28");
        // No trainer card mod is on the host, so the command fails as unknown, and field_1755
        // being null shows the screen closed.
        List<String> out = run("C28 /guild", "click 590 136");
        has(out, "[C28] Unknown or incomplete command");
        assertEquals(null, class_310.method_1551().field_1755);
    }

    @Test
    void keysTypeIntoTheFocusedFieldAndEscapeCloses() throws Exception {
        seat("L29");
        run("join M29");
        run("L29 /guild create Keys29 K29T", "L29 /guild invite M29", "M29 /guild accept", "L29 /guild");
        // "ab" then one key 259 leaves "a"; after key 256 the field has lost focus, so "cd" never
        // reaches it.
        List<String> out = run(TAB_2, "click 300 159", "type ab", "key 259", "key 256", "type cd", "look");
        has(out, "(245, 155) [a]");
        // Key 256 first closes only an open panel or dialog, and a further key 256 closes the
        // screen.
        out = run("click 570 198", "key 256", "look");
        lacks(out, "Gerenciar M29");
        out = run(TAB_1, "click 260 303", "key 256", "look");
        lacks(out, "Desfazer a guilda para sempre?");
        run("key 256");
        assertEquals(null, class_310.method_1551().field_1755);
    }
}

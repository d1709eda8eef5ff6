/*
 * Draws a guild management panel on a fixed 640 by 400 virtual stage scaled into the window, and
 * turns clicks, wheel scrolls and keys into GuildAction packets. Every request carries an
 * increasing seq; on each render poll() copies a snapshot from ClientState into snap only if its
 * seq matches the latest one sent. Each draw method reads snap and rebuilds the hits and fieldHits
 * lists from scratch, so clicks are resolved against exactly what the last frame drew. Tabs, the
 * three popups and the role editor are plain fields switched by click lambdas, and the server's
 * answer only shows up in a later snapshot.
 */
package com.galrano.client;

import com.galrano.Model;
import com.galrano.net.GPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public final class GuildScreen extends class_437 {

    /**
     * Builds a texture id in the "guilds" namespace; art("tab_on") gives path
     * textures/gui/tab_on.png.
     */
    private static class_2960 art(String n) {
        return class_2960.method_60655("guilds", "textures/gui/" + n + ".png");
    }

    private static final class_2960 ART_INFO = art("guild_info");
    private static final class_2960 ART_MEMBERS = art("guild_members");
    private static final class_2960 ART_ROLES = art("guild_roles");
    private static final class_2960 ART_BLANK = art("guild_blank");
    private static final class_2960 TAB_ON = art("tab_on");

    /**
     * Size of the virtual stage; every coordinate below is in these units and is multiplied by
     * scale when drawn.
     */
    private static final int VW = 640;
    private static final int VH = 400;
    /**
     * Upper bound on scale, so the stage never grows past 0.62 screen pixels per unit even in a
     * large window.
     */
    private static final float CARD_SCALE = 0.62f;

    /**
     * Left edges of the three tab slots, 102 units apart; drawTabs indexes this with the tab
     * position, so it needs as many entries as tabKeys() returns.
     */
    private static final int[] TAB_X = {45, 147, 249};
    private static final int TAB_Y = 23, TAB_W = 96, TAB_H = 20;
    /**
     * The card button spans 564 to 611 units, in the same row as the tabs.
     */
    private static final int CARD_X = 564, CARD_W = 47;

    // content area, in virtual units over the framed stage
    private static final int CX = 20;
    /**
     * CX + CW = 617, the right edge that rows and the right-hand save buttons line up with.
     */
    private static final int CW = 597;
    private static final int CY = 56;
    /**
     * Bottom of the list area; the member range counter is drawn just below it.
     */
    private static final int CBOTTOM = 372;

    private static final int WHITE = 0xFFE8ECF3, MUTED = 0xFF8D97A8, RED = 0xFFE8656A;
    private static final int GREEN = 0xFF5FC45E, GOLD = 0xFFF2C230, OUTLINE = 0xFF0D1624;
    private static final int ROW = 0xFF334052, HEAD = 0xFF10171F, FIELD = 0xFF334052;
    private static final int FIELD_HI = 0xFF45556C, BLUE = 0xFF0B5FC9, BLUE_HI = 0xFF3D8CE8;
    private static final int DISABLED = 0xFF2A3340, DANGER = 0xFFB5424A;

    // member, invite and browse lists
    private static final int LIST_TOP = 92;
    /**
     * Rows shown at once for the member and invite lists; browse shows one more than this.
     */
    private static final int VISIBLE = 10;

    /**
     * Clickable rectangle in virtual units with its action; later entries in hits take priority
     * over earlier ones.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}

    /**
     * Rectangle in virtual units that gives focus to field f when clicked and no Hit covered the
     * point first.
     */
    private record FieldHit(class_342 f, int x, int y, int w, int h, int pad) {}

    private final class_327 font = class_310.method_1551().field_1772;

    /**
     * Each field's length limit is the first argument; rolePrioField takes at most three
     * characters, all of them digits.
     */
    private final class_342 nameField = field(15, false);
    private final class_342 tagField = field(5, false);
    private final class_342 inviteField = field(16, false);
    private final class_342 descField = field(120, false);
    private final class_342 motdField = field(80, false);
    private final class_342 roleNameField = field(16, false);
    private final class_342 rolePrioField = field(3, true);
    private final class_342 confirmField = field(12, false);

    /**
     * Cleared and refilled every render; method_25402 reads whatever the last frame left here.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final List<FieldHit> fieldHits = new ArrayList<>();

    /**
     * Latest accepted snapshot; null until the first matching one arrives, and the render shows
     * only the loading text while it stays null.
     */
    private GPackets.GuildSnapshot snap;
    /**
     * seq is the id of the newest request sent, and a snapshot is kept only if it carries that id;
     * seenStamp is the ClientState.stamp value already looked at.
     */
    private int seq, seenStamp;
    /**
     * Starts at construction time, so the first periodic refresh comes five seconds after the
     * request the constructor sends.
     */
    private long lastRequest = System.currentTimeMillis();
    private String message = "";
    private boolean messageOk = true;
    private long messageAt;

    /**
     * Index 0 to 2 into tabKeys(); the same number means a different page inside and outside a
     * guild.
     */
    private int tab;          // 0, 1, 2 within the current mode
    /**
     * Starts false, so a first snapshot that is in a guild still resets tab to 0.
     */
    private boolean wasInGuild;
    /**
     * Scroll offsets are clamped only when their list is drawn, so wheel input can push them out
     * of range until the next frame.
     */
    private int scrollMembers, scrollBrowse, scrollInvites;

    // role editor state
    private String selectedRole = "";
    /**
     * draftRole means the editor shows an unsaved new role; roleDirty means the user changed the
     * loaded role, which stops poll() from reloading it over their edits.
     */
    private boolean draftRole;
    /**
     * Bit i set means the permission with ordinal i is ticked in the editor.
     */
    private int roleMask;
    private boolean roleDirty;

    // popups
    private GPackets.MemberInfo modFor;
    /**
     * confirmFor holds the type-to-confirm popup's action ("disband" or "leave"), or is empty when
     * that popup is closed; confirmKey is the armed key for the two-click confirm().
     */
    private String confirmFor = "", confirmKey = "";
    private long confirmAt;
    /**
     * Player the role picker assigns to; null when the picker is closed.
     */
    private UUID pickerFor;
    private String pickerName = "";

    /**
     * Screen pixels per virtual unit and the stage's top-left in screen pixels, recomputed every
     * render; the mouse position is kept here in virtual units, and its initial -1 keeps anything
     * from showing hover before the first frame.
     */
    private float scale = 1f;
    private int originX, originY, mouseVX = -1, mouseVY = -1;

    /**
     * Fabric's canSend is true only when the server has registered the RequestGuild channel; when
     * false, every input handler falls back to default behaviour and the render shows only a
     * message.
     */
    private final boolean supported =
            ClientPlayNetworking.canSend(GPackets.RequestGuild.ID);

    /**
     * Makes one text field sized at 100 by 12, with max as its length limit and method_1858 given
     * false; with digits set, a filter allows only text matching \d*, so the empty string is also
     * accepted.
     */
    private class_342 field(int max, boolean digits) {
        class_342 f = new class_342(class_310.method_1551().field_1772,
                0, 0, 100, 12, class_2561.method_43473());
        f.method_1880(max);
        f.method_1858(false);
        if (digits) {
            f.method_1890(s -> s.matches("\\d*"));
        }
        return f;
    }

    /**
     * Clears the shared snapshot and remembers the current stamp, so nothing left over from before
     * this screen opened can be taken for the reply to this one.
     */
    public GuildScreen() {
        super(class_2561.method_43471("guilds.title"));
        ClientState.snapshot = null;
        seenStamp = ClientState.stamp;
        nameField.method_47404(class_2561.method_43471("guilds.field.name").method_27692(class_124.field_1063));
        tagField.method_47404(class_2561.method_43471("guilds.field.tag").method_27692(class_124.field_1063));
        inviteField.method_47404(class_2561.method_43471("guilds.invite_hint").method_27692(class_124.field_1063));
        // The first request goes out with seq 1; poll() accepts only a snapshot carrying the
        // latest seq.
        if (supported) {
            ClientPlayNetworking.send(new GPackets.RequestGuild(++seq));
        }
    }

    private boolean inGuild() {
        return snap != null && snap.inGuild();
    }

    /**
     * Bit test on the snapshot's permission mask: with permMask 0b1010, a permission of ordinal 3
     * gives (10 >> 3) & 1 = 1, so true; with no snapshot it is always false.
     */
    private boolean can(Model.Perm p) {
        return snap != null && (snap.permMask() >> p.ordinal() & 1) != 0;
    }

    /**
     * Each action takes a new seq, so any pending snapshot for an older request is dropped in
     * poll(), and it also pushes the next periodic refresh five seconds out.
     */
    private void act(String type, String a, String b, int n, int mask) {
        ClientPlayNetworking.send(new GPackets.GuildAction(++seq, type, a, b, n, mask));
        lastRequest = System.currentTimeMillis();
    }

    private void act(String type, String a) {
        act(type, a, "", 0, 0);
    }

    /** Arms on the first call; returns true only when called again with
     *  the same key within four seconds. */
    private boolean confirm(String key) {
        // Example: clicking kick at t=0 arms "kick<uuid>" and shows the confirm message; clicking
        // again at t=3000 returns true and disarms; at t=4000 or later, or with a different key,
        // it just re-arms.
        long now = System.currentTimeMillis();
        if (key.equals(confirmKey) && now - confirmAt < 4000) {
            confirmKey = "";
            return true;
        }
        confirmKey = key;
        confirmAt = now;
        setMessage(class_2561.method_43471("guilds.confirm").getString(), true);
        return false;
    }

    /**
     * The message is shown by drawMessage for seven seconds from messageAt.
     */
    private void setMessage(String m, boolean ok) {
        message = m;
        messageOk = ok;
        messageAt = System.currentTimeMillis();
    }

    /**
     * Per-tick refresh: sends a new RequestGuild once more than 5000 ms have passed since the last
     * request or action.
     */
    @Override
    public void method_25393() {
        if (!supported) {
            return;
        }
        if (System.currentTimeMillis() - lastRequest > 5000) {
            lastRequest = System.currentTimeMillis();
            ClientPlayNetworking.send(new GPackets.RequestGuild(++seq));
        }
    }

    /**
     * Runs at the start of every render; the stamp check makes a snapshot be read at most once,
     * and the seq check ignores replies to superseded requests.
     */
    private void poll() {
        if (ClientState.stamp == seenStamp) {
            return;
        }
        seenStamp = ClientState.stamp;
        GPackets.GuildSnapshot s = ClientState.snapshot;
        if (s == null || s.seq() != seq) {
            return;
        }
        snap = s;
        // An empty message leaves the current one showing, so a plain refresh does not clear
        // feedback from an earlier action.
        if (!s.message().isEmpty()) {
            setMessage(s.message(), s.ok());
        }
        // the tab meaning changes across the guild boundary — reset it
        if (s.inGuild() != wasInGuild) {
            // Fires whenever inGuild differs from the stored flag, which includes a first snapshot
            // that is in a guild.
            wasInGuild = s.inGuild();
            tab = 0;
            selectedRole = "";
            draftRole = false;
        }
        // Fields with focus are left alone, so a refresh arriving while the user types does not
        // overwrite their text.
        if (!descField.method_25370()) {
            descField.method_1852(s.description());
        }
        if (!motdField.method_25370()) {
            motdField.method_1852(s.motd());
        }
        // Re-reads the selected role from the new snapshot unless the user is drafting or has
        // edits pending.
        if (s.inGuild() && !draftRole && !roleDirty && !selectedRole.isEmpty()) {
            loadRole(selectedRole);
        }
    }

    /**
     * Loads name, priority and mask of the role with this id into the editor; if no role has that
     * id anymore, the selection is cleared instead.
     */
    private void loadRole(String id) {
        roleDirty = false;
        for (GPackets.RoleInfo r : snap.roles()) {
            if (r.id().equals(id)) {
                selectedRole = id;
                roleNameField.method_1852(r.name());
                rolePrioField.method_1852(String.valueOf(r.priority()));
                roleMask = r.permMask();
                return;
            }
        }
        selectedRole = "";
    }

    // --- primitives -------------------------------------------------------

    private void text(class_332 c, Object t, float x, float y, int color, boolean shadow) {
        // Text is drawn at unscaled pixel size: the matrix is moved to (x, y) in virtual units,
        // then scaled by 1/scale to cancel the stage scaling.
        c.method_51448().method_22903();
        c.method_51448().method_46416(x, y, 0);
        c.method_51448().method_22905(1f / scale, 1f / scale, 1f);
        if (t instanceof class_2561 tx) {
            c.method_51439(font, tx, 0, 0, color, shadow);
        } else {
            c.method_51433(font, (String) t, 0, 0, color, shadow);
        }
        c.method_51448().method_22909();
    }

    /**
     * Converts a pixel width to virtual units; 62 pixels at scale 0.62 is 100 units.
     */
    private float tw(Object t) {
        return (t instanceof class_2561 tx ? font.method_27525(tx) : font.method_1727((String) t)) / scale;
    }

    /** y that vertically centres 9px text in a `h`-unit slot at `top`. */
    private float mid(float top, float h) {
        // Text 9 pixels tall takes 9/scale units; at scale 0.62 that is 14.52, so a 28-unit slot
        // at 56 gives y = 56 + (28 - 14.52) / 2 = 62.74.
        return top + (h - 9f / scale) / 2f;
    }

    /**
     * Converts the width to pixels, at least 10, and hands it with s to the font's method_27523;
     * 230 units at scale 0.62 become 143 pixels.
     */
    private String fit(String s, float widthUnits) {
        return font.method_27523(s, Math.max(10, Math.round(widthUnits * scale)));
    }

    /** Filled box with clipped corners (button, row, field). */
    private void box(class_332 c, int x, int y, int w, int h, int fill) {
        // Three overlapping rectangles: inset 2 at the sides, inset 2 at top and bottom, and inset
        // 1 on all sides, which leaves each corner cut by one diagonal step.
        c.method_25294(x + 2, y, x + w - 2, y + h, fill);
        c.method_25294(x, y + 2, x + w, y + h - 2, fill);
        c.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /**
     * Half-open bounds: the point at x + w or y + h is outside.
     */
    private boolean in(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void btn(class_332 c, Object label, int x, int y, int w, int h,
                     boolean enabled, int color, Runnable action) {
        // Disabled buttons never show hover and never register a Hit, so a click on them reaches
        // whatever was registered earlier at that spot.
        boolean hover = enabled && in(mouseVX, mouseVY, x, y, w, h);
        box(c, x, y, w, h, !enabled ? DISABLED : hover ? BLUE_HI : color);
        float lw = tw(label);
        text(c, label, x + (w - lw) / 2f, mid(y, h), enabled ? WHITE : MUTED, enabled);
        if (enabled) {
            hits.add(new Hit(x, y, w, h, action));
        }
    }

    private void btn(class_332 c, Object label, int x, int y, int w, int h,
                     boolean enabled, Runnable action) {
        btn(c, label, x, y, w, h, enabled, BLUE, action);
    }

    private void input(class_332 c, class_342 f, int x, int y, int w, int h, boolean editable) {
        // The field is drawn at its own local origin, translated 5 units in and vertically
        // centred, then rescaled by 1/scale so it keeps its normal pixel size.
        box(c, x, y, w, h, f.method_25370() ? FIELD_HI : FIELD);
        c.method_51448().method_22903();
        c.method_51448().method_46416(x + 5, mid(y, h), 0);
        c.method_51448().method_22905(1f / scale, 1f / scale, 1f);
        f.method_46421(0);
        f.method_46419(0);
        // Pixel width equals the box minus 10 units of padding, so a 300-unit box at scale 0.62
        // gives a 180-pixel field.
        f.method_25358(Math.round((w - 10) * scale));
        f.method_53533(12);
        f.method_1888(editable);
        // The field gets mouse -1, -1, so the real cursor never puts it in a hover state.
        f.method_25394(c, -1, -1, 0f);
        c.method_51448().method_22909();
        fieldHits.add(new FieldHit(f, x, y, w, h, 5));
    }

    private void row(class_332 c, int x, int y, int w, int h) {
        box(c, x, y, w, h, ROW);
    }

    // --- render -----------------------------------------------------------

    @Override
    public void method_25394(class_332 c, int mouseX, int mouseY, float delta) {
        // Without server support only the background and a centred message are drawn, and no hits
        // are registered.
        if (!supported) {
            method_25420(c, mouseX, mouseY, delta);
            class_2561 msg = class_2561.method_43471("guilds.outdated");
            c.method_27535(font, msg, (field_22789 - font.method_27525(msg)) / 2, field_22790 / 2 - 4, RED);
            return;
        }
        poll();
        // Example for a 854 by 480 area: 854 / 640 = 1.33 and 480 / 400 = 1.2, so the 0.62 cap
        // wins and scale is 0.62.
        scale = Math.min(CARD_SCALE, Math.min(field_22789 / (float) VW, field_22790 / (float) VH));
        // With those numbers originX = (854 - 396.8) / 2 = 228 after truncation, and originY =
        // (480 - 248) / 2 = 116.
        originX = (int) ((field_22789 - VW * scale) / 2f);
        originY = (int) ((field_22790 - VH * scale) / 2f);
        // Mouse (300, 200) maps to virtual (116, 135); hover checks and method_25402 use this same
        // conversion.
        mouseVX = (int) ((mouseX - originX) / scale);
        mouseVY = (int) ((mouseY - originY) / scale);
        // Cleared before any drawing so only the controls drawn in this frame can be clicked.
        hits.clear();
        fieldHits.clear();
        method_25420(c, mouseX, mouseY, delta);

        // Everything up to the matching pop is drawn in virtual units.
        c.method_51448().method_22903();
        c.method_51448().method_46416(originX, originY, 0);
        c.method_51448().method_22905(scale, scale, 1f);
        // The base art is stretched over the whole stage, 640 by 400 units.
        c.method_25290(baseArt(), 0, 0, 0f, 0f, VW, VH, VW, VH);

        if (snap == null) {
            text(c, class_2561.method_43471("guilds.loading"),
                    (VW - tw(class_2561.method_43471("guilds.loading"))) / 2f, 190, MUTED, true);
        } else {
            drawTabs(c);
            drawMessage(c);
            if (inGuild()) {
                switch (tab) {
                    case 0 -> drawInfo(c);
                    case 1 -> drawMembers(c);
                    default -> drawRoles(c);
                }
            } else {
                switch (tab) {
                    case 0 -> drawCreate(c);
                    case 1 -> drawInvites(c);
                    default -> drawBrowse(c);
                }
            }
            // Only one popup is drawn at a time, with precedence confirm, then picker, then
            // moderate.
            if (confirmFor.length() > 0) {
                // tab bodies rebuild hits every frame; popups last and on
                // top so their clicks can't reach the body behind
                drawConfirm(c);
            } else if (pickerFor != null) {
                drawPicker(c);
            } else if (modFor != null) {
                drawModerate(c);
            }
        }
        c.method_51448().method_22909();
    }

    /**
     * Outside a guild the blank art is used for every tab.
     */
    private class_2960 baseArt() {
        if (!inGuild()) {
            return ART_BLANK;
        }
        return tab == 0 ? ART_INFO : tab == 1 ? ART_MEMBERS : ART_ROLES;
    }

    private String[] tabKeys() {
        return inGuild()
                ? new String[]{"guilds.tab.guild", "guilds.tab.members", "guilds.tab.roles"}
                : new String[]{"guilds.tab.create", "guilds.tab.invites", "guilds.tab.browse"};
    }

    /**
     * Each tab label's Hit switches to that tab; the card button is added after them and also
     * takes clicks.
     */
    private void drawTabs(class_332 c) {
        String[] keys = tabKeys();
        for (int i = 0; i < keys.length; i++) {
            int x = TAB_X[i];
            boolean active = i == tab;
            boolean hover = in(mouseVX, mouseVY, x, TAB_Y, TAB_W, TAB_H);
            if (active) {
                c.method_25290(TAB_ON, x, TAB_Y, 0f, 0f, TAB_W, TAB_H, TAB_W, TAB_H);
            } else if (hover) {
                // Hovered tabs are drawn at alpha 0.6; the colour is put back to 1, 1, 1, 1
                // straight after so later draws are not faded.
                c.method_51422(1f, 1f, 1f, 0.6f);
                c.method_25290(TAB_ON, x, TAB_Y, 0f, 0f, TAB_W, TAB_H, TAB_W, TAB_H);
                c.method_51422(1f, 1f, 1f, 1f);
            }
            class_2561 label = class_2561.method_43471(keys[i]);
            text(c, label, x + (TAB_W - tw(label)) / 2f,
                    mid(TAB_Y, TAB_H) + 1 / scale, active ? WHITE : hover ? 0xFFC4CCDA : MUTED, active);
            // idx copies the loop index, since a lambda can capture only an effectively final
            // variable.
            int idx = i;
            hits.add(new Hit(x, TAB_Y, TAB_W, TAB_H, () -> switchTab(idx)));
        }
        // trainer card button beside the tabs
        if (in(mouseVX, mouseVY, CARD_X, TAB_Y, CARD_W, TAB_H)) {
            box(c, CARD_X, TAB_Y, CARD_W, TAB_H, BLUE_HI);
        }
        class_2561 card = class_2561.method_43471("guilds.btn.card");
        text(c, card, CARD_X + (CARD_W - tw(card)) / 2f,
                mid(TAB_Y, TAB_H) + 1 / scale, WHITE, true);
        hits.add(new Hit(CARD_X, TAB_Y, CARD_W, TAB_H, this::openCard));
    }

    /**
     * Opens the card screen by loading its class by name; if that fails for any reason it closes
     * this screen and, when field_1724 is set, passes "trainercard" to field_3944's method_45730.
     */
    private void openCard() {
        class_310 mc = class_310.method_1551();
        try {
            mc.method_1507((class_437)
                    Class.forName("com.trainercard.client.CardScreen")
                            .getConstructor().newInstance());
        } catch (Throwable t) {
            mc.method_1507(null);
            if (mc.field_1724 != null) {
                mc.field_1724.field_3944.method_45730("trainercard");
            }
        }
    }

    /**
     * Switching tabs closes every popup and drops focus; scroll offsets and the role editor state
     * are kept.
     */
    private void switchTab(int t) {
        tab = t;
        pickerFor = null;
        modFor = null;
        confirmFor = "";
        unfocusAll();
    }

    private void drawMessage(class_332 c) {
        // Nothing is drawn when there is no message or it is older than 7000 ms.
        if (message.isEmpty() || System.currentTimeMillis() - messageAt > 7000) {
            return;
        }
        // The message is fitted to the stage width and drawn 16 pixels above the stage's top edge,
        // outside the frame.
        String m = fit(message, VW);
        text(c, m, (VW - tw(m)) / 2f, -16 / scale, messageOk ? GREEN : RED, true);
    }

    // --- guild tab 1: info ------------------------------------------------

    private void drawInfo(class_332 c) {
        // Rows sit at y = 56, 92, 128 and 164; description and MOTD continue that 36-unit spacing
        // at 200 and 236.
        String[][] rows = {
                {"guilds.label.guild", "[" + snap.tag() + "] " + snap.name()},
                {"guilds.label.leader", snap.leaderName()},
                {"guilds.label.members", snap.memberCount() + " / " + snap.maxMembers()},
                {"guilds.label.myrole", snap.myRole()},
        };
        for (int i = 0; i < rows.length; i++) {
            int y = CY + i * 36;
            text(c, class_2561.method_43471(rows[i][0]), CX + 26f, mid(y, 28), MUTED, false);
            text(c, rows[i][1], CX + 176f, mid(y, 28), WHITE, true);
        }
        // Without EDIT_INFO both fields are drawn but not editable, and no save buttons appear.
        boolean edit = can(Model.Perm.EDIT_INFO);
        text(c, class_2561.method_43471("guilds.label.description"), CX + 26f, mid(200, 28), MUTED, false);
        bare(c, descField, CX + 176, 200, 322, 28, edit);
        if (edit) {
            // Save sends the whole field text as it is, not trimmed.
            btn(c, class_2561.method_43471("guilds.btn.save"), CX + 515, 200, 82, 28, true,
                    () -> act("desc", descField.method_1882()));
        }
        text(c, class_2561.method_43471("guilds.label.motd"), CX + 26f, mid(236, 28), MUTED, false);
        bare(c, motdField, CX + 176, 236, 322, 28, edit);
        if (edit) {
            btn(c, class_2561.method_43471("guilds.btn.save"), CX + 515, 236, 82, 28, true,
                    () -> act("motd", motdField.method_1882()));
        }
        // The leader gets disband, everyone else gets leave; both go through the type-to-confirm
        // popup and are never sent straight away.
        if (snap.leader()) {
            btn(c, class_2561.method_43471("guilds.btn.disband"), CX, CY + 234, 200, 28, true,
                    DANGER, () -> openConfirm("disband"));
        } else {
            btn(c, class_2561.method_43471("guilds.btn.leave"), CX, CY + 234, 200, 28, true,
                    DANGER, () -> openConfirm("leave"));
        }
    }

    /**
     * Like input(), but the box is drawn only while the field has focus, with 8 units of padding
     * at each side.
     */
    private void bare(class_332 c, class_342 f, int x, int y, int w, int h, boolean editable) {
        if (f.method_25370()) {
            box(c, x, y, w, h, FIELD_HI);
        }
        c.method_51448().method_22903();
        c.method_51448().method_46416(x + 8, mid(y, h), 0);
        c.method_51448().method_22905(1f / scale, 1f / scale, 1f);
        f.method_46421(0);
        f.method_46419(0);
        f.method_25358(Math.round((w - 16) * scale));
        f.method_53533(12);
        f.method_1888(editable);
        f.method_25394(c, -1, -1, 0f);
        c.method_51448().method_22909();
        fieldHits.add(new FieldHit(f, x, y, w, h, 8));
    }

    // --- guild tab 2: members ---------------------------------------------

    private void drawMembers(class_332 c) {
        // The invite field and button exist only with INVITE; the button trims the name, ignores
        // it when empty, and clears the field after sending.
        if (can(Model.Perm.INVITE)) {
            bare(c, inviteField, CX, CY, 390, 28, true);
            btn(c, class_2561.method_43471("guilds.btn.invite"), CX + 400, CY, 106, 28, true, () -> {
                String nick = inviteField.method_1882().trim();
                if (!nick.isEmpty()) {
                    act("invite", nick);
                    inviteField.method_1852("");
                }
            });
        }
        List<GPackets.MemberInfo> ms = snap.members();
        // Clamps the offset to 0..size-10; with 23 members the maximum is 13, and 5 members force
        // it to 0.
        scrollMembers = Math.max(0, Math.min(scrollMembers, Math.max(0, ms.size() - VISIBLE)));
        for (int i = 0; i < VISIBLE && i + scrollMembers < ms.size(); i++) {
            GPackets.MemberInfo m = ms.get(i + scrollMembers);
            // Rows start at LIST_TOP so they sit below the invite line; the tenth row is at y 344
            // and ends at 370, just above CBOTTOM.
            int y = LIST_TOP + i * 28;
            row(c, CX, y, CW, 26);
            text(c, fit(m.name() + (m.self() ? " " + class_2561.method_43471("guilds.you").getString() : ""), 230),
                    CX + 12f, mid(y, 26), WHITE, true);
            text(c, fit(m.roleName(), 170), CX + 252f, mid(y, 26), m.leader() ? GOLD : MUTED, m.leader());
            // below means the member is neither you nor the leader and ranks strictly lower than
            // you.
            boolean below = !m.self() && !m.leader() && m.rank() < snap.myRank();
            // The button is enabled when you could assign roles to or kick this member, or when
            // you are the leader and it is not yourself, which covers transferring leadership.
            boolean any = (below && (can(Model.Perm.ASSIGN_ROLES) || can(Model.Perm.KICK)))
                    || (snap.leader() && !m.self());
            btn(c, class_2561.method_43471("guilds.btn.moderate"), CX + 485, y + 2, 104, 22, any,
                    () -> modFor = m);
        }
        if (ms.size() > VISIBLE) {
            // With 23 members and offset 13 this shows "14-23 / 23".
            text(c, (scrollMembers + 1) + "-" + Math.min(ms.size(), scrollMembers + VISIBLE)
                    + " / " + ms.size(), CX + 517, CBOTTOM + 2, MUTED, false);
        }
    }

    /**
     * Opens the popup with an empty, focused confirm field; clicking the button keeps that focus
     * because method_25402 runs unfocusAll before the action.
     */
    private void openConfirm(String what) {
        confirmFor = what;
        confirmField.method_1852("");
        confirmField.method_25365(true);
    }

    /**
     * Compared after trimming and ignoring case against the translated confirm word.
     */
    private boolean confirmTyped() {
        return confirmField.method_1882().trim()
                .equalsIgnoreCase(class_2561.method_43471("guilds.confirm.word").getString());
    }

    /**
     * Sends confirmFor itself as the action type, then closes the popup.
     */
    private void runConfirm() {
        if (!confirmTyped()) {
            return;
        }
        act(confirmFor, "");
        confirmFor = "";
        unfocusAll();
    }

    /** Type-to-confirm popup for disbanding or leaving the guild. */
    private void drawConfirm(class_332 c) {
        // Raised to z 400 so the popup draws over the tab body.
        c.method_51448().method_22903();
        c.method_51448().method_46416(0, 0, 400f);
        // Dropping the body's hits means only the popup's controls react to clicks.
        hits.clear();
        fieldHits.clear();
        c.method_25294(0, 0, VW, VH, 0xAA000000);
        // A click on the dimmed area outside the dialog closes it.
        hits.add(new Hit(0, 0, VW, VH, () -> confirmFor = ""));
        // The dialog is 460 by 170 units, centred at (90, 115).
        int w = 460, h = 170, x = (VW - w) / 2, y = (VH - h) / 2;
        box(c, x, y, w, h, HEAD);
        // Swallows clicks on the dialog background so they do not reach the close-everywhere hit
        // beneath it.
        hits.add(new Hit(x, y, w, h, () -> {
        }));
        String title = fit(class_2561.method_43471("guilds.confirm." + confirmFor).getString(), w - 40);
        text(c, title, x + (w - tw(title)) / 2f, y + 16, WHITE, true);
        String hint = fit(class_2561.method_43469("guilds.confirm.type",
                class_2561.method_43471("guilds.confirm.word").getString()).getString(), w - 40);
        text(c, hint, x + (w - tw(hint)) / 2f, y + 38, MUTED, false);
        box(c, x + 20, y + 58, w - 40, 28, FIELD);
        bare(c, confirmField, x + 20, y + 58, w - 40, 28, true);
        // A click on the field area focuses it through a Hit, since with hits present the
        // fieldHits would otherwise be reached only after them.
        hits.add(new Hit(x + 20, y + 58, w - 40, 28,
                () -> confirmField.method_25365(true)));
        // The confirming button stays disabled, and registers no hit, until the typed word
        // matches.
        boolean ok = confirmTyped();
        btn(c, class_2561.method_43471(confirmFor.equals("disband") ? "guilds.btn.disband" : "guilds.btn.leave"),
                x + 20, y + 118, 170, 28, ok, DANGER, this::runConfirm);
        btn(c, class_2561.method_43471("guilds.btn.cancel"), x + w - 190, y + 118, 170, 28, true,
                FIELD, () -> confirmFor = "");
        c.method_51448().method_22909();
    }

    /**
     * Per-member menu; each button's rule repeats the one drawMembers used to enable the moderate
     * button, so a member can open with some or all actions greyed out.
     */
    private void drawModerate(class_332 c) {
        c.method_51448().method_22903();
        c.method_51448().method_46416(0, 0, 400f);
        hits.clear();
        fieldHits.clear();
        c.method_25294(0, 0, VW, VH, 0xAA000000);
        hits.add(new Hit(0, 0, VW, VH, () -> modFor = null));
        GPackets.MemberInfo m = modFor;
        // The popup keeps the member record from when it opened; ranks are read from the current
        // snapshot.
        boolean below = !m.self() && !m.leader() && m.rank() < snap.myRank();
        // The dialog is 280 by 190 units, centred at (180, 105).
        int w = 280, h = 190, x = (VW - w) / 2, y = (VH - h) / 2;
        box(c, x, y, w, h, HEAD);
        hits.add(new Hit(x, y, w, h, () -> {
        }));
        String title = fit(class_2561.method_43469("guilds.moderate_title", m.name()).getString(), w - 20);
        text(c, title, x + (w - tw(title)) / 2f, y + 10, WHITE, true);
        // Choosing a role closes this popup and opens the role picker for the same player.
        btn(c, class_2561.method_43471("guilds.btn.role"), x + 20, y + 34, w - 40, 28,
                below && can(Model.Perm.ASSIGN_ROLES), () -> {
                    pickerFor = m.player();
                    pickerName = m.name();
                    modFor = null;
                });
        btn(c, class_2561.method_43471("guilds.btn.kick"), x + 20, y + 68, w - 40, 28,
                below && can(Model.Perm.KICK), DANGER, () -> {
                    // Kick and leadership transfer need two clicks within four seconds; the key
                    // includes the player's UUID, so arming one member does not confirm another.
                    if (confirm("kick" + m.player())) {
                        act("kick", m.player().toString());
                        modFor = null;
                    }
                });
        btn(c, class_2561.method_43471("guilds.btn.makeleader"), x + 20, y + 102, w - 40, 28,
                snap.leader() && !m.self(), () -> {
                    if (confirm("lead" + m.player())) {
                        act("transfer", m.player().toString());
                        modFor = null;
                    }
                });
        btn(c, class_2561.method_43471("guilds.btn.cancel"), x + 20, y + 144, w - 40, 28,
                true, FIELD, () -> modFor = null);
        c.method_51448().method_22909();
    }

    /**
     * Lists only roles whose priority is below your rank and sends setrole for the chosen player.
     */
    private void drawPicker(class_332 c) {
        c.method_51448().method_22903();
        c.method_51448().method_46416(0, 0, 400f);
        hits.clear();
        fieldHits.clear();
        c.method_25294(0, 0, VW, VH, 0xAA000000);
        hits.add(new Hit(0, 0, VW, VH, () -> pickerFor = null));
        List<GPackets.RoleInfo> options = new ArrayList<>();
        for (GPackets.RoleInfo r : snap.roles()) {
            if (r.priority() < snap.myRank()) {
                options.add(r);
            }
        }
        // The height grows 28 units per role and the top never goes above 60: 3 roles give h 154
        // and y 123, while 12 roles give h 406 and y 60.
        int w = 280, h = 70 + options.size() * 28, x = (VW - w) / 2, y = Math.max(60, (VH - h) / 2);
        box(c, x, y, w, h, HEAD);
        hits.add(new Hit(x, y, w, h, () -> {
        }));
        class_2561 title = class_2561.method_43469("guilds.pick_role", pickerName);
        text(c, fit(title.getString(), w - 20), x + 10, y + 8, WHITE, true);
        for (int i = 0; i < options.size(); i++) {
            GPackets.RoleInfo r = options.get(i);
            // Copied before the lambda because pickerFor is set to null when the choice is made.
            UUID target = pickerFor;
            btn(c, r.name(), x + 10, y + 30 + i * 28, w - 20, 24, true, () -> {
                act("setrole", target.toString(), r.id(), 0, 0);
                pickerFor = null;
            });
        }
        btn(c, class_2561.method_43471("guilds.btn.cancel"), x + 10, y + h - 30, w - 20, 22,
                true, DANGER, () -> pickerFor = null);
        c.method_51448().method_22909();
    }

    // --- guild tab 3: roles -----------------------------------------------

    private void drawRoles(class_332 c) {
        // The role list shows at most ten roles; any beyond ten are not drawn or clickable.
        List<GPackets.RoleInfo> roles = snap.roles();
        int lx = CX, lw = 290;
        // role list (first ten, above the new-role button)
        for (int i = 0; i < roles.size() && i < 10; i++) {
            GPackets.RoleInfo r = roles.get(i);
            int y = CY + i * 28;
            // In draft mode no row is highlighted, even if a role id is still remembered.
            boolean sel = !draftRole && r.id().equals(selectedRole);
            box(c, lx, y, lw, 26, sel ? BLUE : ROW);
            text(c, fit(r.name(), 150), lx + 10f, mid(y, 26), WHITE, true);
            String right = r.priority() + " | " + r.members();
            text(c, right, lx + lw - 10 - tw(right), mid(y, 26), sel ? WHITE : MUTED, false);
            // Selecting a role leaves draft mode and loads it, which also clears roleDirty.
            hits.add(new Hit(lx, y, lw, 26, () -> {
                draftRole = false;
                unfocusAll();
                loadRole(r.id());
            }));
        }
        // Starts a blank draft; its priority is your rank minus one, clamped to 1..50, so rank 10
        // gives 9, rank 100 gives 50, and rank 1 gives 1.
        btn(c, class_2561.method_43471("guilds.btn.new_role"), lx, CY + 278, lw, 30,
                can(Model.Perm.MANAGE_ROLES), () -> {
                    draftRole = true;
                    roleDirty = false;
                    selectedRole = "";
                    roleNameField.method_1852("");
                    rolePrioField.method_1852(String.valueOf(Math.max(1, Math.min(snap.myRank() - 1, 50))));
                    roleMask = 0;
                    unfocusAll();
                });

        // editor
        int ex = 315, ew = 303;
        // With nothing selected and no draft, only a hint is shown and the editor draws no
        // controls.
        if (!draftRole && selectedRole.isEmpty()) {
            text(c, class_2561.method_43471("guilds.roles.pick"), ex + 12, CY + 12, MUTED, false);
            return;
        }
        // Linear search for the selected role; if ids repeat, the last match wins.
        GPackets.RoleInfo cur = null;
        for (GPackets.RoleInfo r : roles) {
            if (r.id().equals(selectedRole)) {
                cur = r;
            }
        }
        // The role with id "member" cannot have its priority changed or be deleted.
        boolean isDefault = cur != null && cur.id().equals(Model.Role.DEFAULT_ID);
        // Editing needs MANAGE_ROLES and either a draft or a role ranked below you.
        boolean editable = can(Model.Perm.MANAGE_ROLES)
                && (draftRole || (cur != null && cur.priority() < snap.myRank()));
        text(c, class_2561.method_43471("guilds.field.name"), ex + 12, CY + 8, MUTED, false);
        input(c, roleNameField, ex + 12, 78, ew - 24, 26, editable);
        text(c, class_2561.method_43471("guilds.field.priority"), ex + 12, CY + 58, MUTED, false);
        input(c, rolePrioField, ex + 12, 128, 90, 26, editable && !isDefault);
        text(c, class_2561.method_43471("guilds.field.perms"), ex + 12, CY + 108, MUTED, false);
        Model.Perm[] perms = Model.Perm.values();
        for (int i = 0; i < perms.length; i++) {
            Model.Perm p = perms[i];
            int y = CY + 122 + i * 22;
            // Example: roleMask 0b101 marks ordinals 0 and 2 as ticked.
            boolean has = (roleMask >> p.ordinal() & 1) != 0;
            // A tick can be changed only if you hold that permission yourself or it is already set
            // on the role.
            boolean allowed = editable && (can(p) || has);
            box(c, ex + 12, y, 16, 16, allowed ? FIELD_HI : DISABLED);
            if (has) {
                text(c, "x", ex + 12 + 8 - tw("x") / 2f, mid(y, 16), allowed ? GREEN : MUTED, true);
            }
            text(c, fit(class_2561.method_43471("guilds.perm." + p.name()).getString(), ew - 56),
                    ex + 38, mid(y, 16), allowed ? WHITE : MUTED, false);
            if (allowed) {
                // Each click flips one bit and marks the role dirty, so the next snapshot does not
                // reset the editor.
                hits.add(new Hit(ex + 12, y, ew - 24, 18, () -> {
                    roleMask ^= 1 << p.ordinal();
                    roleDirty = true;
                }));
            }
        }
        GPackets.RoleInfo fcur = cur;
        btn(c, class_2561.method_43471("guilds.btn.save"), ex + 12, CY + 278, 134, 30, editable, () -> {
            // The priority field allows only digits, up to three, so prio is 0..999; an empty
            // field parses to 0.
            int prio = parse(rolePrioField.method_1882());
            if (draftRole) {
                act("role_create", roleNameField.method_1882().trim(), "", prio, roleMask);
            } else if (fcur != null) {
                act("role_edit", fcur.id(), roleNameField.method_1882().trim(), prio, roleMask);
            }
            draftRole = false;
            roleDirty = false;
        });
        // Delete needs the same two-click confirm, keyed by role id; on success the selection is
        // cleared.
        btn(c, class_2561.method_43471("guilds.btn.delete"), ex + ew - 146, CY + 278, 134, 30,
                editable && !draftRole && !isDefault, DANGER, () -> {
                    if (fcur != null && confirm("delrole" + fcur.id())) {
                        act("role_delete", fcur.id());
                        selectedRole = "";
                    }
                });
    }

    /**
     * Returns 0 for empty or non-numeric input instead of throwing.
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // --- no-guild tab 1: create -------------------------------------------

    private void drawCreate(class_332 c) {
        text(c, class_2561.method_43471("guilds.field.name"), CX + 2f, CY + 4, WHITE, true);
        input(c, nameField, CX, 74, 300, 28, true);
        text(c, class_2561.method_43471("guilds.field.tag"), CX + 2f, CY + 60, WHITE, true);
        input(c, tagField, CX, 130, 120, 28, true);
        // Name and tag are trimmed and sent as given; the client does no further checks.
        btn(c, class_2561.method_43471("guilds.btn.create"), CX, CY + 118, 200, 32, true,
                () -> act("create", nameField.method_1882().trim(), tagField.method_1882().trim(), 0, 0));
        text(c, class_2561.method_43471("guilds.hint.create"), CX + 2f, CY + 170, MUTED, false);
    }

    // --- no-guild tab 2: invites ------------------------------------------

    private void drawInvites(class_332 c) {
        List<GPackets.InviteInfo> list = snap.invites();
        if (list.isEmpty()) {
            text(c, class_2561.method_43471("guilds.empty.invites"), CX + 4f, CY + 6, MUTED, false);
            return;
        }
        // The same clamp as the member list; invite rows start at CY because this tab has no input
        // line above them.
        scrollInvites = Math.max(0, Math.min(scrollInvites, Math.max(0, list.size() - VISIBLE)));
        for (int i = 0; i < VISIBLE && i + scrollInvites < list.size(); i++) {
            GPackets.InviteInfo inv = list.get(i + scrollInvites);
            int y = CY + i * 28;
            row(c, CX, y, CW, 26);
            text(c, fit("[" + inv.tag() + "] " + inv.guildName() + "  -  "
                            + class_2561.method_43469("guilds.invited_by", inv.byName()).getString(), 330),
                    CX + 10f, mid(y, 26), WHITE, true);
            // Accept and deny identify the invite by guild name.
            btn(c, class_2561.method_43471("guilds.btn.accept"), CX + 401, y + 2, 92, 22, true,
                    () -> act("accept", inv.guildName()));
            btn(c, class_2561.method_43471("guilds.btn.deny"), CX + 501, y + 2, 92, 22, true,
                    DANGER, () -> act("deny", inv.guildName()));
        }
    }

    // --- no-guild tab 3: browse -------------------------------------------

    private void drawBrowse(class_332 c) {
        List<GPackets.GuildInfo> list = snap.browse();
        if (list.isEmpty()) {
            text(c, class_2561.method_43471("guilds.empty.browse"), CX + 4f, CY + 6, MUTED, false);
            return;
        }
        // Shows up to eleven rows, so the highest offset is size minus 11; with 15 guilds that is
        // 4.
        scrollBrowse = Math.max(0, Math.min(scrollBrowse, Math.max(0, list.size() - VISIBLE - 1)));
        for (int i = 0; i < VISIBLE + 1 && i + scrollBrowse < list.size(); i++) {
            GPackets.GuildInfo g = list.get(i + scrollBrowse);
            int y = CY + i * 28;
            row(c, CX, y, CW, 26);
            text(c, "[" + g.tag() + "] " + g.name(), CX + 10f, mid(y, 26), WHITE, true);
            String right = class_2561.method_43469("guilds.members_count", g.members()).getString();
            text(c, right, CX + CW - 10 - tw(right), mid(y, 26), MUTED, false);
        }
    }

    // --- input ------------------------------------------------------------

    private void unfocusAll() {
        // Drops focus on all eight fields; called before every click action so at most one field
        // ends up focused.
        for (class_342 f : new class_342[]{nameField, tagField, inviteField,
                descField, motdField, roleNameField, rolePrioField, confirmField}) {
            f.method_25365(false);
        }
    }

    /**
     * Clicks are turned into virtual units and tried against hits from last to first, so popups
     * and later controls win; then against fieldHits the same way; any click in the supported path
     * is consumed.
     */
    @Override
    public boolean method_25402(double rawX, double rawY, int button) {
        if (!supported) {
            return super.method_25402(rawX, rawY, button);
        }
        double mx = (rawX - originX) / scale;
        double my = (rawY - originY) / scale;
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (mx >= h.x() && mx < h.x() + h.w() && my >= h.y() && my < h.y() + h.h()) {
                unfocusAll();
                h.action().run();
                return true;
            }
        }
        for (int i = fieldHits.size() - 1; i >= 0; i--) {
            FieldHit fh = fieldHits.get(i);
            if (mx >= fh.x() && mx < fh.x() + fh.w() && my >= fh.y() && my < fh.y() + fh.h()) {
                unfocusAll();
                fh.f().method_25365(true);
                // The click is passed on in the field's own pixel space, the field's padding in
                // from the box edge and at pixel row 4 of the 12-pixel field.
                fh.f().method_25402((mx - fh.x() - fh.pad()) * scale, 4.0, button);
                return true;
            }
        }
        // A click on empty space only removes focus.
        unfocusAll();
        return true;
    }

    /**
     * A wheel value below zero moves the active list one row down; only member, invite and browse
     * tabs scroll, and the draw methods clamp the result.
     */
    @Override
    public boolean method_25401(double x, double y, double horizontal, double vertical) {
        if (!supported) {
            return false;
        }
        int d = vertical < 0 ? 1 : -1;
        if (inGuild() && tab == 1) {
            scrollMembers += d;
        } else if (!inGuild() && tab == 1) {
            scrollInvites += d;
        } else if (!inGuild() && tab == 2) {
            scrollBrowse += d;
        }
        return true;
    }

    /**
     * Returns the first focused field in the fixed order, or null when none has focus.
     */
    private class_342 focused() {
        for (class_342 f : new class_342[]{nameField, tagField, inviteField,
                descField, motdField, roleNameField, rolePrioField, confirmField}) {
            if (f.method_25370()) {
                return f;
            }
        }
        return null;
    }

    /**
     * While a field has focus it takes every key: 256 drops focus, also closing the confirm popup
     * if that field had it, Enter submits confirm or invite, and other keys go to the field.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!supported) {
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        class_342 f = focused();
        if (f != null) {
            if (keyCode == 256) {
                if (f == confirmField) {
                    confirmFor = "";
                }
                unfocusAll();
                return true;
            }
            // Enter submits the confirm and invite fields; everything else goes to the field
            boolean enter = keyCode == 257 || keyCode == 335;
            if (enter && f == confirmField) {
                runConfirm();
                return true;
            }
            if (enter && f == inviteField) {
                String nick = inviteField.method_1882().trim();
                if (!nick.isEmpty()) {
                    act("invite", nick);
                    inviteField.method_1852("");
                }
                return true;
            }
            // Any key in the role fields marks the role dirty, even one that changes nothing.
            if (f == roleNameField || f == rolePrioField) {
                roleDirty = true;
            }
            f.method_25404(keyCode, scanCode, modifiers);
            return true;
        }
        // With no field focused, key 256 closes the first open popup in the order picker, confirm,
        // moderate.
        if (pickerFor != null && keyCode == 256) {
            pickerFor = null;
            return true;
        }
        if (confirmFor.length() > 0 && keyCode == 256) {
            confirmFor = "";
            return true;
        }
        if (modFor != null && keyCode == 256) {
            modFor = null;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go to the focused field; typing in a role field marks the role dirty so
     * poll() keeps the edit.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!supported) {
            return false;
        }
        class_342 f = focused();
        if (f == roleNameField || f == rolePrioField) {
            roleDirty = true;
        }
        return f != null ? f.method_25400(chr, modifiers) : super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}

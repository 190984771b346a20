/*
 * Keeps one client-side record of a player's server progression, filled in from chat text, and
 * shows short text notifications on the HUD. Three static handlers forward tick, chat and
 * GUI-render events to the single INSTANCE. parseChat strips formatting codes and runs four
 * patterns over each message to update the shared Snapshot, and queues tutorial-completion and
 * level-up lines as toasts. tick wipes the snapshot, queue and join flag whenever the connection
 * object changes, opens a scheduled screen after a short delay and queues a welcome toast once per
 * connection. renderToast shows one queued toast at a time, fades it in and out, and places it
 * clear of the chat box.
 */
package br.com.lorrotra.lobbycompat.atm;

import br.com.lorrotra.lobbycompat.HubDestination;
import br.com.lorrotra.lobbycompat.LobbyClientSession;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** Tracks progression parsed from chat and renders toast notifications on the HUD. */
public final class AtmProgressionState {

    /**
     * Sole instance; every static handler routes through it, so progression and toast state are
     * shared across the whole client.
     */
    public static final AtmProgressionState INSTANCE = new AtmProgressionState();

    /**
     * Indexed by (level - 1) / 10, capped at 9; parseChat takes the text between the first '.' and
     * the first '(' of an entry as the division name.
     */
    public static final String[] DIVISIONS = {
        "1. Aprendiz (1–10)", "2. Explorador (11–20)", "3. Aventureiro (21–30)", "4. Técnico (31–40)",
        "5. Engenheiro (41–50)", "6. Especialista (51–60)", "7. Mestre Dimensional (61–70)",
        "8. Guardião Cósmico (71–80)", "9. Soberano Estelar (81–90)", "10. Lenda do Infinito (91–100)"
    };

    /**
     * Mutable holder whose defaults stand until chat supplies values; tick replaces the whole
     * object on a connection change rather than resetting fields.
     */
    public static final class Snapshot {
        public String server = "ATM10 SKY";
        public String rankName = "Aprendiz 01";
        public int rankLevel = 1;
        public String division = "Aprendiz";
        public int prestige = 0;
        public long xp = 0;
        public String nextName = "Aprendiz 02";
        public long nextXp = 337;
        public String nextReward = "+2.500 Coins";
        public String seasonTitle = "Temporada 01: Forja Estelar";
        public int passLevel = 1;
        public int freeCap = 30;
        public int premiumCap = 50;
        public boolean premium = false;
        public String clanSummary = "Clãs Nv. 1–50 • Use /clan para criar, recrutar ou evoluir";
        /**
         * Backed by an ArrayList, so entries can be added or removed.
         */
        public List<String> missions = new ArrayList<>(Arrays.asList(
            "Diária • Tempo Online Ativo no ATM10 Sky (30 min) — +120 XP",
            "Diária • Peneirar recursos Ex Deorum ou Quests — +95 XP",
            "Semanal • Automação de Energia / AE2 & Eventos — +260 XP",
            "Temporada • Avançar 5 Patentes na Forja Estelar — +600 XP"
        ));
        /**
         * Arrays.asList gives a fixed-size list: set works, but add or remove throws
         * UnsupportedOperationException.
         */
        public List<Milestone> freeTrack = Arrays.asList(
            new Milestone(1, "1x Chave Comum"),
            new Milestone(5, "10.000 Coins + 1x Chave Comum"),
            new Milestone(10, "1x Chave Épica"),
            new Milestone(15, "20.000 Coins + 1x Chave Comum"),
            new Milestone(20, "1x Chave Épica"),
            new Milestone(25, "25.000 Coins"),
            new Milestone(30, "2x Chave Épica + 40.000 Coins")
        );
        public List<Milestone> premiumTrack = Arrays.asList(
            new Milestone(1, "Tag [Estelar] + 1x Chave Épica"),
            new Milestone(5, "25.000 Coins + 1x Chave Épica"),
            new Milestone(10, "1x Chave Lendária + 30.000 Coins"),
            new Milestone(20, "2x Chave Épica + Cosmético Forja"),
            new Milestone(30, "1x Chave Lendária + 60.000 Coins"),
            new Milestone(40, "2x Chave Lendária + Insígnia Dourada"),
            new Milestone(50, "Título [Forjador Estelar] + 3x Chave Lendária + 150.000 Coins")
        );
    }

    public record Milestone(int level, String reward) {}

    /**
     * Because tick swaps this reference, a Snapshot obtained earlier from snapshot() stops
     * receiving updates after a reconnect.
     */
    private Snapshot state = new Snapshot();
    /**
     * Compared by identity only, to detect joining, leaving or switching servers.
     */
    private Object connection;
    private int worldTicks;
    private boolean joinToastShown;
    private Screen pendingScreen;
    /**
     * Counted in client ticks and decremented by tick.
     */
    private int pendingScreenDelay;
    /**
     * Holds at most four distinct texts; pushToast drops anything beyond that without notice.
     */
    private final Deque<String> toastQueue = new ArrayDeque<>();
    private String activeToast;
    private long activeToastStart;
    private static final long TOAST_FADE_IN_MS = 220L;
    private static final long TOAST_SOLID_MS = 6_500L;
    /**
     * Equals the solid period plus the 800 ms fade-out used in renderToast.
     */
    private static final long TOAST_TOTAL_MS = 7_300L;

    /**
     * "Nível: 42" or "patente #7" captures the number; up to three digits are taken and
     * range-checked in parseChat.
     */
    private static final Pattern LEVEL_PAT = Pattern.compile("(?i)(?:patente|n[íi]vel)\\s*[:#]?\\s*([0-9]{1,3})");
    /**
     * Separators are allowed in both numbers: "1.250 / 2.000 XP" captures "1.250" and "2.000",
     * which parseChat turns into 1250 and 2000.
     */
    private static final Pattern XP_PAT = Pattern.compile("([0-9][0-9.,]*)\\s*/\\s*([0-9][0-9.,]*)\\s*XP", Pattern.CASE_INSENSITIVE);
    /**
     * Allows up to 18 non-digits between keyword and number, so "Passe Premium Nv 12" captures 12.
     */
    private static final Pattern PASS_PAT = Pattern.compile("(?i)(?:passe|infinitypass)[^0-9]{0,18}([0-9]{1,2})");
    /**
     * The trailing \b makes "IV" match whole: "I" alone fails the boundary before "V", so the
     * alternation moves on until "IV" succeeds.
     */
    private static final Pattern PRESTIGE_PAT = Pattern.compile("(?i)prest[íi]gio\\s*[:#]?\\s*([0-9]{1,2}|I|II|III|IV|V|VI|VII|VIII|IX|X)\\b");

    private AtmProgressionState() {}

    public Snapshot snapshot() { return state; }

    /**
     * With a delay of 2 the screen opens on the second tick after this call; a later call replaces
     * any screen still pending.
     */
    public void scheduleScreen(Screen screen) {
        pendingScreen = screen;
        pendingScreenDelay = 2;
    }

    public void pushToast(String text) {
        if (text == null || text.isBlank()) return;
        // Minecraft § formatting codes are removed so the same message in different colours counts
        // as one toast.
        String clean = text.replaceAll("(?i)§[0-9a-fk-or]", "").trim();
        if (clean.isEmpty()) return;
        if (clean.equals(activeToast)) return;
        if (!toastQueue.contains(clean) && toastQueue.size() < 4) toastQueue.addLast(clean);
    }

    public static void onTick(ClientTickEvent.Post event) { INSTANCE.tick(); }
    public static void onChat(ClientChatReceivedEvent event) { INSTANCE.parseChat(event); }
    public static void onRenderGui(RenderGuiEvent.Post event) { INSTANCE.renderToast(event); }

    private void tick() {
        Minecraft mc = Minecraft.getInstance();
        Object now = mc.getConnection();
        // getConnection is null when not connected, so both disconnecting and joining trigger this
        // reset.
        if (now != connection) {
            connection = now;
            worldTicks = 0;
            joinToastShown = false;
            activeToast = null;
            toastQueue.clear();
            state = new Snapshot();
        }
        // Runs before the world check below, so a scheduled screen opens even without a loaded
        // level.
        if (pendingScreen != null && --pendingScreenDelay <= 0) {
            Screen target = pendingScreen;
            pendingScreen = null;
            mc.setScreen(target);
        }
        // World ticks only count while a level and player exist and the social session is off.
        if (LobbyClientSession.social() || mc.level == null || mc.player == null) return;
        worldTicks++;
        // The equality check fires at exactly tick 45 (about 2.25 s at 20 ticks per second), and
        // joinToastShown keeps it to once per connection.
        if (!joinToastShown && worldTicks == 45 && HubDestination.returnSource()) {
            joinToastShown = true;
            pushToast("Bem-vindo ao ATM10 Sky! Use /menu, /passe ou /tutorial.");
        }
    }

    private void parseChat(ClientChatReceivedEvent event) {
        // Messages already cancelled by another handler are not parsed.
        if (LobbyClientSession.social() || event.isCanceled()) return;
        String raw = event.getMessage().getString();
        if (raw == null || raw.isBlank()) return;
        String plain = raw.replaceAll("(?i)§[0-9a-fk-or]", "").trim();

        // XP progress — matches messages like "381 XP / 400 XP" or "XP: 0 / 15000"
        Matcher xpM = XP_PAT.matcher(plain);
        if (xpM.find()) {
            try {
                // The number group starts with a digit, so parsing fails only when the digits
                // overflow a long; the catch then leaves XP unchanged.
                long cur = Long.parseLong(xpM.group(1).replace(".", "").replace(",", ""));
                long nxt = Long.parseLong(xpM.group(2).replace(".", "").replace(",", ""));
                // A target of zero leaves both XP fields untouched.
                if (nxt > 0) {
                    state.xp = cur;
                    state.nextXp = nxt;
                }
            } catch (NumberFormatException ignored) {}
        }

        Matcher lvlM = LEVEL_PAT.matcher(plain);
        if (lvlM.find()) {
            try {
                int lv = Integer.parseInt(lvlM.group(1));
                if (lv >= 1 && lv <= 100) {
                    state.rankLevel = lv;
                    // Level 42 gives index 41 / 10 = 4, the fifth entry, so division becomes
                    // "Engenheiro", rankName "Engenheiro 42" and nextName "Engenheiro 43".
                    int divIdx = Math.min(9, (lv - 1) / 10);
                    String divLabel = DIVISIONS[divIdx];
                    // Display label is "1. Aprendiz (1–10)"; extract the name between '.' and '('
                    int dot = divLabel.indexOf('.');
                    int par = divLabel.indexOf('(');
                    state.division = (dot >= 0 && par > dot) ? divLabel.substring(dot + 1, par).trim() : "Aprendiz";
                    // Rank display name uses the division name
                    state.rankName = state.division + " " + String.format("%02d", lv);
                    // Level 100 has no next rank, so the next name becomes the prestige label.
                    state.nextName = lv < 100
                            ? state.division + " " + String.format("%02d", lv + 1)
                            : "Prestígio Estelar";
                }
            } catch (NumberFormatException ignored) {}
        }

        Matcher passM = PASS_PAT.matcher(plain);
        if (passM.find()) {
            try {
                int pl = Integer.parseInt(passM.group(1));
                // Values from 0 to 50 are accepted; anything else keeps the previous pass level.
                if (pl >= 0 && pl <= 50) state.passLevel = pl;
            } catch (NumberFormatException ignored) {}
        }
        // Premium is only ever set here, never cleared, until a reconnect replaces the snapshot.
        if (plain.toLowerCase().contains("premium ativo") || plain.toLowerCase().contains("passe: premium")) {
            state.premium = true;
        }

        Matcher prM = PRESTIGE_PAT.matcher(plain);
        // parseRomanOrInt clamps digit values, so "Prestígio: 12" stores 10.
        if (prM.find()) state.prestige = parseRomanOrInt(prM.group(1));

        // Tutorial step completions and level/pass up events
        if (plain.startsWith("[Tutorial]") && plain.contains("Concluído")) {
            pushToast(plain);
        } else if (plain.contains("Subiu para a patente") || plain.contains("Nível do InfinityPass alcançado")) {
            pushToast(plain);
        }
    }

    /**
     * Roman numerals I–X map directly; any other token is parsed as an integer clamped to 0–10,
     * and non-numbers give 0.
     */
    private static int parseRomanOrInt(String token) {
        if (token == null) return 0;
        String u = token.trim().toUpperCase();
        return switch (u) {
            case "I" -> 1;
            case "II" -> 2;
            case "III" -> 3;
            case "IV" -> 4;
            case "V" -> 5;
            case "VI" -> 6;
            case "VII" -> 7;
            case "VIII" -> 8;
            case "IX" -> 9;
            case "X" -> 10;
            default -> {
                try { yield Math.max(0, Math.min(10, Integer.parseInt(u))); }
                catch (NumberFormatException ignored) { yield 0; }
            }
        };
    }

    private void renderToast(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing draws while a screen is open, but elapsed time uses the wall clock, so a toast
        // can run out while hidden.
        if (LobbyClientSession.social() || mc.level == null || mc.player == null || mc.screen != null) return;
        long now = System.currentTimeMillis();
        if (activeToast == null) {
            if (toastQueue.isEmpty()) return;
            activeToast = toastQueue.pollFirst();
            activeToastStart = now;
        }
        long elapsed = now - activeToastStart;
        // Clearing the active toast lets the next frame pull the following one from the queue.
        if (elapsed > TOAST_TOTAL_MS) { activeToast = null; return; }
        float alpha = 1f;
        // At 110 ms alpha is 0.5; during fade-out, at 6900 ms it is 1 - 400 / 800 = 0.5.
        if (elapsed < TOAST_FADE_IN_MS) alpha = Math.max(0.05f, elapsed / (float) TOAST_FADE_IN_MS);
        else if (elapsed > TOAST_SOLID_MS) alpha = Math.max(0.02f, 1f - ((elapsed - TOAST_SOLID_MS) / 800f));

        GuiGraphics g = event.getGuiGraphics();
        int sw = g.guiWidth();
        int sh = g.guiHeight();

        // Design metrics in logical (unscaled) pixels
        final int logicalW = 168;
        // Wrapped to 152 px, leaving 8 px padding each side; only the first two lines are drawn.
        List<FormattedCharSequence> rawLines = mc.font.split(Component.literal(activeToast), logicalW - 16);
        final int lineCount = Math.min(2, rawLines.size());
        // Header row plus 9 px per line: two lines give 38 logical pixels.
        final int logicalH = 20 + lineCount * 9;

        // Adaptive scale by screen width
        float scale = sw >= 640 ? 0.76f : sw >= 460 ? 0.70f : 0.64f;

        // Chat overlay geometry
        final int INSET = 4;
        final int BOTTOM_MARGIN = 40;
        ChatComponent chat = mc.gui.getChat();
        int chatRight = INSET + (int) Math.ceil(chat.getWidth() * chat.getScale()) + 14;
        // Clamped to at least 36 so the overlap test still has a bound on very short screens.
        final int chatTop = Math.max(36, sh - BOTTOM_MARGIN - (int) Math.ceil(chat.getHeight() * chat.getScale()));

        // Actual screen-pixel footprint
        int screenW = Math.round(logicalW * scale);
        int screenH = Math.round(logicalH * scale);
        // The toast is always pinned at screen y = 9; only x and scale adapt.
        int screenY = INSET + 5;

        // When the toast would overlap the chat, only shift right if we have enough horizontal room
        boolean overlapsChat = screenY + screenH + 6 > chatTop;
        // At scale 0.76 a two-line toast is round(38 × 0.76) = 29 px tall, so it overlaps when
        // chatTop is below 9 + 29 + 6 = 44.
        if (overlapsChat) {
            int availRight = sw - (chatRight + 16);
            // With at least 88 px free, even the 0.50 minimum scale (168 × 0.5 = 84 px) fits.
            if (availRight < 88) return; // no safe spot — don't draw this frame
            if (screenW > availRight) {
                scale = Math.max(0.50f, availRight / (float) logicalW);
                screenW = Math.round(logicalW * scale);
            }
        }
        int xStart = overlapsChat ? chatRight + 8 : 8;
        // Right-aligns the toast 8 px from the edge, but never starts left of the chat's right
        // side when it overlaps.
        int screenX = Math.max(xStart, sw - screenW - 8);

        g.pose().pushPose();
        RenderSystem.enableBlend();
        try {
            // Z offset 200 keeps the toast drawn over other HUD layers.
            g.pose().translate(screenX, screenY, 200); // render above HUD elements
            g.pose().scale(scale, scale, 1f);
            // Background first, then 1 px edges and a 2 px left strip, all in logical units before
            // scaling.
            g.fill(0, 0, logicalW, logicalH, withAlpha(0xE8100C22, alpha));
            g.fill(0, 0, logicalW, 1, withAlpha(0xFF6D52C9, alpha));
            g.fill(0, logicalH - 1, logicalW, logicalH, withAlpha(0xFF2B2252, alpha));
            g.fill(0, 0, 2, logicalH, withAlpha(0xFFFFBC2E, alpha));
            g.fill(logicalW - 1, 0, logicalW, logicalH, withAlpha(0xFF2B2252, alpha));
            // Header at y 5; wrapped lines start at y 15 and step by 9, matching logicalH.
            g.drawString(mc.font, "TALTEVAN", 8, 5, withAlpha(0xFFFFCB78, alpha), false);
            for (int i = 0; i < lineCount; i++) {
                g.drawString(mc.font, rawLines.get(i), 8, 15 + i * 9, withAlpha(0xFFF1F5F9, alpha), false);
            }
        } finally {
            // Popping in finally keeps the pose stack balanced even if a draw call throws.
            g.pose().popPose();
        }
    }

    /**
     * Scales only the alpha byte and keeps RGB; the result is clamped to 4–255, so an opaque
     * colour at factor 0.02 gets alpha 5.
     */
    private static int withAlpha(int argb, float factor) {
        int baseA = (argb >>> 24) & 0xFF;
        int outA = Math.max(4, Math.min(255, Math.round(baseA * factor)));
        return (outA << 24) | (argb & 0x00FFFFFF);
    }
}

/*
 * Draws a full-window progression panel with four tabs and sends server commands when its footer
 * buttons are clicked. Layout uses a fixed 820×468 virtual area that is centred and scaled to the
 * window. render and mouseClicked both derive the same scale, origin and hit rectangles, so any
 * change to a position in one must be mirrored in the other. Each frame reads a fresh snapshot
 * from the shared progression state. The tab and scroll fields are the only state kept between
 * frames. Clicking a tab resets the scroll, and the wheel changes it only on the first tab.
 */
package br.com.lorrotra.lobbycompat.atm;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.resources.ResourceLocation;

/**
 * Central de Progressão ATM10 Sky: InfinityPass, patentes, prestígio e missões/clãs,
 * organizados em abas e desenhados numa área virtual escalada ao tamanho da janela.
 */
public final class AtmProgressionScreen extends Screen {
    /**
     * Texture paths live in the infinitylobbycompat namespace. They are drawn with blit sizes that
     * match their stated texture dimensions.
     */
    private static final ResourceLocation BANNER_TEX = ResourceLocation.fromNamespaceAndPath("infinitylobbycompat", "textures/gui/gui_pass_banner.png");
    private static final ResourceLocation CREST_TEX = ResourceLocation.fromNamespaceAndPath("infinitylobbycompat", "textures/gui/gui_patentes_crest.png");
    private static final ResourceLocation CROWN_TEX = ResourceLocation.fromNamespaceAndPath("infinitylobbycompat", "textures/gui/gui_prestigio_crown.png");

    /**
     * Width and height of the virtual panel. All drawing and hit tests use offsets inside this
     * rectangle before scaling.
     */
    private static final int W = 820;
    private static final int H = 468;
    /**
     * Tab labels in index order. The index is stored in tab and picks both the render method and
     * the sync command.
     */
    private static final String[] TABS = {"INFINITYPASS", "100 PATENTES", "PRESTÍGIO I–X", "MISSÕES & CLÃ"};

    /**
     * Selected tab, kept within 0–3. Index 0 is the pass, 1 the ranks, 2 prestige, and any other
     * value the missions tab.
     */
    private int tab;
    /**
     * Row offset for the pass track columns. The wheel keeps it within 0–4, and each column clamps
     * it again to its own length.
     */
    private int scroll;

    public AtmProgressionScreen(int initialTab) {
        super(Component.literal("Central de Progressão — ATM10 Sky"));
        // Clamps out-of-range requests, so 7 opens tab 3 and -1 opens tab 0.
        this.tab = Math.max(0, Math.min(3, initialTab));
    }

    /**
     * Fits an 860×500 area, which is the panel plus a margin, inside the window and caps it at
     * 1.05. For a 640×360 window the result is min(0.744, 0.72) = 0.72. For 1920×1080 the 1.05 cap
     * applies.
     */
    private float scale() {
        return Math.min(1.05F, Math.min(this.width / 860.0F, this.height / 500.0F));
    }

    private int left() {
        // Works in virtual units, so the window width is divided by the scale before centring. At
        // 640 px and scale 0.72 this gives (888.9 − 820) / 2, which rounds to 34.
        return Math.round(((this.width / scale()) - W) / 2.0F);
    }

    private int top() {
        // Same centring vertically. At 360 px and scale 0.72 this gives (500 − 468) / 2 = 16.
        return Math.round(((this.height / scale()) - H) / 2.0F);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {}

    /**
     * Paints the fill first and then four one-pixel borders over it, so the edge colour stays
     * visible along all four sides.
     */
    private static void box(GuiGraphics g, int x, int y, int w, int h, int fill, int edge) {
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 1, edge);
        g.fill(x, y + h - 1, x + w, y + h, edge);
        g.fill(x, y, x + 1, y + h, edge);
        g.fill(x + w - 1, y, x + w, y + h, edge);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // The backdrop is drawn before the pose is scaled, so it covers the whole window in real
        // pixels.
        g.fill(0, 0, this.width, this.height, 0xCC06050D);
        float s = scale();
        // Mouse coordinates are divided by the scale so hover tests compare against the same
        // virtual coordinates used for drawing.
        int ux = (int) (mx / s);
        int uy = (int) (my / s);
        int x = left();
        int y = top();
        // One snapshot is taken per frame and passed to every tab renderer, so all text in a frame
        // comes from the same state.
        AtmProgressionState.Snapshot snap = AtmProgressionState.INSTANCE.snapshot();

        g.pose().pushPose();
        RenderSystem.enableBlend();
        try {
            // Everything after this line is in virtual units. The finally block pops the pose even
            // if a draw call throws, which keeps the pose stack balanced.
            g.pose().scale(s, s, 1.0F);

            // ── Moldura raiz ──
            box(g, x, y, W, H, 0xF50E0B1E, 0xFF523C9E);
            // Three coloured segments split the top stripe at x+274 and x+548 into roughly equal
            // thirds of the 818-pixel inner width.
            g.fill(x + 1, y + 1, x + 274, y + 3, 0xFFFFBC2E);
            g.fill(x + 274, y + 1, x + 548, y + 3, 0xFF8B5CF6);
            g.fill(x + 548, y + 1, x + W - 1, y + 3, 0xFF06B6D4);

            // ── Faixa de cabeçalho com crest + XP ──
            box(g, x + 16, y + 14, W - 32, 68, 0xFF15102E, 0xFF342869);
            g.blit(CREST_TEX, x + 26, y + 20, 52, 52, 0.0F, 0.0F, 256, 256, 256, 256);
            g.drawString(this.font, "CENTRAL DE PROGRESSÃO  •  " + snap.server, x + 90, y + 22, 0xFFFFCB78, false);
            g.drawString(this.font, "Patente: " + snap.rankName + "  (" + snap.division + ")", x + 90, y + 36, 0xFFF8FAFC, false);

            // The denominator is forced to at least 1 to avoid division by zero. The label also
            // shows this adjusted value.
            long nextXp = Math.max(1L, snap.nextXp);
            // The fill ratio is clamped to 0.04–1, so a sliver always shows. With 0 of 1000 XP the
            // bar is round(336 × 0.04) = 13 px wide, and with 500 of 1000 it is 168 px.
            float ratio = Math.max(0.04F, Math.min(1.0F, (float) snap.xp / nextXp));
            box(g, x + 90, y + 52, 340, 14, 0xFF0B0819, 0xFF433582);
            g.fill(x + 92, y + 54, x + 92 + Math.round(336 * ratio), y + 64, 0xFF10B981);
            String xpLabel = snap.xp + " / " + nextXp + " XP  •  Próx.: " + snap.nextName + " (" + snap.nextReward + ")";
            // Trims the label to 330 px so it stays inside the 340-px bar box.
            g.drawString(this.font, this.font.plainSubstrByWidth(xpLabel, 330), x + 96, y + 55, 0xFFE2E8F0, false);

            // ── Bloco do Prestígio (lateral direita) ──
            box(g, x + 450, y + 22, 340, 52, 0xFF110D24, 0xFF4C3A91);
            g.blit(CROWN_TEX, x + 458, y + 26, 44, 44, 0.0F, 0.0F, 256, 256, 256, 256);
            // A prestige of zero or below shows the goal text instead of a number.
            String prestStr = snap.prestige > 0 ? "Prestígio " + snap.prestige : "Prestígio: Rumo ao Nv. 100";
            g.drawString(this.font, prestStr, x + 510, y + 30, 0xFFFFCB78, false);
            g.drawString(this.font, snap.seasonTitle, x + 510, y + 43, 0xFF38BDF8, false);
            g.drawString(this.font, "InfinityPass Nv. " + snap.passLevel + " / " + (snap.premium ? (snap.premiumCap + " (Premium)") : (snap.freeCap + " (Grátis)")), x + 510, y + 56, 0xFFA78BFA, false);

            // ── Abas ──
            for (int i = 0; i < TABS.length; i++) {
                // Tabs are 190 px wide on a 198-px pitch, leaving an 8-px gap. Tab 2 therefore
                // starts at x+412. mouseClicked repeats these numbers.
                int tx = x + 16 + i * 198;
                int ty = y + 92;
                int tw = 190;
                int th = 28;
                boolean active = tab == i;
                boolean hover = ux >= tx && ux < tx + tw && uy >= ty && uy < ty + th;
                int fill = active ? 0xFF281D52 : hover ? 0xFF1E163D : 0xFF130F29;
                int edge = active ? 0xFFFFBC2E : hover ? 0xFF8B5CF6 : 0xFF2E2459;
                box(g, tx, ty, tw, th, fill, edge);
                if (active) {
                    // The active tab gets a thicker two-pixel top border over the one-pixel edge
                    // that box draws.
                    g.fill(tx, ty, tx + tw, ty + 2, 0xFFFFBC2E);
                }
                g.drawCenteredString(this.font, TABS[i], tx + tw / 2, ty + 10, active ? 0xFFFFCB78 : 0xFFE2E8F0);
            }

            if (tab == 0) {
                renderPassTab(g, snap, x, y);
            } else if (tab == 1) {
                renderRanksTab(g, snap, x, y);
            } else if (tab == 2) {
                renderPrestigeTab(g, snap, x, y);
            } else {
                renderMissionsTab(g, snap, x, y);
            }

            // ── Rodapé de Comandos Rápidos ──
            g.fill(x + 16, y + 414, x + W - 16, y + 415, 0xFF2B2252);

            // The four footer buttons here must match the hit ranges in mouseClicked: x 16–184,
            // 196–402, 414–592 and 604–804, all at y 424–454.
            drawButton(g, x + 16, y + 424, 168, 30, "< Voltar ao /menu", ux, uy, 0xFF1B1536, 0xFF6D52C9);
            drawButton(g, x + 196, y + 424, 206, 30, "Sincronizar / Resgatar", ux, uy, 0xFF064E3B, 0xFF10B981);
            drawButton(g, x + 414, y + 424, 178, 30, "Abrir Clãs (/clan)", ux, uy, 0xFF231845, 0xFF8B5CF6);
            drawButton(g, x + 604, y + 424, 200, 30, "Portal Web Oficial", ux, uy, 0xFF3B2506, 0xFFFFBC2E);
        } finally {
            g.pose().popPose();
        }
    }

    private void drawButton(GuiGraphics g, int bx, int by, int bw, int bh, String text, int ux, int uy, int baseFill, int edge) {
        boolean hover = ux >= bx && ux < bx + bw && uy >= by && uy < by + bh;
        // Hovering both lightens the fill and swaps the edge to gold.
        box(g, bx, by, bw, bh, hover ? brighten(baseFill) : baseFill, hover ? 0xFFFFCB78 : edge);
        g.drawCenteredString(this.font, text, bx + bw / 2, by + 11, hover ? 0xFFFFCB78 : 0xFFF8FAFC);
    }

    /**
     * Adds 22 to red and green and 28 to blue, capping each at 255 and keeping alpha. For example,
     * 0xFF1B1536 becomes 0xFF312B52.
     */
    private static int brighten(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 22);
        int gr = Math.min(255, ((argb >> 8) & 0xFF) + 22);
        int b = Math.min(255, (argb & 0xFF) + 28);
        return a << 24 | r << 16 | gr << 8 | b;
    }

    private void renderPassTab(GuiGraphics g, AtmProgressionState.Snapshot snap, int x, int y) {
        // Card esquerdo
        box(g, x + 16, y + 130, 252, 274, 0xFF141029, 0xFF3E3078);
        
        // Banner da InfinityPass
        box(g, x + 24, y + 138, 236, 118, 0xFF0B0818, 0xFFFFBC2E);
        g.blit(BANNER_TEX, x + 25, y + 139, 234, 116, 0.0F, 0.0F, 512, 256, 512, 256);
        
        g.drawString(this.font, "INFINITYPASS OFICIAL", x + 26, y + 266, 0xFFFFCB78, false);
        g.drawString(this.font, this.font.plainSubstrByWidth(snap.seasonTitle, 232), x + 26, y + 280, 0xFF38BDF8, false);
        g.drawString(this.font, "Trilha Grátis: Níveis 1 a " + snap.freeCap, x + 26, y + 298, 0xFF6EE7B7, false);
        g.drawString(this.font, "Trilha Premium: Níveis 1 a " + snap.premiumCap, x + 26, y + 312, 0xFFC4B5FD, false);
        g.drawString(this.font, "Ganhe XP jogando no ATM10 Sky,", x + 26, y + 332, 0xFFCBD5E1, false);
        g.drawString(this.font, "completando missões e eventos.", x + 26, y + 345, 0xFFCBD5E1, false);
        box(g, x + 26, y + 366, 232, 26, 0xFF100C22, 0xFF06B6D4);
        // The URL shown here matches the address opened by the last footer button.
        g.drawCenteredString(this.font, "portal.example/passe", x + 142, y + 375, 0xFF7DD3FC);

        // Trilhas paralelas
        int colW = 258;
        // Both columns compare their milestones against the same pass level and share the single
        // scroll offset.
        drawTrackColumn(g, x + 280, y + 130, colW, 274, "TRILHA GRÁTIS (1–30)", 0xFF10B981, snap.freeTrack, snap.passLevel);
        drawTrackColumn(g, x + 546, y + 130, colW, 274, "TRILHA PREMIUM (1–50)", 0xFFF59E0B, snap.premiumTrack, snap.passLevel);
    }

    private void drawTrackColumn(GuiGraphics g, int cx, int cy, int cw, int ch, String header, int accent, List<AtmProgressionState.Milestone> list, int curLevel) {
        box(g, cx, cy, cw, ch, 0xFF130F28, 0xFF2E2459);
        g.fill(cx, cy, cx + cw, cy + 3, accent);
        g.drawString(this.font, header, cx + 12, cy + 11, accent, false);
        g.fill(cx + 10, cy + 25, cx + cw - 10, cy + 26, 0xFF261E4A);

        // At most six rows fit, so the start index is clamped to the list size minus six. A list
        // of 8 entries can shift by at most 2, and a list of six or fewer never shifts.
        int maxScroll = Math.max(0, list.size() - 6);
        int start = Math.min(scroll, maxScroll);
        for (int i = 0; i < 6 && start + i < list.size(); i++) {
            AtmProgressionState.Milestone m = list.get(start + i);
            int ry = cy + 33 + i * 38;
            // A milestone counts as unlocked once the current level reaches or passes its level.
            boolean unlocked = curLevel >= m.level();
            
            box(g, cx + 10, ry, cw - 20, 33, unlocked ? 0xFF182A2B : 0xFF181333, unlocked ? 0xFF10B981 : 0xFF352A66);
            g.drawString(this.font, "Nv. " + m.level(), cx + 18, ry + 6, unlocked ? 0xFF6EE7B7 : 0xFFFFCB78, false);
            g.drawString(this.font, unlocked ? "LIBERADO" : "META", cx + cw - 72, ry + 6, unlocked ? 0xFF34D399 : 0xFF94A3B8, false);
            // Reward text is trimmed to the inner row width minus its 18-px indent and some
            // padding.
            g.drawString(this.font, this.font.plainSubstrByWidth(m.reward(), cw - 36), cx + 18, ry + 19, 0xFFF1F5F9, false);
        }
    }

    private void renderRanksTab(GuiGraphics g, AtmProgressionState.Snapshot snap, int x, int y) {
        // Resumo heráldico à esquerda
        box(g, x + 16, y + 130, 244, 274, 0xFF141029, 0xFF3E3078);
        g.blit(CREST_TEX, x + 74, y + 144, 128, 128, 0.0F, 0.0F, 256, 256, 256, 256);
        g.drawCenteredString(this.font, "100 PATENTES OFICIAIS", x + 138, y + 282, 0xFFFFCB78);
        g.drawCenteredString(this.font, "Atual: " + snap.rankName, x + 138, y + 298, 0xFF6EE7B7);
        g.drawCenteredString(this.font, "10 Divisões de 10 níveis", x + 138, y + 318, 0xFFCBD5E1);
        g.drawCenteredString(this.font, "Progresso integrado na rede", x + 138, y + 332, 0xFF94A3B8);

        box(g, x + 28, y + 356, 220, 32, 0xFF100C22, 0xFF8B5CF6);
        g.drawCenteredString(this.font, "Recompensas em Coins & Chaves", x + 138, y + 368, 0xFFD8B4FE);

        // Grade de divisões DIREITA
        int activeDiv = Math.min(9, Math.max(0, (snap.rankLevel - 1) / 10));
        for (int i = 0; i < AtmProgressionState.DIVISIONS.length; i++) {
            // Fills a two-column grid: entries 0–4 go down the left column and 5–9 down the right,
            // on a 55-px row pitch.
            int col = i / 5;
            int row = i % 5;
            int dx = x + 272 + col * 268;
            int dy = y + 130 + row * 55;
            boolean current = i == activeDiv;
            // Divisions before the active one are shown as completed, and later ones as locked.
            boolean completed = i < activeDiv;
            
            int edge = current ? 0xFFFFBC2E : completed ? 0xFF10B981 : 0xFF322761;
            box(g, dx, dy, 260, 49, current ? 0xFF241B4B : 0xFF141029, edge);
            
            g.drawString(this.font, AtmProgressionState.DIVISIONS[i], dx + 12, dy + 10, current ? 0xFFFFCB78 : 0xFFF8FAFC, false);
            String st = current ? "● DIVISÃO ATUAL (Nv. " + snap.rankLevel + ")" : completed ? "✔ DIVISÃO CONCLUÍDA" : "Bloqueada • Evolua jogando";
            g.drawString(this.font, st, dx + 12, dy + 28, current ? 0xFF38BDF8 : completed ? 0xFF34D399 : 0xFF94A3B8, false);
        }
    }

    private void renderPrestigeTab(GuiGraphics g, AtmProgressionState.Snapshot snap, int x, int y) {
        // Card de destaque da Coroa de Prestígio
        box(g, x + 16, y + 130, 268, 274, 0xFF141029, 0xFFFFBC2E);
        g.blit(CROWN_TEX, x + 82, y + 146, 136, 136, 0.0F, 0.0F, 256, 256, 256, 256);
        g.drawCenteredString(this.font, "COROA DE PRESTÍGIO I–X", x + 150, y + 294, 0xFFFFCB78);
        g.drawCenteredString(this.font, snap.prestige > 0 ? "Seu Prestígio: Nível " + snap.prestige : "Disponível na Patente 100", x + 150, y + 312, 0xFF6EE7B7);
        g.drawCenteredString(this.font, "Insígnia permanente no chat e TAB", x + 150, y + 334, 0xFFCBD5E1);
        g.drawCenteredString(this.font, "+ Bônus de chaves & multiplicador", x + 150, y + 348, 0xFF94A3B8);

        // Explicação à direita
        box(g, x + 296, y + 130, 508, 274, 0xFF141029, 0xFF3E3078);
        g.drawString(this.font, "COMO FUNCIONA O SISTEMA DE PRESTÍGIO", x + 314, y + 146, 0xFFFFCB78, false);
        
        String[] rules = {
                "1. Alcance a Patente 100 (Lenda do Infinito) acumulando XP no servidor.",
                "2. Use /prestigio evoluir para ascender ao próximo nível de Prestígio (I a X).",
                "3. Sua jornada de patentes recomeça no Nível 1 mantendo sua Coroa de Prestígio!",
                "4. Seus terrenos/ilha, máquinas, AE2, VIP, Cash e InfinityPass NUNCA são resetados.",
                "5. Cada nível de Prestígio concede Chaves Lendárias, Coins e destaque cósmico."
        };
        for (int i = 0; i < rules.length; i++) {
            // Each rule is trimmed to 476 px to fit the 508-px explanation box.
            g.drawString(this.font, this.font.plainSubstrByWidth(rules[i], 476), x + 314, y + 170 + i * 20, 0xFFE2E8F0, false);
        }

        // Caixas dos níveis I a X na base
        String[] numerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        for (int i = 0; i < 10; i++) {
            // Ten boxes are laid out five per row, on a 95-px horizontal and 50-px vertical pitch.
            int px = x + 314 + (i % 5) * 95;
            int py = y + 286 + (i / 5) * 50;
            boolean unlocked = snap.prestige >= (i + 1);
            box(g, px, py, 86, 40, unlocked ? 0xFF2B2112 : 0xFF100C22, unlocked ? 0xFFFFBC2E : 0xFF322761);
            g.drawCenteredString(this.font, "Prestígio " + numerals[i], px + 43, py + 9, unlocked ? 0xFFFFCB78 : 0xFFCBD5E1);
            g.drawCenteredString(this.font, unlocked ? "ATIVO" : "META", px + 43, py + 23, unlocked ? 0xFF34D399 : 0xFF64748B);
        }
    }

    private void renderMissionsTab(GuiGraphics g, AtmProgressionState.Snapshot snap, int x, int y) {
        // Missões à esquerda
        box(g, x + 16, y + 130, 486, 274, 0xFF141029, 0xFF3E3078);
        g.fill(x + 16, y + 130, x + 502, y + 133, 0xFF06B6D4);
        g.drawString(this.font, "FONTES DE XP & MISSÕES ATIVAS — ATM10 SKY", x + 30, y + 144, 0xFF38BDF8, false);

        // Shows at most five missions. Five rows on a 44-px pitch end at y+388, inside the card's
        // lower edge at y+404.
        for (int i = 0; i < snap.missions.size() && i < 5; i++) {
            int rowY = y + 168 + i * 44;
            box(g, x + 28, rowY, 462, 36, 0xFF191436, 0xFF382C6E);
            g.fill(x + 28, rowY, x + 31, rowY + 36, 0xFF10B981);
            g.drawString(this.font, this.font.plainSubstrByWidth(snap.missions.get(i), 440), x + 40, rowY + 14, 0xFFF8FAFC, false);
        }

        // Guia lateral de Clãs
        box(g, x + 514, y + 130, 290, 274, 0xFF141029, 0xFF8B5CF6);
        g.fill(x + 514, y + 130, x + 804, y + 133, 0xFF8B5CF6);
        g.drawString(this.font, "SISTEMA DE CLÃS INTEGRADO", x + 528, y + 144, 0xFFC4B5FD, false);
        
        g.drawString(this.font, this.font.plainSubstrByWidth(snap.clanSummary, 264), x + 528, y + 166, 0xFFFFCB78, false);
        
        String[] clanInfo = {
                "• Crie seu clã e personalize a [TAG]",
                "• Evolua o Clã do Nível 1 ao 50",
                "• Banco compartilhado e chat de clã",
                "• Missões cooperativas e ranking global",
                "• Aliados para eventos e progressão Sky",
                "",
                "Comandos rápidos:",
                "  /clan  •  Abrir painel do seu clã",
                "  /clan top  •  Ranking de clãs da rede"
        };
        for (int i = 0; i < clanInfo.length; i++) {
            // The blank line is skipped but still uses its index, so the lines after it keep their
            // 18-px spacing and a visible gap.
            if (!clanInfo[i].isEmpty()) {
                // Lines from index 6 onward are the command help and are tinted light blue.
                g.drawString(this.font, clanInfo[i], x + 528, y + 190 + i * 18, (i >= 6) ? 0xFF7DD3FC : 0xFFE2E8F0, false);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled here. Other buttons go straight to the superclass.
        if (button != 0) return super.mouseClicked(mx, my, button);
        float s = scale();
        // These are the same virtual-coordinate conversions as in render, so clicks land on the
        // rectangles drawn there.
        int ux = (int) (mx / s);
        int uy = (int) (my / s);
        int x = left();
        int y = top();

        for (int i = 0; i < TABS.length; i++) {
            int tx = x + 16 + i * 198;
            int ty = y + 92;
            if (ux >= tx && ux < tx + 190 && uy >= ty && uy < ty + 28) {
                tab = i;
                // Scroll is reset so a new tab never starts with an offset left over from another
                // tab.
                scroll = 0;
                return true;
            }
        }

        if (uy >= y + 424 && uy < y + 454) {
            if (ux >= x + 16 && ux < x + 184) {
                runServerCommand("menu");
                return true;
            }
            if (ux >= x + 196 && ux < x + 402) {
                // The sync button sends a command that depends on the active tab, with the pass
                // command as the default for tab 0.
                String cmd = tab == 1 ? "patentes" : tab == 2 ? "prestigio" : tab == 3 ? "missoes" : "passe";
                runServerCommand(cmd);
                return true;
            }
            if (ux >= x + 414 && ux < x + 592) {
                runServerCommand("clan");
                return true;
            }
            if (ux >= x + 604 && ux < x + 804) {
                // Opens the platform's link confirmation screen with this screen as the parent,
                // rather than opening the link directly.
                ConfirmLinkScreen.confirmLinkNow(this, "https://portal.example/passe");
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    private void runServerCommand(String cmd) {
        // The screen is closed before the command is sent. The packet is only sent when the
        // client, player and connection are all present, so a click without a connection just
        // closes the screen.
        this.onClose();
        if (this.minecraft != null && this.minecraft.player != null && this.minecraft.player.connection != null) {
            // The command text has no leading slash, because the chat-command packet carries the
            // bare command.
            this.minecraft.player.connection.send(new ServerboundChatCommandPacket(cmd));
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horiz, double vert) {
        if (tab == 0) {
            // A negative vertical amount, meaning scrolling down, moves one row forward. Any other
            // value moves one row back, clamped to 0–4.
            scroll = Math.max(0, Math.min(4, scroll + (vert < 0 ? 1 : -1)));
            return true;
        }
        return super.mouseScrolled(mx, my, horiz, vert);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }
}

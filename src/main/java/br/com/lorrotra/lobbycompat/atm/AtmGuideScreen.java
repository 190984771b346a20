/*
 * Draws a full-screen, scaled knowledge-base window with a category sidebar, a search box, a grid
 * of up to four matching articles, a scrollable detail pane and four footer buttons. All layout is
 * worked out in an unscaled 840×472 space. Both render and mouseClicked get the same scale and
 * origin from scale(), left() and top(), and divide the mouse position by that scale, so click
 * boxes must stay in step with drawn positions. The state they share is the category, the index
 * into the filtered list, the detail scroll and the search text with its focus flag.
 * filteredArticles rebuilds the list from that state on every frame and every click.
 */
package br.com.lorrotra.lobbycompat.atm;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.util.FormattedCharSequence;

/**
 * Guia & Base de Conhecimento do ATM10 TO THE SKY.
 * Focusable text search, categories sidebar, scrollable article view.
 */
public final class AtmGuideScreen extends Screen {

    /**
     * Logical window size before scaling. Many hard-coded offsets below, such as 308, 430 and 826,
     * assume these values, so changing them means revisiting both render and mouseClicked.
     */
    private static final int W = 840;
    private static final int H = 472;

    /**
     * One guide entry. Its category must equal a CATEGORIES label, ignoring case, to appear under
     * that sidebar filter. Each element of lines is a paragraph that render wraps on its own.
     */
    public record Article(String category, String title, String summary, String[] lines) { }

    /**
     * Sidebar labels in display order. filteredArticles treats index 0 as no category filter, so
     * it must stay the catch-all label. Nine rows at a 35-unit pitch from y+90 end at y+400,
     * inside the panel that ends at y+422.
     */
    private static final String[] CATEGORIES = {
        "Todos os Tópicos",
        "Ilha & Início",
        "Ex Deorum",
        "Bees & Mystical",
        "Energia & Reatores",
        "Mekanism 10",
        "AE2 & Automação",
        "Magia & HNN",
        "ATM Star & FAQ"
    };

    /**
     * Fixed catalogue searched by filteredArticles. Its order decides which entries fill the four
     * visible grid slots.
     */
    private static final List<Article> ARTICLES = List.of(
        // --- Ilha & Início ---
        new Article("Ilha & Início", "Primeiros Passos no ATM10 Sky (/ilha)",
            "Criação da ilha, proteção FTB Chunks e convites de equipe",
            new String[]{
                "• Use /ilha (ou /skyblock create) para gerar sua ilha no vazio e /skyblock home para voltar a qualquer momento.",
                "• Nunca quebre o primeiro bloco de terra sem posicionar uma plataforma segura de lajes (slabs evitam spawn de mobs!).",
                "• Equipe da Ilha vs Quests: /skyblock invite <nick> adiciona amigos na ilha física; para compartilhar Quests e Claims, abra o inventário e convide também no ícone FTB Teams (canto superior esquerdo).",
                "• Proteja sua área abrindo o mapa FTB Chunks no inventário (canto superior esquerdo) e marcando os chunks da base."
            }),

        // --- Ex Deorum ---
        new Article("Ex Deorum", "Recursos do Zero: Crook, Barris, Cadinhos e Peneiras",
            "Como gerar minérios infinitos, água, lava e pedregulho no Skyblock",
            new String[]{
                "• Crook & Silkworm: Quebre folhas com o Crook para obter mais mudas e Silkworms. Aplique o Silkworm nas folhas para transformá-las em Infested Leaves e colha bastante String!",
                "• Barril (Wooden Barrel) & Água: Compostagem de mudas/folhas gera Terra (Dirt). Para água antes da chuva, use o Wooden Crucible derretendo folhas/mudas!",
                "• Lava & Gerador de Cobble: Asse Unfired Porcelain Crucible (Argila + Bone Meal) -> posicione sobre Tocha/Fogueira/Blazing Crystal e insira Cobblestone para gerar Lava!",
                "• Martelos & Sieves: Martele Cobblestone -> Gravel -> Sand -> Dust. Peneire em Sieves com malhas progressivas (String -> Flint -> Iron -> Gold -> Diamond -> Netherite) e automatize com Auto-Hammer + Auto-Sieve!"
            }),

        // --- Bees & Mystical ---
        new Article("Bees & Mystical", "Productive Bees & Mystical Agriculture (Zero Lag)",
            "Geração passiva massiva de recursos raros com alta performance",
            new String[]{
                "• Productive Bees: Evolua suas colmeias para Advanced Beehive + Expansion Box. SEMPRE instale o Simulation Upgrade (ou Omega Upgrade): as abelhas produzem sem sair da colmeia, zerando o lag de entidades!",
                "• Reproduza abelhas de minérios raros (Diamond, Emerald, Allthemodium, Vibranium, Unobtainium) e processe os favos em Powered Centrifuges.",
                "• Mystical Agriculture: Cultive sementes de Inferium até Insanium usando Growth Accelerators ou Lilypads of Fertility.",
                "• Dica de ouro TPS/FPS: Use o Harvester Pylon (com enxada indestrutível no interior e baú/interface AE2 no topo) para colher plantações instantaneamente sem lag!"
            }),

        // --- Energia & Reatores ---
        new Article("Energia & Reatores", "Energia: Do Powah! ao Extreme Reactors & Flux Networks",
            "Progressão limpa de FE/t do early-game ao endgame",
            new String[]{
                "• Início (Powah!): Comece com Furnator ou Magmator (alimentado por lava infinita do Crucible). Logo em seguida monte Thermo Generators sobre Blazing Crystal Block (ou Lava) com água ao lado: energia 100% passiva!",
                "• Evolua os tiers do Powah! na Energizing Orb: Starter -> Basic -> Hardened -> Blazing -> Niotic -> Spirited -> Nitro.",
                "• Mid-Game (Extreme Reactors): Construa um reator multibloco de Uranium/Yellorium para dezenas ou centenas de milhares de FE/t.",
                "• Transporte sem fio (Flux Networks): Crie Flux Plug (saída de energia) e Flux Point (entrada nas máquinas) para transmitir energia sem cabos e entre dimensões!"
            }),

        // --- Mekanism 10 ---
        new Article("Mekanism 10", "Mekanism 10: Etileno, Fissão, Fusão e Antimatéria (SPS)",
            "Processamento industrial, energia massiva e Pellets de Antimatéria",
            new String[]{
                "• Gas-Burning Generator (Etileno): Triture plantas no Crusher -> Bio-Fuel -> Pressurized Reaction Chamber (Água + Hidrogênio + Bio-Fuel) -> Ethylene! Uma das melhores fontes de energia mid-game.",
                "• Reator de Fissão + Turbina Industrial: Necessário para produzir Nuclear Waste -> Polonium & Plutonium. ATENÇÃO: Monte sempre na borda distante da ilha ou com circuito de desligamento automático (Fission Logic Adapter) para evitar vazamento de radiação!",
                "• Reator de Fusão & SPS: Injete Deuterium + Tritium (D-T Fuel) com Laser Amplifier carregado para milhões de FE/t e alimente o SPS (Supercritical Phase Shifter) para criar Antimatter Pellets (essenciais para a ATM Star!)."
            }),

        // --- AE2 & Automação ---
        new Article("AE2 & Automação", "Applied Energistics 2, MEGA Cells & Super Factory Manager",
            "Rede ME organizada, autocrafting em escala e logística limpa",
            new String[]{
                "• AE2 no 1.21.1: Use ME Controller (até 32 canais por face com ME Dense Smart Cable) e P2P Tunnels para distribuir centenas de canais pela base.",
                "• Autocrafting: Combine Pattern Providers cercados por Molecular Assemblers (com Acceleration Cards) ou conectados diretamente às máquinas (Ex: Energizing Orb, Metallurgic Infuser, Centrifuges).",
                "• MEGA Cells & ExtendedAE: Armazene milhões de itens e fluidos em poucas células e use Extended Pattern Provider / Circuit Slicer para acelerar chips.",
                "• Super Factory Manager (SFM): O melhor mod do pacote para automação de máquinas complexas — transfere itens, fluidos e energia a cada 20 ticks por código visual simples, substituindo dezenas de cabos!"
            }),

        // --- Magia & HNN ---
        new Article("Magia & HNN", "Hostile Neural Networks, Ars Nouveau & Apotheosis",
            "Farm de mobs sem entidades, encantamentos míticos e magia",
            new String[]{
                "• Hostile Neural Networks (HNN): Crie um Deep Learner + Data Model do mob/boss (Wither, Ender Dragon, Warden, Piglich), treine até Basic e coloque na Simulation Chamber + Loot Fabricator. Gera Nether Stars, Dragon Eggs e drops sem NENHUM mob vivo causando lag!",
                "• Ars Nouveau: Use Imbuement Chamber e Enchanting Apparatus para criar feitiços utilitários (vôo, iluminação, quebra instantânea) e equipamentos de mago.",
                "• Apotheosis: Pressione Ctrl+T (World Tiers) conforme evoluir seus equipamentos para desbloquear gemas raras, afixos míticos na Reforging Table e estantes avançadas de encantamento."
            }),

        // --- ATM Star & FAQ ---
        new Article("ATM Star & FAQ", "Rumo à ATM Star & Perguntas Frequentes (FAQ Oficial)",
            "Allthemodium, Vibranium, Unobtainium e dúvidas rápidas da rede",
            new String[]{
                "• Minérios ATM no Skyblock: Obtenha seus primeiros Allthemodium peneirando Crushed End Stone / Blackstone em malhas avançadas (veja a aba exata no JEI com tecla U/R!), depois multiplique via Productive Bees ou Mystical Agriculture rumo a Vibranium, Unobtainium e a lendária ATM Star!",
                "• FAQ — Caí da ilha ou perdi minha muda inicial, o que fazer? Use /ilha para retornar ao spawn seguro da ilha ou abra /kits para retirar suprimentos básicos.",
                "• FAQ — Onde abro o livro de Quests? Abra o inventário (E) e clique no ícone do Livro de Quests no canto superior esquerdo da tela.",
                "• FAQ — Como funcionam Patentes, Prestígio, Passe e Clãs? Use /passe (ou clique em Progressão no /menu) para abrir a Central Gráfica da Temporada 01 e /clan para criar seu clã!",
                "• FAQ — Preciso falar com a equipe / suporte? Digite /suporte <sua mensagem> diretamente no chat ou acesse sua conta em servidor.example/conta."
            })
    );

    /**
     * Index into CATEGORIES; 0 shows articles from every category.
     */
    private int selectedCategory = 0;
    /**
     * Index into the filtered list, not into ARTICLES, so it is reset whenever the filter changes.
     * Only 0 to 3 can be chosen, because the grid shows four cards.
     */
    private int selectedArticle = 0;
    /**
     * First wrapped row shown in the detail pane. mouseScrolled can push it past the end, and
     * render clamps it back on each frame.
     */
    private int articleScroll = 0;

    /**
     * Raw typed text, capped at 36 characters by charTyped. filteredArticles trims and lowercases
     * it before matching.
     */
    private String searchQuery = "";
    /**
     * True while keystrokes go to the search box. Only a left click inside the box sets it; any
     * other left click or Enter clears it.
     */
    private boolean searchFocused = false;

    public AtmGuideScreen() {
        this("");
    }

    /**
     * Accepts a prefilled query. Null becomes empty and surrounding spaces are dropped, so the
     * first frame already shows filtered results.
     */
    public AtmGuideScreen(String initialQuery) {
        super(Component.literal("Guia & Base de Conhecimento — ATM10 Sky"));
        this.searchQuery = initialQuery == null ? "" : initialQuery.trim();
    }

    /**
     * Fits the window plus an 18-unit side margin and a 16-unit top and bottom margin into the
     * screen, never enlarging past 1.05. Example: a 480×270 screen gives min(1.05, 480/876≈0.548,
     * 270/504≈0.536) = 0.536, so the height decides.
     */
    private float scale() {
        return Math.min(1.05F, Math.min(this.width / 876.0F, this.height / 504.0F));
    }

    /**
     * Origin in unscaled units, because the pose is scaled before drawing. In the example,
     * 480/0.536 = 896, so left is round((896 − 840)/2) = 28; top() likewise gives round((504 −
     * 472)/2) = 16.
     */
    private int left() {
        return Math.round((this.width / scale() - W) / 2.0F);
    }

    private int top() {
        return Math.round((this.height / scale() - H) / 2.0F);
    }

    /**
     * Left empty so no default background is drawn; render supplies its own full-screen fill.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) { }

    /**
     * Paints the fill first, then four one-unit edges over it. The border therefore sits inside
     * the given w×h, not around it.
     */
    private static void box(GuiGraphics g, int x, int y, int w, int h, int fill, int edge) {
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 1, edge);
        g.fill(x, y + h - 1, x + w, y + h, edge);
        g.fill(x, y, x + 1, y + h, edge);
        g.fill(x + w - 1, y, x + w, y + h, edge);
    }

    /**
     * Applies the category filter, then the search filter, keeping ARTICLES order. An empty query
     * keeps every entry in the category. Example: "fusão" with category 0 keeps only the entry
     * whose title and lines contain it.
     */
    private List<Article> filteredArticles() {
        String q = searchQuery.trim().toLowerCase(Locale.ROOT);
        String cat = CATEGORIES[selectedCategory];

        List<Article> out = new ArrayList<>();
        for (Article a : ARTICLES) {
            // Category Filter
            if (selectedCategory > 0 && !a.category().equalsIgnoreCase(cat)) {
                continue;
            }
            // Search Filter
            if (!q.isEmpty()) {
                // Everything is lowercased with Locale.ROOT, so matching does not depend on the
                // player's system locale. A hit in title, summary or category is enough.
                boolean match = a.title().toLowerCase(Locale.ROOT).contains(q) ||
                                a.summary().toLowerCase(Locale.ROOT).contains(q) ||
                                a.category().toLowerCase(Locale.ROOT).contains(q);
                // Body lines are scanned only after the header fields fail, stopping at the first
                // hit.
                if (!match) {
                    for (String l : a.lines()) {
                        if (l.toLowerCase(Locale.ROOT).contains(q)) {
                            match = true;
                            break;
                        }
                    }
                }
                if (!match) continue;
            }
            out.add(a);
        }
        return out;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Dims the whole screen in real pixels before the pose is scaled, so it also covers the
        // area outside the window.
        g.fill(0, 0, this.width, this.height, 0xCC06050D);

        float s = scale();
        // Mouse position converted into the same unscaled space as the layout, for the hover tests
        // below.
        int ux = (int) (mx / s);
        int uy = (int) (my / s);
        int x = left();
        int y = top();

        // Rebuilt every frame, so typing or clicking shows on the next draw. If the list shrank
        // below the selected index, selection and scroll fall back to the first entry, which keeps
        // list.get(selectedArticle) below in range.
        List<Article> list = filteredArticles();
        if (selectedArticle >= list.size()) {
            selectedArticle = 0;
            articleScroll = 0;
        }

        // The finally block pops the pose even if a draw call throws, keeping the pose stack
        // balanced for later rendering.
        g.pose().pushPose();
        RenderSystem.enableBlend();
        try {
            g.pose().scale(s, s, 1.0F);

            // Main Window Frame
            box(g, x, y, W, H, 0xF50E0B1E, 0xFF4C3A91);
            // Three coloured strips split the top edge into thirds at x+280 and x+560.
            g.fill(x + 1, y + 1, x + 280, y + 3, 0xFFFFBC2E);
            g.fill(x + 280, y + 1, x + 560, y + 3, 0xFF8B5CF6);
            g.fill(x + 560, y + 1, x + W - 1, y + 3, 0xFF0B66D4);

            // Header
            box(g, x + 14, y + 12, W - 28, 44, 0xFF15102E, 0xFF322761);
            g.drawString(font, "BASE DE CONHECIMENTO & FAQ  •  ATM10 TO THE SKY (1.21.1)", x + 26, y + 20, 0xFFFFCB78, false);
            g.drawString(font, "Guias reais dos mods do pacote, progressão Skyblock, desempenho e comandos", x + 26, y + 35, 0xFF94A3B8, false);

            // Search Field
            int sx = x + W - 308; // x + 532
            int sy = y + 19;
            int sw = 282;
            int sh = 28;
            // Border and fill change with searchFocused so the player can see where keystrokes go.
            // The box spans x+532 to x+814 and y+19 to y+47, matching the focus test in
            // mouseClicked.
            box(g, sx, sy, sw, sh, searchFocused ? 0xFF1E173D : 0xFF0E0B1C, searchFocused ? 0xFFFFBC2E : 0xFF0B66D4);

            // With an empty query, the placeholder depends on focus. Otherwise the query shows
            // with an underscore cursor while focused, toggling every 500 ms.
            String shownSearch = searchQuery.isEmpty() ? (searchFocused ? "Digite para filtrar mods ou dúvidas..." : "🔍 Pesquisar mod ou dúvida (clique aqui)") : ("🔍 " + searchQuery + (searchFocused && (System.currentTimeMillis() / 500L) % 2L == 0L ? "_" : ""));
            // Cut to the box width minus 8 units of padding per side, so long text is truncated
            // instead of overflowing.
            g.drawString(font, font.plainSubstrByWidth(shownSearch, sw - 16), sx + 8, sy + 10, searchQuery.isEmpty() ? 0xFF94A3B8 : 0xFFF8FAFC, false);

            // Sidebar Categories Panel
            int leftW = 174;
            box(g, x + 14, y + 64, leftW, 358, 0xFF120E26, 0xFF2B2252);
            g.drawString(font, "CATEGORIAS", x + 24, y + 74, 0xFF38BDF8, false);

            for (int i = 0; i < CATEGORIES.length; i++) {
                // Rows are 30 tall on a 35-unit pitch, so the 5-unit gaps register neither hover
                // nor clicks. mouseClicked uses the same formula.
                int cy = y + 90 + i * 35;
                boolean active = (selectedCategory == i);
                boolean hover = ux >= x + 20 && ux < x + 182 && uy >= cy && uy < cy + 30;

                box(g, x + 20, cy, 162, 30, active ? 0xFF281D52 : (hover ? 0xFF1C1538 : 0xFF15102B), active ? 0xFFFFBC2E : 0xFF2E2459);
                g.drawString(font, font.plainSubstrByWidth(CATEGORIES[i], 146), x + 28, cy + 11, active ? 0xFFFFCB78 : 0xFFE2E8F0, false);
            }

            // Search Results Grid (2 columns)
            int rightX = x + 196;
            int colW = W - rightX + x - 14; // 630
            box(g, rightX, y + 64, colW, 108, 0xFF130F28, 0xFF2B2252);
            // The count is the full filtered size, even though at most four cards are drawn.
            g.drawString(font, "TÓPICOS ENCONTRADOS (" + list.size() + ") — Clique para ler abaixo:", rightX + 12, y + 73, 0xFFA78BFA, false);

            if (list.isEmpty()) {
                // The message echoes the raw query, and the detail pane below stays blank.
                g.drawString(font, "Nenhum guia encontrado para \"" + searchQuery + "\". Clique na busca ou Backspace para limpar.", rightX + 12, y + 106, 0xFFF87171, false);
            } else {
                // Only the first four filtered entries get cards, two per row. Index i goes to
                // column i % 2 and row i / 2, so entry 3 sits at rightX+318, y+127.
                for (int i = 0; i < Math.min(4, list.size()); i++) {
                    Article a = list.get(i);
                    int ax = rightX + 10 + (i % 2) * 308; // width 300 + 8 gap
                    int ay = y + 88 + (i / 2) * 39;
                    // Highlighting follows the filtered index, not a particular article.
                    boolean sel = (selectedArticle == i);
                    boolean hov = ux >= ax && ux < ax + 300 && uy >= ay && uy < ay + 34;

                    box(g, ax, ay, 300, 34, sel ? 0xFF261C4D : (hov ? 0xFF1B1538 : 0xFF0F0C20), sel ? 0xFF0B66D4 : 0xFF2E2459);
                    g.drawString(font, font.plainSubstrByWidth(a.title(), 284), ax + 8, ay + 6, sel ? 0xFFFFCB78 : 0xFFF8FAFC, false);
                    g.drawString(font, font.plainSubstrByWidth(a.summary(), 284), ax + 8, ay + 19, 0xFF94A3B8, false);
                }
            }

            // Article Details Content Panel
            int detailY = y + 180;
            int detailH = 242;
            box(g, rightX, detailY, colW, detailH, 0xFF120E26, 0xFF3E3078);

            if (!list.isEmpty()) {
                // In range because the reset after filteredArticles keeps selectedArticle below
                // list.size() when the list is non-empty.
                Article active = list.get(selectedArticle);
                g.fill(rightX, detailY, x + W - 14, detailY + 28, 0xFF1A1438);
                g.drawString(font, active.title(), rightX + 14, detailY + 10, 0xFFFFCB78, false);

                // Each paragraph is wrapped to the pane width minus 32 units. An EMPTY marker
                // after it becomes a blank spacer row between bullets.
                List<FormattedCharSequence> wrapped = new ArrayList<>();
                for (String paragraph : active.lines()) {
                    wrapped.addAll(font.split(Component.literal(paragraph), colW - 32));
                    wrapped.add(FormattedCharSequence.EMPTY);
                }

                // Scrolling goes on until the last 15 rows start at the top; 20 wrapped rows give
                // maxScroll 5 and offsets 0 to 5. The clamp also undoes any overshoot from
                // mouseScrolled, which has no upper bound.
                int maxScroll = Math.max(0, wrapped.size() - 15);
                articleScroll = Math.max(0, Math.min(articleScroll, maxScroll));

                int dy = detailY + 28 + 10;
                // Rows advance 12 units from detailY+38 and stop once dy would pass detailY+224,
                // so at most 16 rows are drawn per frame.
                for (int i = articleScroll; i < wrapped.size() && dy <= detailY + detailH - 18; i++) {
                    FormattedCharSequence seq = wrapped.get(i);
                    // Compared by identity with the EMPTY marker added above, so spacer rows take
                    // height without drawing.
                    if (seq != FormattedCharSequence.EMPTY) {
                        g.drawString(font, seq, rightX + 14, dy, 0xFFE2E8F0, false);
                    }
                    dy += 12;
                }

                if (maxScroll > 0) {
                    // The shown position is one-based: articleScroll 2 with maxScroll 5 reads 3/6.
                    g.drawString(font, "Role o mouse para ler mais (" + (articleScroll + 1) + "/" + (maxScroll + 1) + ")", rightX + colW - 204, detailY + 10, 0xFF38BDF8, false);
                }
            }

            // Footer Buttons
            drawBtn(g, x + 14, y + 430, 174, 30, "< Voltar ao /menu", ux, uy, 0xFF1B1536, 0xFF6D52C9);
            drawBtn(g, x + 196, y + 430, 204, 30, "Iniciar /tutorial Guiado", ux, uy, 0xFF064E3B, 0xFF10B981);
            drawBtn(g, x + 410, y + 430, 206, 30, "Central de Progressão", ux, uy, 0xFF281D52, 0xFFFFBC2E);
            drawBtn(g, x + 626, y + 430, 200, 30, "Limpar Busca / Fechar", ux, uy, 0xFF1F1938, 0xFF475569);
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * Hover swaps the given fill and edge for shared highlight colours, using the same half-open
     * bounds as the click handler.
     */
    private void drawBtn(GuiGraphics g, int bx, int by, int bw, int bh, String label, int ux, int uy, int fill, int edge) {
        boolean hov = ux >= bx && ux < bx + bw && uy >= by && uy < by + bh;
        box(g, bx, by, bw, bh, hov ? 0xFF2E235C : fill, hov ? 0xFFFFCB78 : edge);
        g.drawCenteredString(font, label, bx + bw / 2, by + 11, hov ? 0xFFFFCB78 : 0xFFF8FAFC);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled here; other buttons go to the default handling.
        if (button != 0) return super.mouseClicked(mx, my, button);

        float s = scale();
        // Mapped into layout space exactly as in render, so the click boxes below use the same
        // numbers.
        int ux = (int) (mx / s);
        int uy = (int) (my / s);
        int x = left();
        int y = top();

        // Click Search Bar (clicking elsewhere removes focus)
        searchFocused = ux >= x + W - 308 && ux < x + W - 26 && uy >= y + 19 && uy < y + 47;
        // Focus is set from this click alone, so any left click outside the box drops focus, even
        // one on another control. A click inside is consumed without further checks.
        if (searchFocused) {
            return true;
        }

        // Click Sidebar Categories
        for (int i = 0; i < CATEGORIES.length; i++) {
            int cy = y + 90 + i * 35;
            if (ux >= x + 20 && ux < x + 182 && uy >= cy && uy < cy + 30) {
                // A category click resets the article and the scroll, because the filtered list
                // changes.
                selectedCategory = i;
                selectedArticle = 0;
                articleScroll = 0;
                return true;
            }
        }

        // Click Articles Grid
        List<Article> list = filteredArticles();
        // Recomputed so card indices match what render drew; x+206 here equals rightX+10 there.
        for (int i = 0; i < Math.min(4, list.size()); i++) {
            int ax = x + 206 + (i % 2) * 308;
            int ay = y + 88 + (i / 2) * 39;
            if (ux >= ax && ux < ax + 300 && uy >= ay && uy < ay + 34) {
                // Stores the filtered index and restarts the detail pane at its first row.
                selectedArticle = i;
                articleScroll = 0;
                return true;
            }
        }

        // Click Footer Action Buttons
        if (uy >= y + 430 && uy < y + 460) {
            // Back button: closes first, then sends the command as a chat-command packet without
            // the leading slash. With no connected player, it only closes.
            if (ux >= x + 14 && ux < x + 188) {
                onClose();
                if (this.minecraft != null && this.minecraft.player != null && this.minecraft.player.connection != null) {
                    this.minecraft.player.connection.send(new ServerboundChatCommandPacket("menu"));
                }
                return true;
            }
            // Same pattern as the back button, with the tutorial command.
            if (ux >= x + 196 && ux < x + 400) {
                onClose();
                if (this.minecraft != null && this.minecraft.player != null && this.minecraft.player.connection != null) {
                    this.minecraft.player.connection.send(new ServerboundChatCommandPacket("tutorial"));
                }
                return true;
            }
            // Opens the progression screen in place of this one, without closing first or
            // contacting the server.
            if (ux >= x + 410 && ux < x + 616) {
                if (this.minecraft != null) {
                    this.minecraft.setScreen(new AtmProgressionScreen(0));
                }
                return true;
            }
            // With a non-empty query, this clears it and resets selection; focus was already
            // dropped by this click. With an empty query, it closes the screen.
            if (ux >= x + 626 && ux < x + 826) {
                if (!searchQuery.isEmpty()) {
                    searchQuery = "";
                    selectedArticle = 0;
                    articleScroll = 0;
                } else {
                    onClose();
                }
                return true;
            }
        }

        // Clicks that hit no control fall through to the default handling.
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Takes a character only while focused and below 36 characters. It rejects control
        // characters below 32, DEL, and the section sign that starts text formatting codes. Each
        // accepted character resets selection and scroll, since the results change.
        if (searchFocused && codePoint >= 32 && codePoint != 127 && codePoint != '§' && searchQuery.length() < 36) {
            searchQuery += codePoint;
            selectedArticle = 0;
            articleScroll = 0;
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace and Enter are intercepted, and only while focused. Every other key,
        // Escape included, reaches the default handler.
        if (searchFocused) {
            if (keyCode == 259) { // Backspace
                // Backspace with an empty query is not consumed and falls through to the default
                // key handling.
                if (!searchQuery.isEmpty()) {
                    searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                    selectedArticle = 0;
                    articleScroll = 0;
                    return true;
                }
            }
            if (keyCode == 257 || keyCode == 335) { // Enter
                // Enter only drops focus; the query and results stay as they are.
                searchFocused = false;
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horiz, double vert) {
        // Scrolling down (negative vert) moves 2 rows forward and up moves 2 back, floored at 0;
        // render applies the upper limit. It fires wherever the pointer is and always reports the
        // event as handled.
        articleScroll = Math.max(0, articleScroll + (vert < 0 ? 2 : -2));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running behind the screen.
        return false;
    }
}

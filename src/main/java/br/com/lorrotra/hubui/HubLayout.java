/*
 * Static layout and drawing routines for a hub interface laid out on a fixed 840x480 coordinate
 * space: a four-page main menu, a modpack-switch confirmation dialog, a chat frame, a compact HUD
 * and a paged player list. All output goes through the nested Canvas interface, so this class only
 * decides geometry, colours and text, and the caller supplies the actual rect, box, text, image
 * and trim operations. Server and player data arrive as a Gson JsonObject with keys such as
 * "servers", "roster", "rosterTotal", "summary" and "player", and small helpers derive counts and
 * per-server styling from it. The hit-test methods hit and confirmHit repeat the rectangles used
 * by the drawing code, so each pair must change together. menuScale and hudScale, hudLeft and
 * hudTop convert real screen sizes into this fixed coordinate space.
 */
package br.com.lorrotra.hubui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public final class HubLayout {
    /**
     * Private constructor: every member is static and holds no state, so no instance is ever
     * needed.
     */
    private HubLayout() {}

    /**
     * Maps a profile id to its display label; "atm10sky" and "atm" share one label. Any other id,
     * including null, falls through to "Desconhecido" without an exception, because equals is
     * always called on the literal.
     */
    public static String profileName(String id) {
        return "aedf1".equals(id) ? "AEDF1" : "aedf3".equals(id) ? "AEDF3"
                : "atm10sky".equals(id) || "atm".equals(id) ? "ATM10 Sky" : "aedf2".equals(id) ? "AEDF2" : "pixelmon".equals(id) ? "Pixelmon" : "Desconhecido";
    }

    /**
     * The navigation buttons form a fixed left column. The 38 px row pitch with a 32 px height
     * leaves a 6 px gap. Index 0 starts at y 174 and index 3 at 288, ending at 320, just above the
     * summary box drawn at y 336.
     */
    public static int navX() { return 24; }
    public static int navW() { return 168; }
    public static int navH() { return 32; }
    public static int navY(int index) { return 174 + index * 38; }

    /**
     * Slots 0, 2 and 3 form the top row at x 216, 418 and 620 (a 202 px pitch: 192 px width plus a
     * 10 px gap). Slots 1 and 4 form the bottom row of wider cards at 216 and 519 (293 px plus a
     * 10 px gap). The checks are explicit because slot numbering does not follow reading order.
     * Other indices fall back to a three-column grid, for example i=5 gives 216 + 2*202 = 620.
     */
    public static int cardX(int i) {
        if (i == 0) return 216;
        if (i == 2) return 418;
        if (i == 3) return 620;
        if (i == 1) return 216;
        if (i == 4) return 519;
        return 216 + ((i % 3) * 202);
    }
    /**
     * The top row sits at y 104 and ends at 278, leaving room for the second section label at y
     * 289 before the bottom row at 306. Every index outside the top-row slots also lands at 306.
     */
    public static int cardY(int i) {
        if (i == 0 || i == 2 || i == 3) return 104;
        if (i == 1 || i == 4) return 306;
        return 306;
    }
    /**
     * Bottom-row slots 1 and 4 are 293x118 and end at y 424, above the footer rule at 434. All
     * other slots are 192x174.
     */
    public static int cardW(int i) { return i == 1 || i == 4 ? 293 : 192; }
    public static int cardH(int i) { return i == 1 || i == 4 ? 118 : 174; }

    /**
     * Slots 0, 2 and 3 get the full playable card on the destinations page. The HUD also uses this
     * as its fallback rule for servers it does not recognise.
     */
    private static boolean isHeroPlayableSlot(int i) {
        return i == 0 || i == 2 || i == 3;
    }

    /**
     * Matching is case-insensitive and by substring, so both Portuguese and English wordings
     * count, as does any text containing "restrit". A null status is never treated as maintenance.
     */
    private static boolean isMaintenanceStatus(String status) {
        if (status == null) return false;
        String lower = status.toLowerCase();
        return lower.contains("manuten") || lower.contains("manut.") || lower.contains("maintenance") || lower.contains("restrit");
    }

    /**
     * The order of checks sets priority. The case-sensitive "Online" prefix wins first, then
     * maintenance, restarting or updated text, then preparing, soon, configured or pending text,
     * then unavailable or offline text, and anything else gets the default colour. For example,
     * "Reiniciando" matches the second group. A null status gets its own colour and is never
     * lowercased.
     */
    public static int statusColor(String status) {
        if (status == null) return 0xFFCBD5E1;
        if (status.startsWith("Online")) return 0xFF34D399;
        String lower = status.toLowerCase();
        if (isMaintenanceStatus(status) || lower.contains("reiniciando") || lower.contains("atualizado")) return 0xFFFBBF24;
        if (lower.contains("prepara") || lower.contains("breve") || lower.contains("configurado") || lower.contains("pendente")) return 0xFF94A3B8;
        if (lower.contains("indispon") || lower.contains("offline")) return 0xFFF87171;
        return 0xFFE2E8F0;
    }

    private static int serverAccent(String id, String name) {
        // The lookup key is the id, or the name when the id is null or empty, lowercased. Matching
        // is by substring and the first hit wins. The same key rule is repeated in the other
        // per-server helpers, so changing it in one place changes which style a server gets in
        // that helper only.
        String key = ((id == null || id.isEmpty()) ? (name == null ? "" : name) : id).toLowerCase();
        if (key.contains("aedf1")) return 0xFFF59E0B;
        if (key.contains("aedf3")) return 0xFF8B5CF6;
        if (key.contains("atm10")) return 0xFF06B6D4;
        if (key.contains("aedf2")) return 0xFF64748B;
        if (key.contains("pixelmon")) return 0xFF64748B;
        return 0xFF7959FF;
    }

    /**
     * Supplies the band drawn behind a playable card's title. Only the three main keys get their
     * own tint; everything else shares one.
     */
    private static int serverHeaderTint(String id, String name) {
        String key = ((id == null || id.isEmpty()) ? (name == null ? "" : name) : id).toLowerCase();
        if (key.contains("aedf1")) return 0x26F59E0B;
        if (key.contains("aedf3")) return 0x2E8B5CF6;
        if (key.contains("atm10")) return 0x2606B6D4;
        return 0x22475569;
    }

    /**
     * Only the three main keys get a distinct badge. Every other key, including aedf2 and
     * pixelmon, shows "EM BREVE".
     */
    private static String serverBadge(String id, String name) {
        String key = ((id == null || id.isEmpty()) ? (name == null ? "" : name) : id).toLowerCase();
        if (key.contains("aedf1")) return "CLASSICO";
        if (key.contains("aedf3")) return "DESTAQUE";
        if (key.contains("atm10")) return "MODERNO";
        return "EM BREVE";
    }

    private static String serverTagline1(String id, String name) {
        String key = ((id == null || id.isEmpty()) ? (name == null ? "" : name) : id).toLowerCase();
        if (key.contains("aedf1")) return "Tech & Magia Clássica";
        if (key.contains("aedf3")) return "Tech, Magia & Dimensões";
        if (key.contains("atm10")) return "Skyblock Tecnológico";
        if (key.contains("aedf2")) return "Clássico 1.6.4 • Em desenvolvimento";
        if (key.contains("pixelmon")) return "Aventura Pokémon • Em planejamento";
        return "Servidor oficial da rede";
    }

    /**
     * Servers without a second tagline get an empty string, so the second text line on the card
     * simply draws nothing.
     */
    private static String serverTagline2(String id, String name) {
        String key = ((id == null || id.isEmpty()) ? (name == null ? "" : name) : id).toLowerCase();
        if (key.contains("aedf1")) return "+15 Novos Mods • Era 1.5.2";
        if (key.contains("aedf3")) return "Terrenos, Bosses & Eventos";
        if (key.contains("atm10")) return "Automação & Quests 1.21.1";
        return "";
    }

    /**
     * Returns 0 for null data or when "servers" is missing or not an array. A row counts only if
     * it has a "status" starting with "Online" (case-sensitive). Each array element must be a JSON
     * object.
     */
    private static int countOnlineServers(JsonObject data) {
        if (data == null || !data.has("servers") || !data.get("servers").isJsonArray()) return 0;
        int count = 0;
        for (JsonElement e : data.getAsJsonArray("servers")) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("status") && row.get("status").getAsString().startsWith("Online")) count++;
        }
        return count;
    }

    /**
     * Returns the larger of two estimates: a roster figure and the sum of player counts parsed
     * from online status strings. With rosterTotal 10 and statuses "Online • 12 jogadores" and
     * "Manutenção", the result is max(10, 12) = 12.
     */
    private static int countOnlinePlayers(JsonObject data) {
        if (data == null) return 0;
        int roster = 0;
        // The roster array is only a fallback when rosterTotal is absent or JSON null. If
        // rosterTotal is present but not convertible to int, the exception is swallowed and roster
        // stays 0 without consulting the array.
        if (data.has("rosterTotal") && !data.get("rosterTotal").isJsonNull()) {
            try {
                roster = data.get("rosterTotal").getAsInt();
            } catch (Exception ignored) {
            }
        } else if (data.has("roster") && data.get("roster").isJsonArray()) {
            roster = data.getAsJsonArray("roster").size();
        }
        int fromServers = 0;
        if (data.has("servers") && data.get("servers").isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray("servers")) {
                JsonObject row = e.getAsJsonObject();
                if (!row.has("status")) continue;
                String st = row.get("status").getAsString();
                // The count is read from the text after the first bullet (U+2022), and only for
                // statuses starting with "Online".
                int bullet = st.indexOf('\u2022');
                if (st.startsWith("Online") && bullet >= 0) {
                    String tail = st.substring(bullet + 1).trim();
                    int sp = tail.indexOf(' ');
                    // The tail has already been trimmed, so a space is never at position 0. With
                    // no space, the whole tail is the number, e.g. "Online • 5" gives "5".
                    String num = sp > 0 ? tail.substring(0, sp) : tail;
                    try {
                        // Non-numeric tails throw, and the throw is swallowed, so such a server
                        // adds nothing instead of aborting the count.
                        fromServers += Integer.parseInt(num);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Taking the maximum means neither source can pull the shown number below the other.
        return Math.max(roster, fromServers);
    }

    /**
     * Draws a modal over the full 840x480 area: a dimming overlay, the dialog, the current and
     * target profile labels from profileName, three instruction lines and two buttons. mx and my
     * must already be in this coordinate space. Nothing is returned; the caller resolves clicks
     * with confirmHit.
     */
    public static void confirmPack(Canvas p, String current, String target, int mx, int my) {
        String currentLabel = profileName(current);
        String targetLabel = profileName(target);
        p.rect(0,0,840,480,0xDC080612);
        p.box(120,92,600,292,0xFA120E24,0xFF6D52C9);
        p.rect(120,92,300,3,0xFFFFBC2E);
        p.rect(420,92,300,3,0xFF06B6D4);
        p.rect(121,95,598,44,0x661E173B);
        p.image("logo",138,101,32,32);
        p.text("TROCAR DE MODPACK?",180,106,0xFFFFCB78);
        p.text("Transição automática coordenada pelo TalteVan Launcher",180,120,0xFFA78BFA);
        p.box(144,150,552,48,0xFF191433,0xFF332963);
        p.text("Este servidor utiliza o modpack "+targetLabel+" (perfil atual: "+currentLabel+").",158,159,0xFFFFCB78);
        p.text("Deseja fechar o jogo atual e iniciar o modpack correto automaticamente?",158,177,0xFFF8FAFC);
        p.text("1. Ao confirmar, este jogo será fechado com segurança.",148,214,0xFFF1F5F9);
        p.text("2. O Launcher iniciará o modpack "+targetLabel+" conectado ao Lobby.",148,234,0xFFF1F5F9);
        p.text("3. No Lobby, atravesse o portal físico ou use a Bússola para entrar!",148,254,0xFF7DD3FC);
        p.rect(144,294,552,1,0xFF28204D);
        // These hover rectangles are the same bounds confirmHit uses, so moving a button means
        // editing both places.
        boolean hoverCancel = my >= 314 && my < 350 && mx >= 150 && mx < 380;
        boolean hoverConfirm = my >= 314 && my < 350 && mx >= 450 && mx < 696;
        p.box(150,314,230,36,hoverCancel ? 0xFF28204A : 0xFF1A1533,hoverCancel ? 0xFF94A3B8 : 0xFF475569);
        p.text("CANCELAR",238,328,0xFFE2E8F0);
        p.box(450,314,246,36,hoverConfirm ? 0xFF059669 : 0xFF047857,hoverConfirm ? 0xFFFFCB78 : 0xFF10B981);
        p.text("TROCAR MODPACK AGORA",507,328,0xFFF8FAFC);
    }

    /** 0 = cancelar, 1 = confirmar, -1 = nenhum. */
    public static int confirmHit(int x, int y) {
        // Both buttons share the band 314 <= y < 350. For example, (200, 320) returns 0, (500,
        // 320) returns 1, and (400, 320) falls in the gap between them and returns -1.
        if (y < 314 || y >= 350) return -1;
        if (x >= 150 && x < 380) return 0;
        if (x >= 450 && x < 696) return 1;
        return -1;
    }

    /**
     * Returns true when the text, with formatting codes removed, starts with one of the fixed
     * prefixes, exactly equals the portal label, or equals any server's name or status. When data
     * has no "servers" array, only the fixed labels can match. Each server row must carry both
     * "name" and "status".
     */
    public static boolean ownedLabel(String raw, JsonObject data) {
        // The regex removes every section sign together with the character after it, so "§aLyra
        // §7x" becomes "Lyra x".
        String n = raw.replaceAll("§.", "");
        if (n.startsWith("Lyra") || n.startsWith("Orion") || n.startsWith("Astra") || n.startsWith("Eng. Astra")
                || n.startsWith("Atlas") || n.equals("Portal  •  Bússola")) return true;
        if (data == null || !data.has("servers") || !data.get("servers").isJsonArray()) return false;
        for (JsonElement e : data.getAsJsonArray("servers")) {
            JsonObject row = e.getAsJsonObject();
            if (n.equals(row.get("name").getAsString()) || n.equals(row.get("status").getAsString())) return true;
        }
        return false;
    }

    /** Escala uniforme para caber na resolução atual. */
    public static float menuScale(int w, int h) {
        // For example, 1920x1080 gives min(2.2857, 2.25) = 2.25, so the full 840x480 layout fits
        // and the spare width is left over.
        return Math.min(w / 840f, h / 480f);
    }

    /** 100-103 nav, 0-4 servidor, -1 nenhum. */
    public static int hit(int x, int y, int page) {
        // Navigation buttons are tested first and on every page, so they stay clickable
        // everywhere. For example, (30, 180) hits nav 0 and returns 100.
        for (int i=0;i<4;i++) { int ny=navY(i); if(x>=navX()&&x<navX()+navW()&&y>=ny&&y<ny+navH()) return 100+i; }
        if (page != 0) return -1;
        // Card slots are tested only on page 0, against all five slots even when fewer servers
        // exist. The caller must check a returned index against the servers array before using it.
        for (int i=0;i<5;i++) { int cx=cardX(i), cy=cardY(i), cw=cardW(i), ch=cardH(i); if(x>=cx&&x<cx+cw&&y>=cy&&y<cy+ch) return i; }
        return -1;
    }

    /**
     * Drawing order matters because later calls paint over earlier ones: background and frame
     * first, then the sidebar with navigation and the network summary, then the header, and the
     * page body last. With null data, the sidebar and header show syncing text and the method
     * returns before any page body or footer hint is drawn.
     */
    public static void menu(Canvas p, JsonObject data, int page, int ux, int uy) {
        // The clamp is needed because nav[page] and subtitles[page] index four-element arrays; for
        // example, page 7 becomes 3 and page -2 becomes 0.
        page=Math.max(0,Math.min(3,page));
        p.image("background",0,0,840,480);
        p.rect(0,0,840,480,0xCC090714);
        p.box(12,12,816,456,0xF20D0B1C,0xFF3B2D6E);
        p.rect(13,13,272,2,0xFFF59E0B);
        p.rect(285,13,272,2,0xFF8B5CF6);
        p.rect(557,13,270,2,0xFF06B6D4);
        p.rect(13,15,190,452,0x66131029);
        p.rect(203,22,1,436,0xFF2E2559);

        p.image("logo",62,22,92,92);
        p.text("TALTEVAN",61,120,0xFFFFCB78);
        p.text("COSMIC NEXUS",65,132,0xFFA78BFA);
        p.text("Uma rede, vários mundos.",29,145,0xFFCBD5E1);
        p.rect(24,162,168,1,0xFF28204D);

        String[] nav={"DESTINOS","EVENTOS","MEU PERFIL","A REDE"};
        for (int i=0;i<nav.length;i++) {
            // This hover rectangle repeats the navigation test in hit, so the highlight and the
            // click area stay identical only while both match.
            int ny=navY(i); boolean active=i==page; boolean hover=ux>=navX()&&ux<navX()+navW()&&uy>=ny&&uy<ny+navH();
            p.box(navX(),ny,navW(),navH(),active?0xFF261C4A:hover?0xFF1E173B:0xFF141029,active?0xFFFFBC2E:hover?0xFF6D52C9:0xFF2B2252);
            if (active) p.rect(navX(),ny,3,navH(),0xFFFFBC2E);
            p.text(nav[i],38,ny+12,active?0xFFFFCB78:hover?0xFFF8FAFC:0xFFCBD5E1);
            if (active) p.text(">",178,ny+12,0xFFFFBC2E);
        }
        p.box(24,336,168,118,0xFF110E24,0xFF28204D);
        p.rect(24,336,168,2,0xFF06B6D4);
        p.text("RESUMO DA REDE",30,346,0xFF38BDF8);
        // Both counts are computed once and reused by the sidebar summary and the header pill.
        // Both yield 0 for null data.
        int onlineServers = countOnlineServers(data);
        int onlinePlayers = countOnlinePlayers(data);
        if (data != null) {
            String summary = data.has("summary") && !data.get("summary").isJsonNull()
                    ? data.get("summary").getAsString() : "Rede conectada";
            p.text(p.trim(summary,154),30,362,0xFFE2E8F0);
            p.rect(30,379,5,5,onlineServers > 0 ? 0xFF10B981 : 0xFF38BDF8);
            // Exactly 1 takes the singular wording; 0 and every other count take the plural.
            String label = onlinePlayers + (onlinePlayers == 1 ? " jogador na rede" : " jogadores na rede");
            p.text(p.trim(label,142),40,377,onlineServers > 0 ? 0xFF34D399 : 0xFF94A3B8);
        } else {
            p.text("Sincronizando dados...",30,362,0xFF94A3B8);
        }
        p.rect(30,395,154,1,0xFF231C42);
        p.text("lorrotra.com.br",30,405,0xFFFFCB78);
        p.text(p.trim("discord.gg/taltevan",156),30,419,0xFFA78BFA);
        p.text("/hub  •  /tutorial",30,434,0xFF64748B);

        String[] subtitles={"Escolha seu servidor e conecte-se direto pelo Nexus",
            "Disputas oficiais com moedas, chaves e InfinityPass",
            "Sua conta, 100 patentes e progresso no InfinityPass",
            "Portal oficial, Discord e guia de atalhos do Nexus"};
        p.box(216,24,596,54,0xFF141129,0xFF2E2559);
        p.rect(216,24,196,2,0xFFFFBC2E);
        p.rect(412,24,400,2,0xFF38BDF8);
        p.text("INFINITYHUB  /  "+nav[page],230,35,0xFFFFCB78);
        p.text(p.trim(subtitles[page],418),230,54,0xFFCBD5E1);

        if (data != null) {
            if (onlineServers > 0) {
                p.box(596,31,102,18,0xFF06362D,0xFF10B981);
                p.rect(603,38,4,4,0xFF34D399);
                // The pill text combines both counts, e.g. "2 ON • 14 JOG", trimmed to 84 units to
                // fit the 102-wide pill.
                p.text(p.trim(onlineServers + " ON • " + onlinePlayers + " JOG", 84),611,36,0xFF6EE7B7);
            } else {
                p.box(596,31,102,18,0xFF11243B,0xFF06B6D4);
                p.rect(603,38,4,4,0xFF38BDF8);
                p.text("NEXUS ATIVO",614,36,0xFF7DD3FC);
            }
            String nick = data.has("player") && !data.get("player").isJsonNull()
                    ? data.get("player").getAsString() : "Viajante";
            p.box(704,31,96,18,0xFF1E183B,0xFF6D52C9);
            p.text(p.trim(nick, 80),712,36,0xFFF8FAFC);
            p.text("lorrotra.com.br",662,55,0xFF94A3B8);
        }

        // The early return skips the page body and the footer hint, so no page renderer ever
        // receives null data.
        if (data == null) {
            p.box(216,96,596,326,0xFF120F24,0xFF28204D);
            p.text("SINCRONIZANDO DADOS DO LOBBY",240,124,0xFFFFCB78);
            p.text("Aguardando dados do lobby…",240,146,0xFFF5F6FA);
            p.text("ESC  /  VOLTAR AO NEXUS",636,443,0xFFCBD5E1);
            return;
        }

        // Page 3 reaches the network page through the final else, which relies on the clamp above.
        if (page == 0) renderDestinationsPage(p, data, ux, uy);
        else if (page == 1) renderEventsPage(p);
        else if (page == 2) renderProfilePage(p, data);
        else renderNetworkPage(p);

        p.rect(216,434,596,1,0xFF251E47);
        p.text("Use a bússola ou atravesse os portais do Nexus",216,443,0xFF94A3B8);
        p.text("ESC  /  VOLTAR AO NEXUS",636,443,0xFFCBD5E1);
    }

    /**
     * Draws the labels for the top and bottom card rows, then up to five servers. The row index
     * chooses both geometry (cardX to cardH) and style: slots 0, 2 and 3 use the playable card,
     * and 1 and 4 the upcoming card. Rows past the fifth are not drawn. "servers" must be an
     * array, and each row needs "name", "version" and "status"; "id" is optional and defaults to
     * "".
     */
    private static void renderDestinationsPage(Canvas p, JsonObject data, int ux, int uy) {
        p.rect(216,89,5,5,0xFF10B981);
        p.text("SERVIDORES PRINCIPAIS  •  CLIQUE PARA CONECTAR",227,87,0xFF94A3B8);
        p.rect(546,91,266,1,0xFF251E47);

        p.rect(216,291,5,5,0xFF64748B);
        p.text("EM DESENVOLVIMENTO  •  FUTUROS MUNDOS DA REDE",227,289,0xFF94A3B8);
        p.rect(546,293,266,1,0xFF251E47);

        JsonArray servers = data.getAsJsonArray("servers");
        for (int i = 0; i < servers.size() && i < 5; i++) {
            JsonObject row = servers.get(i).getAsJsonObject();
            String id = row.has("id") && !row.get("id").isJsonNull() ? row.get("id").getAsString() : "";
            String name = row.get("name").getAsString();
            String version = row.get("version").getAsString();
            String status = row.get("status").getAsString();
            int x = cardX(i), y = cardY(i), w = cardW(i), h = cardH(i);
            // The hover test uses the same rectangle as hit, so the highlighted card is the one a
            // click would select.
            boolean hover = ux >= x && ux < x + w && uy >= y && uy < y + h;

            if (isHeroPlayableSlot(i)) {
                renderPlayableCard(p, id, name, version, status, x, y, w, h, hover);
            } else {
                renderUpcomingCard(p, id, name, version, status, x, y, w, h, hover);
            }
        }
    }

    /**
     * Accent, tint, badge and taglines come from the id, or from the name when the id is empty.
     * The status is sorted into one of four states with priority online > maintenance > preparing
     * > other, and that single state drives the pill colours and the button label. For example,
     * "Reiniciando" counts as maintenance, giving "VER STATUS"; "Em breve" gives "EM BREVE"; and
     * "Indisponível" falls to "VER DETALHES".
     */
    private static void renderPlayableCard(Canvas p, String id, String name, String version, String status, int x, int y, int w, int h, boolean hover) {
        int accent = serverAccent(id, name);
        int tint = serverHeaderTint(id, name);
        boolean online = status.startsWith("Online");
        String lowerStatus = status == null ? "" : status.toLowerCase();
        boolean maint = isMaintenanceStatus(status) || lowerStatus.contains("reiniciando");
        boolean prep = lowerStatus.contains("prepara") || lowerStatus.contains("breve");

        // Without hover, a server whose id is "aedf3" (any case) or whose name is exactly "AEDF3"
        // gets its own background. The border takes the accent on hover, otherwise it reflects
        // whether the server is online.
        p.box(x,y,w,h,
                hover?0xFF221A42:"aedf3".equalsIgnoreCase(id)||"AEDF3".equals(name)?0xFF181333:0xFF141029,
                hover?accent:online?0xFF3E3178:0xFF2C2354);
        p.rect(x,y,w,3,accent);
        p.rect(x+1,y+3,w-2,29,tint);
        p.text(name,x+12,y+11,0xFFF8FAFC);
        String badge = serverBadge(id, name);
        // The badge is anchored to the card's right edge, so it follows changes to w.
        p.box(x+w-76,y+8,66,15,0x880D0B1C,accent);
        p.text(badge,x+w-69,y+12,accent);
        p.text(p.trim("Minecraft " + version,w-20),x+11,y+39,0xFF94A3B8);
        p.rect(x+11,y+53,w-22,1,0xFF261F47);
        p.text(p.trim(serverTagline1(id, name),w-20),x+11,y+61,0xFFE2E8F0);
        p.text(p.trim(serverTagline2(id, name),w-20),x+11,y+74,0xFFA5B4FC);

        // These four ternaries must keep the same state order as the button branch below;
        // otherwise the pill and the button would disagree about the state.
        int pillFill = online ? 0xFF07362B : maint ? 0xFF3B2506 : prep ? 0xFF1E293B : 0xFF2A1624;
        int pillEdge = online ? 0xFF10B981 : maint ? 0xFFF59E0B : prep ? 0xFF475569 : 0xFFE11D48;
        int dotColor = online ? 0xFF34D399 : maint ? 0xFFFBBF24 : prep ? 0xFF94A3B8 : 0xFFFB7185;
        int pillText = online ? 0xFF6EE7B7 : maint ? 0xFFFDE68A : prep ? 0xFFCBD5E1 : 0xFFFECDD3;
        p.box(x+11,y+95,w-22,22,pillFill,pillEdge);
        p.rect(x+19,y+104,5,5,dotColor);
        p.text(p.trim(status,w-42),x+28,y+102,pillText);

        int btnFill, btnEdge, btnTextColor;
        String cta;
        int ctaX;
        // Each label uses a fixed x offset rather than a measured text width, so changing a label
        // or the card width needs a matching offset.
        if (online) {
            btnFill = hover ? 0xFF059669 : 0xFF047857;
            btnEdge = hover ? 0xFFFFCB78 : 0xFF10B981;
            btnTextColor = 0xFFF8FAFC;
            cta = "JOGAR AGORA";
            ctaX = x + 60;
        } else if (maint) {
            btnFill = hover ? 0xFF92400E : 0xFF78350F;
            btnEdge = 0xFFF59E0B;
            btnTextColor = 0xFFFDE68A;
            cta = "VER STATUS";
            ctaX = x + 63;
        } else if (prep) {
            btnFill = hover ? 0xFF263349 : 0xFF182030;
            btnEdge = 0xFF475569;
            btnTextColor = 0xFF94A3B8;
            cta = "EM BREVE";
            ctaX = x + 70;
        } else {
            btnFill = hover ? 0xFF312554 : 0xFF21193B;
            btnEdge = hover ? 0xFFFFCB78 : 0xFF6D52C9;
            btnTextColor = 0xFFE2E8F0;
            cta = "VER DETALHES";
            ctaX = x + 56;
        }
        p.box(x+11,y+134,w-22,26,btnFill,btnEdge);
        p.text(cta,ctaX,y+143,btnTextColor);
    }

    /**
     * Upcoming cards know only two states: the status either starts with "Online" or it does not.
     * The small dot still uses statusColor, so maintenance and offline remain distinguishable
     * there. The version is trimmed to w-108 to leave room for the badge on the right.
     */
    private static void renderUpcomingCard(Canvas p, String id, String name, String version, String status, int x, int y, int w, int h, boolean hover) {
        boolean online = status.startsWith("Online");
        int accent = online ? 0xFF10B981 : 0xFF475569;
        p.box(x,y,w,h,hover?0xFF1A1930:0xFF121122,hover?0xFF64748B:0xFF292644);
        p.rect(x,y,w,3,accent);
        p.text(name,x+14,y+12,0xFFE2E8F0);
        p.box(x+w-82,y+9,68,15,online?0xFF07362B:0xFF1E293B,online?0xFF10B981:0xFF475569);
        p.text(online?"ONLINE":"EM BREVE",online?x+w-68:x+w-74,y+13,online?0xFF6EE7B7:0xFF94A3B8);
        p.text(p.trim("Minecraft " + version,w-108),x+14,y+28,0xFF64748B);
        p.text(p.trim(serverTagline1(id, name),w-28),x+14,y+45,0xFF94A3B8);
        p.rect(x+14,y+64,4,4,statusColor(status));
        p.text(p.trim(status,w-38),x+23,y+62,0xFFCBD5E1);
        int btnFill = online ? (hover?0xFF059669:0xFF047857) : (hover?0xFF242F42:0xFF182030);
        int btnEdge = online ? 0xFF10B981 : 0xFF475569;
        String cta = online ? "JOGAR AGORA" : "EM BREVE";
        int ctaX = online ? x+110 : x+120;
        p.box(x+14,y+84,w-28,22,btnFill,btnEdge);
        p.text(cta,ctaX,y+91,online?0xFFF8FAFC:0xFF94A3B8);
    }

    /**
     * Fixed content laid out as a 2x2 grid. Each entry in cards holds, in order: title, tag, two
     * description lines, schedule and prizes. Each accent pairs with the card at the same index.
     */
    private static void renderEventsPage(Canvas p) {
        p.box(216,88,596,44,0xFF161230,0xFF6D52C9);
        p.rect(216,88,4,44,0xFFFFBC2E);
        p.text("AGENDA DE EVENTOS  •  COMO PARTICIPAR",230,96,0xFFFFCB78);
        p.text(p.trim("Use /evento entrar no AEDF3  •  Avisos em #eventos",358),230,113,0xFFE2E8F0);
        p.box(596,97,204,26,0xFF100D24,0xFF38BDF8);
        p.text("lorrotra.com.br/eventos",603,106,0xFF7DD3FC);

        String[][] cards={
            {"SINUCA INFINITY","ARENA","Mesa oficial com disputas dinâmicas.","Derrube os rivais e vença as rodadas.","Horários: Sessões diárias e staff","Coins, Chaves & InfinityPass"},
            {"GLADIADOR","PVP CLANS","Combate estratégico em arena fechada.","Dispute o topo e honre seu grupo.","Horários: Noites e fins de semana","Coins, Chaves Raras & Tag Clan"},
            {"RESPONDA A PALAVRA","CHAT FLASH","Digite o desafio mais rápido no chat.","Rodadas relâmpago durante o jogo.","Horários: Ciclos automáticos diários","Coins & XP do InfinityPass"},
            {"QUIZ DA REDE","DESAFIO","Perguntas sobre mods e universo MC.","Mostre domínio em Tech e Magia.","Horários: Rodadas nos mundos ativos","Coins, Chaves & InfinityPass"}
        };
        int[] accents={0xFF10B981,0xFFF59E0B,0xFF8B5CF6,0xFF06B6D4};
        for (int i = 0; i < 4; i++) {
            // For example, i=3 gives x = 216 + 303 = 519 and y = 142 + 146 = 288, so the last card
            // ends at 424, above the footer rule.
            int x = 216 + ((i % 2) * 303), y = 142 + ((i / 2) * 146), w = 293, h = 136;
            int ac = accents[i];
            p.box(x,y,w,h,0xFF141029,0xFF2E2559);
            p.rect(x,y,w,3,ac);
            p.text(cards[i][0],x+14,y+13,0xFFF8FAFC);
            p.box(x+w-90,y+9,78,15,0x880D0B1C,ac);
            p.text(cards[i][1],x+w-82,y+13,ac);
            p.rect(x+14,y+29,w-28,1,0xFF251E47);
            p.text(p.trim(cards[i][2],w-28),x+14,y+39,0xFFE2E8F0);
            p.text(p.trim(cards[i][3],w-28),x+14,y+53,0xFFCBD5E1);
            p.text(p.trim(cards[i][4],w-28),x+14,y+74,0xFF94A3B8);
            p.box(x+12,y+98,w-24,24,0xFF100D22,ac);
            p.text(p.trim("Prêmios: " + cards[i][5], w-28),x+18,y+106,0xFFFFCB78);
        }
    }

    /**
     * The player nick falls back to "Jogador" here, while the header falls back to "Viajante". The
     * three feature columns use the same 202 px pitch and x positions as the top-row server cards.
     * Each features entry holds nine strings: title, subtitle, three lines, three more lines and a
     * footer.
     */
    private static void renderProfilePage(Canvas p, JsonObject data) {
        String nick = data.has("player") && !data.get("player").isJsonNull()
                ? data.get("player").getAsString() : "Jogador";
        p.box(216,88,596,88,0xFF16122E,0xFF6D52C9);
        p.rect(216,88,596,3,0xFFFFBC2E);
        p.box(230,100,62,62,0xFF0E0B1E,0xFF38BDF8);
        p.image("logo",235,105,52,52);
        p.text("IDENTIDADE NO COSMIC NEXUS",306,101,0xFF38BDF8);
        p.text(nick,306,116,0xFFFFCB78);
        p.rect(306,134,5,5,0xFF10B981);
        p.text("Sessão ativa no Lobby  •  Progresso integrado",316,132,0xFF6EE7B7);
        p.text(p.trim("Acompanhe patentes, conquistas e seu InfinityPass no portal.",490),306,149,0xFFCBD5E1);
        p.box(632,100,166,22,0xFF100D24,0xFFFFBC2E);
        p.text("lorrotra.com.br",646,107,0xFFFFCB78);

        String[][] features = {
            {"100 PATENTES","Patentes & Prestígio I–X","Evolua por 100 patentes","jogando nos servidores da","rede TalteVan.","Ao alcançar o topo, suba","pelos níveis de Prestígio","I a X com insígnias raras.","PROGRESSO CONTINUO"},
            {"INFINITYPASS","Temporada 01 Oficial","Complete desafios e ganhe","XP jogando nos mundos e","participando de eventos.","Desbloqueie recompensas","grátis e premium em cada","nível do InfinityPass.","lorrotra.com.br"},
            {"TEMPO ONLINE","Recompensas por Presença","Sua jornada ativa dentro","dos servidores acumula","progresso automático.","Conquiste bônus por tempo","jogado, chaves, moedas e","destaque nos rankings.","ATIVO NOS SERVIDORES"}
        };
        int[] accents={0xFFF59E0B,0xFF8B5CF6,0xFF10B981};
        for (int i = 0; i < 3; i++) {
            int x = 216 + (i * 202), y = 190, w = 192, h = 232;
            int ac = accents[i];
            p.box(x,y,w,h,0xFF141029,0xFF2E2559);
            p.rect(x,y,w,3,ac);
            p.text(features[i][0],x+12,y+14,0xFFF8FAFC);
            p.text(p.trim(features[i][1],w-22),x+12,y+29,ac);
            p.rect(x+12,y+44,w-24,1,0xFF251E47);
            p.text(p.trim(features[i][2],w-22),x+12,y+56,0xFFE2E8F0);
            p.text(p.trim(features[i][3],w-22),x+12,y+70,0xFFE2E8F0);
            p.text(p.trim(features[i][4],w-22),x+12,y+84,0xFFE2E8F0);
            p.rect(x+12,y+104,w-24,1,0xFF251E47);
            p.text(p.trim(features[i][5],w-22),x+12,y+116,0xFFCBD5E1);
            p.text(p.trim(features[i][6],w-22),x+12,y+130,0xFFCBD5E1);
            p.text(p.trim(features[i][7],w-22),x+12,y+144,0xFFCBD5E1);
            p.box(x+12,y+194,w-24,24,0xFF100D22,ac);
            p.text(p.trim(features[i][8],w-34),x+20,y+202,ac);
        }
    }

    /**
     * Three full-width sections spaced 114 apart at y 90, 204 and 318; the last ends at 420. Each
     * entry holds a title, a tag shown in the right-hand box and three text lines.
     */
    private static void renderNetworkPage(Canvas p) {
        String[][] sections = {
            {"PORTAL OFICIAL & INFINITYPASS","lorrotra.com.br","Gerencie sua conta, consulte rankings, novidades da rede e loja oficial.","Acompanhe seu nível no InfinityPass, as 100 Patentes e os eventos ativos.","Veja o status em tempo real de todos os servidores integrados ao Launcher."},
            {"COMUNIDADE OFICIAL NO DISCORD","discord.gg/taltevan","Receba anúncios de atualizações (#novidades), alertas de #eventos e sorteios.","Abra atendimento rápido com a equipe, forme grupos e interaja com a comunidade.","Sincronize sua conta para receber cargos e avisos oficiais dos modpacks."},
            {"GUIA DO LOBBY & ATALHOS DA REDE","/hub  •  /tutorial  •  TAB","Use a bússola ou caminhe até os portais físicos do Nexus para conectar.","Ao escolher outro modpack, o Launcher TalteVan realiza a transição segura.","Use /tutorial para ajuda inicial, /hub para voltar ao Nexus e TAB para a rede."}
        };
        int[] accents={0xFFFFBC2E,0xFF8B5CF6,0xFF06B6D4};
        for (int i = 0; i < 3; i++) {
            int x = 216, y = 90 + (i * 114), w = 596, h = 102;
            int ac = accents[i];
            p.box(x,y,w,h,0xFF141029,0xFF2E2559);
            p.rect(x,y,4,h,ac);
            p.text(sections[i][0],x+18,y+14,0xFFF8FAFC);
            p.box(x+394,y+10,188,20,0xFF0F0C20,ac);
            p.text(sections[i][1],x+406,y+16,ac);
            p.rect(x+18,y+35,w-32,1,0xFF251E47);
            p.text(p.trim(sections[i][2],w-34),x+18,y+45,0xFFE2E8F0);
            p.text(p.trim(sections[i][3],w-34),x+18,y+61,0xFFCBD5E1);
            p.text(p.trim(sections[i][4],w-34),x+18,y+77,0xFF94A3B8);
        }
    }


    public static void chatFrame(Canvas p, int screenWidth, int screenHeight, int width, int bottom, int body) {
        // The frame spans from top to bottom+4. top is clamped to at least 4, and the right edge
        // is clamped to screenWidth-3, so the border stays on screen.
        int top=Math.max(4,bottom-body-7); int right=Math.min(screenWidth-3,width+2);
        p.rect(2,top,right-2,1,0xFF31D5F0);
        p.rect(2,bottom+4,right-2,1,0xFF31D5F0);
        p.rect(2,top,1,bottom-top+5,0xFF31D5F0);
        p.rect(right-1,top,1,bottom-top+5,0xFF31D5F0);
        // A banner is drawn only when at least 18 px are free above the frame, and its tagline
        // only with 30 px. For example, bottom=300 and body=90 give top=203 and header=169: both
        // are drawn. bottom=60 and body=40 give top=13 and header=2: an 11 px gap, so no banner.
        int header=Math.max(2,top-34);
        if (top-header >= 18) {
            p.box(2,header,Math.min(width,236),top-header-3,0xF20D111B,0xFFFFCB78);
            p.image("logo",7,header+4,22,22);
            p.text("TALTEVAN",34,header+5,0xFFFFCB78);
            if (top-header>=30) p.text("Uma rede. Vários servidores.",34,header+18,0xFFABB8D0);
        }
        // Also draws a second 14 px tall frame along the bottom of the screen, independent of the
        // chat area.
        p.rect(2,screenHeight-15,screenWidth-4,1,0xFF31D5F0);
        p.rect(2,screenHeight-2,screenWidth-4,1,0xFF31D5F0);
        p.rect(2,screenHeight-15,1,14,0xFF31D5F0);
        p.rect(screenWidth-3,screenHeight-15,1,14,0xFF31D5F0);
    }

    /**
     * The HUD's size in unscaled units, shared by hud and the placement helpers hudLeft and
     * hudTop.
     */
    public static int hudWidth(){return 142;}
    public static int hudHeight(){return 86;}

    /**
     * Exclusion wins over inclusion: keys containing aedf2 or pixelmon are never shown, and the
     * three main keys always are. Unknown keys are shown only when their index in the full servers
     * array is 0, 2 or 3.
     */
    private static boolean isActiveHudServer(String id, String name, int index) {
        String key = ((id == null || id.isEmpty()) ? (name == null ? "" : name) : id).toLowerCase();
        if (key.contains("aedf2") || key.contains("pixelmon")) return false;
        if (key.contains("aedf1") || key.contains("aedf3") || key.contains("atm10")) return true;
        return isHeroPlayableSlot(index);
    }

    /**
     * Shortens a status to fit the 46-unit HUD column. "Online • 7 jogadores" becomes "7 on", and
     * "Online •" with nothing after the bullet becomes "Online". The number is not validated, so
     * "Online • abc" gives "abc on". Here the maintenance and updated checks come before
     * restarting, and unmatched text is returned unchanged for the caller to trim.
     */
    private static String compactHudStatus(String status) {
        if (status == null) return "--";
        if (status.startsWith("Online")) {
            int bullet = status.indexOf('•');
            if (bullet >= 0) {
                String tail = status.substring(bullet + 1).trim();
                int sp = tail.indexOf(' ');
                String num = sp > 0 ? tail.substring(0, sp) : tail;
                if (!num.isEmpty()) return num + " on";
            }
            return "Online";
        }
        String lower = status.toLowerCase();
        if (isMaintenanceStatus(status) || lower.contains("atualizado")) return "Manut.";
        if (lower.contains("reiniciando")) return "Reinic.";
        if (lower.contains("indispon") || lower.contains("offline")) return "Off";
        if (lower.contains("prepara") || lower.contains("breve")) return "Breve";
        return status;
    }

    /**
     * Draws at origin (0,0) in unscaled units, so positioning is left to the caller. Null data or
     * a missing "servers" array gives an empty list, while the header and footer are still drawn.
     * At most three servers that pass isActiveHudServer are listed.
     */
    public static void hud(Canvas p, JsonObject data, int lobbyCount) {
        int w=hudWidth(), h=hudHeight();
        p.box(0,0,w,h,0xDF0B0E1D,0xFF2E3A59);
        p.rect(1,1,70,2,0xFFFFBC2E); p.rect(71,1,70,2,0xFF06B6D4);
        p.rect(1,3,w-2,23,0x55161F38);
        p.image("logo",6,5,18,18);
        p.text("TALTEVAN",28,6,0xFFFFCB78);
        p.text("Lobby: "+lobbyCount,28,16,0xFF38BDF8);
        p.rect(6,27,w-12,1,0xFF232E48);
        JsonArray rows = data != null && data.has("servers") && data.get("servers").isJsonArray()
            ? data.getAsJsonArray("servers") : new JsonArray();
        int shown = 0;
        for (int i=0;i<rows.size() && shown<3;i++) {
            JsonObject row=rows.get(i).getAsJsonObject();
            String id = row.has("id") && !row.get("id").isJsonNull() ? row.get("id").getAsString() : "";
            String name=row.get("name").getAsString();
            // The filter receives i, the position in the full array, not the count of rows shown
            // so far.
            if (!isActiveHudServer(id, name, i)) continue;
            String status=row.get("status").getAsString();
            // Rows sit 13 apart at y 31, 44 and 57, which keeps the third row above the rule at
            // 70.
            int ry=31+(shown*13);
            if (shown > 0) p.rect(8,ry-2,w-16,1,0x441E293B);
            int sc = statusColor(status);
            p.rect(7,ry+2,3,3,sc);
            p.text(p.trim(name,70),14,ry,status.startsWith("Online")?0xFFFFCB78:0xFFE2E8F0);
            String shortStatus = compactHudStatus(status);
            p.text(p.trim(shortStatus,46),90,ry,sc);
            shown++;
        }
        p.rect(6,70,w-12,1,0xFF232E48);
        p.text("[TAB] Menu • /G",8,74,0xFF7DD3FC);
    }

    /**
     * The result is the smaller of w/620 and h/340, clamped to 0.55–0.76. For example, 1920x1080
     * gives about 3.10 and is clamped to 0.76; 300x200 gives about 0.48 and is raised to 0.55.
     */
    public static float hudScale(int w, int h){return Math.max(0.55f,Math.min(0.76f,Math.min(w/620f,h/340f)));}
    /**
     * Right-aligns the HUD with a 6 screen-pixel margin, converted to scaled units, and never goes
     * below 4. For example, width 1000 at scale 0.76 gives round(1315.8) - 142 - round(7.9) = 1316
     * - 142 - 8 = 1166.
     */
    public static int hudLeft(int width,float scale){return Math.max(4,Math.round(width/scale)-hudWidth()-Math.round(6f/scale));}
    /**
     * Centres vertically using integer division. For example, height 600 at scale 0.76 gives (789
     * - 86) / 2 = 351.
     */
    public static int hudTop(int height,float scale){return Math.max(4,(Math.round(height/scale)-hudHeight())/2);}

    /**
     * Returns the size of the "roster" array when present, otherwise fallback. data must be
     * non-null.
     */
    public static int rosterCount(JsonObject data, int fallback){return data.has("roster")&&data.get("roster").isJsonArray()?data.getAsJsonArray("roster").size():fallback;}

    public static void tab(Canvas p, JsonObject data, List<String> names, List<String> pings, int page) {
        // Rows come from the "roster" array. If "roster" exists but is not an array, rows stays
        // empty and the names list is not used either.
        JsonArray rows=data.has("roster")&&data.get("roster").isJsonArray()?data.getAsJsonArray("roster"):new JsonArray();
        // Only when "roster" is missing entirely, each name becomes a row with an empty prefix and
        // server "Lobby".
        if(!data.has("roster")) for(String name:names){JsonObject row=new JsonObject();row.addProperty("name",name);row.addProperty("prefix","");row.addProperty("server","Lobby");rows.add(row);}
        // Sixteen rows per page with ceiling division, and at least one page. For example, 33 rows
        // give (33+15)/16 = 3 pages. page is then clamped to 0..pages-1.
        int pages=Math.max(1,(rows.size()+15)/16); page=Math.max(0,Math.min(page,pages-1));
        p.box(0,0,650,326,0xF20D1120,0xFF3B4968);
        p.rect(1,1,216,2,0xFFFFBC2E); p.rect(217,1,216,2,0xFF8B5CF6); p.rect(433,1,216,2,0xFF06B6D4);
        p.rect(1,3,648,54,0x66161E35); p.image("logo",18,9,42,42);
        p.text("TALTEVAN",70,15,0xFFFFCB78); p.text("COSMIC NEXUS  •  Uma rede, vários servidores.",70,32,0xFFCBD5E1);
        p.box(14,63,622,212,0xFF131B2E,0xFF283550); p.rect(15,64,620,24,0xFF19243D);
        // The heading shows the total row count, not the count on the current page.
        p.rect(24,74,5,5,0xFF34D399); p.text("JOGADORES ONLINE NA REDE ("+rows.size()+")",34,72,0xFF38BDF8);
        p.rect(325,92,1,176,0x66283550);
        // Each page is two columns of eight: i/8 picks the column x (25 or 333) and i%8 the row y,
        // so i=9 lands at (333, 118). Alternate rows get a stripe. An '&' in the prefix becomes
        // '§'. The server colour checks AEDF3 and AEDF1 case-insensitively, then any name
        // containing "atm", then uses a default. Each row needs "server" and "name".
        for(int i=0;i<16&&page*16+i<rows.size();i++){JsonObject row=rows.get(page*16+i).getAsJsonObject();int x=25+(i/8)*308,y=97+(i%8)*21;if((i%8)%2==0)p.rect(x-5,y-3,294,16,0x331E293B);String prefix=row.has("prefix")?row.get("prefix").getAsString().replace('&','§'):"";String server=row.get("server").getAsString();int sColor="AEDF3".equalsIgnoreCase(server)?0xFFC4B5FD:"AEDF1".equalsIgnoreCase(server)?0xFFFDE68A:server.toLowerCase().contains("atm")?0xFF7DD3FC:0xFF6EE7B7;p.text(p.trim(prefix+row.get("name").getAsString(),205),x,y,0xFFECF0FA);p.text(p.trim(server,76),x+216,y,sColor);}
        p.rect(14,283,622,1,0xFF283550); p.text("lorrotra.com.br",19,294,0xFFFFCB78); p.text("Discord  •  discord.gg/taltevan",432,294,0xFFA78BFA);
        // The page shown to the user is 1-based.
        p.text("PgUp / PgDn  /  Página "+(page+1)+" / "+pages,235,311,0xFF94A3B8);
    }

    /**
     * The drawing backend supplied by the caller. rect fills an area, box draws a fill and an edge
     * colour, and image draws by key ("logo", "background"). Every text that must fit a space goes
     * through trim with the available width in layout units.
     */
    public interface Canvas {
        void rect(int x,int y,int w,int h,int c); void box(int x,int y,int w,int h,int fill,int edge);
        void text(String s,int x,int y,int c); void image(String n,int x,int y,int w,int h); String trim(String s,int w);
    }
}

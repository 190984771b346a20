/*
 * Shows a login screen during a server connection that sends an RSA-encrypted identity proof back
 * through the payload context and reacts to the server's verdict. On first init it submits
 * automatically in device mode, using a stored device when RememberedAccount allows and a newly
 * created one otherwise. The player can also type a twelve-character code to submit in code mode.
 * result handles the server's answer for the matching nonce: it either marks acceptance or
 * re-enables input, and on code_required it drops a stored device and retries once with a new one.
 * tick enforces a twenty-second deadline per submission, and closing the screen disconnects.
 */
package br.com.lorrotra.network;

import com.google.gson.Gson;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.handling.IPayloadContext;

final class NetworkLoginScreen extends Screen {
    /**
     * renderBackground blits this texture as a 1672 by 941 image, so its scaling arithmetic
     * assumes those dimensions.
     */
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("infinitynetwork", "textures/gui/login-background.png");
    private final NetworkAuth.Request request;
    private final IPayloadContext context;
    private final Screen connectionScreen;
    private EditBox code;
    private Button confirm;
    /**
     * True from each submit until a non-ok result arrives. It blocks double submits and gates both
     * result and the timeout in tick.
     */
    private boolean submitted;
    private boolean accepted;
    /**
     * Persists across init reruns, such as on window resize, so the automatic submit happens only
     * once per screen instance.
     */
    private boolean autoStarted;
    /**
     * Marks a device loaded from storage. It selects the status wording, skips re-saving on ok,
     * and triggers the single retry on code_required.
     */
    private boolean remembered;
    private long sentAt;
    private String status = "Validando acesso com a rede TalteVan…";
    private RememberedAccount.Device device;

    NetworkLoginScreen(NetworkAuth.Request request, IPayloadContext context, Screen connectionScreen) {
        super(Component.literal("Conta TalteVan"));
        this.request = request;
        this.context = context;
        this.connectionScreen = connectionScreen;
    }

    protected void init() {
        int x = this.width / 2;
        int y = this.height / 2;
        this.code = new EditBox(this.font, x - 120, y - 7, 240, 20, Component.literal("Código do portal"));
        this.code.setMaxLength(12);
        // The filter accepts lowercase while typing, and confirm uppercases the text, so input is
        // limited to the base32 alphabet A-Z and 2-7.
        this.code.setFilter(value -> value.matches("[A-Za-z2-7]{0,12}"));
        this.addRenderableWidget(this.code);
        this.setInitialFocus(this.code);

        this.confirm = this.addRenderableWidget(Button.builder(Component.literal("Vincular e entrar"), button -> {
            String value = this.code.getValue().toUpperCase(Locale.ROOT);
            // Shorter codes do nothing. A manual code is always paired with a newly created
            // device, never the stored one.
            if (!this.submitted && value.matches("[A-Z2-7]{12}")) {
                this.device = RememberedAccount.create();
                this.remembered = false;
                this.submit(value);
            }
        }).bounds(x - 120, y + 22, 240, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Abrir portal TalteVan"), button -> Util.getPlatform().openUri("https://portal.example/conta/atm")).bounds(x - 120, y + 48, 240, 20).build());
        // init rebuilds the widgets on every rerun, so their enabled state is restored from
        // submitted rather than left at the builder default.
        this.code.active = this.confirm.active = !this.submitted;

        if (!this.autoStarted) {
            this.autoStarted = true;
            // A stored device is looked up only when trustedServer returns true; otherwise a new
            // device is created and remembered stays false.
            if (RememberedAccount.trustedServer(this.context)) this.device = RememberedAccount.load(this.request.name());
            if (this.device == null) {
                this.device = RememberedAccount.create();
                this.remembered = false;
            } else this.remembered = true;
            this.submit(null);
        }
    }

    private void submit(String authenticationCode) {
        this.submitted = true;
        this.sentAt = Util.getMillis();
        // Each submission restarts the timeout clock and locks the input until result re-enables
        // it.
        this.code.setValue("");
        this.confirm.active = false;
        this.code.active = false;
        this.status = this.remembered ? "Reconhecendo seu acesso salvo…" : "Autenticando via rede TalteVan…";

        try {
            byte[] encoded;
            try (InputStream stream = NetworkLoginScreen.class.getResourceAsStream("/portal-auth-public.der")) {
                // Any failure from here on, including this missing resource, lands in the catch
                // below and disconnects instead of replying.
                if (stream == null) throw new IllegalStateException("Pinned key missing");
                encoded = stream.readAllBytes();
            }
            // The proof is encrypted with the bundled public key so only the gateway can read it.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));

            // Device mode sends mode=device with no code, and code mode sends the code with no
            // mode key. Both modes carry the connection nonce so the proof is bound to this
            // connection.
            HashMap<String, String> proof = new HashMap<>();
            proof.put("name", this.request.name());
            proof.put("connectionNonce", this.request.nonce());
            proof.put("deviceId", this.device.id());
            proof.put("deviceSecret", this.device.secret());
            if (authenticationCode == null) {
                proof.put("mode", "device");
            } else {
                proof.put("code", authenticationCode);
            }
            String json = new Gson().toJson(proof);
            // RSA-OAEP with SHA-256 takes at most the key size in bytes minus 66 bytes of
            // plaintext, for example 190 bytes with a 2048-bit key. A longer JSON makes doFinal
            // throw, which ends in the disconnect.
            this.context.reply(new NetworkAuth.Reply(this.request.nonce(), Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)))));
        } catch (Exception error) {
            this.context.disconnect(Component.literal("Não foi possível proteger a confirmação. Atualize o ATM no launcher."));
        }
    }

    void result(NetworkAuth.Result result) {
        // Ignores results that carry another nonce, that arrive while no submission is pending, or
        // that follow an accepted one.
        if (!this.request.nonce().equals(result.nonce()) || !this.submitted || this.accepted) return;
        if (result.state().equals("ok")) {
            this.accepted = true;
            // The || short-circuits, so a stored device is never saved again. A new device is
            // saved only when trustedServer returns true.
            boolean saved = this.remembered || RememberedAccount.trustedServer(this.context) && RememberedAccount.save(this.request.name(), this.device);
            this.status = saved ? "Conta autenticada. Entrando no ATM10 SKY…" : "Conta autenticada. Entrando no ATM10 SKY…";
            return;
        }
        // Any non-ok state, including an unknown one that falls to default, unlocks the input and
        // puts focus on the code box for a manual retry.
        this.submitted = false;
        this.confirm.active = true;
        this.code.active = true;
        this.setFocused(this.code);
        this.status = switch (result.state()) {
                    case "ownership_required" -> "Este nickname já possui titularidade vinculada na rede.";
            case "unavailable" -> "A rede TalteVan não respondeu. Tente novamente.";
                    case "code_required" -> "Renovando credencial da rede…";
            default -> "Não foi possível autenticar. Reconecte pelo Lobby oficial.";
        };
        // For code_required on a remembered device, the saved device is dropped and a fresh one is
        // sent automatically in device mode, so the inputs just re-enabled above are disabled again
        // by submit; a fresh device that draws code_required leaves them open for the portal code.
        if (result.state().equals("code_required") && this.remembered) {
            RememberedAccount.forget(this.request.name());
            this.device = RememberedAccount.create();
            this.remembered = false;
            this.submit(null);
        }
    }

    @Override
    public void tick() {
        // While no world is loaded, this forwards ticks to the connect screen that was showing
        // before, so it keeps running underneath this one.
        if (this.connectionScreen instanceof ConnectScreen && this.minecraft.level == null) this.connectionScreen.tick();
        // The twenty seconds count from the latest submit. After acceptance the deadline no longer
        // applies.
        if (this.submitted && !this.accepted && Util.getMillis() - this.sentAt > 20000L) this.context.disconnect(Component.literal("A autenticação demorou mais que o esperado. Reconecte e tente novamente."));
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Cover scaling uses the larger ratio so the image fills both axes and the overflow is
        // cropped evenly. For example, a 1920 by 1080 window gives a scale of about 1.148 and a
        // 1920 by 1081 image.
        float scale = Math.max(this.width / 1672.0F, this.height / 941.0F);
        int w = (int) Math.ceil(1672.0F * scale);
        int h = (int) Math.ceil(941.0F * scale);
        g.blit(BACKGROUND, (this.width - w) / 2, (this.height - h) / 2, w, h, 0.0F, 0.0F, 1672, 941, 1672, 941);
        g.fill(0, 0, this.width, this.height, 0x48050916);
        // The card shrinks on small windows to keep at least 10 px of horizontal margin and 6 px
        // of vertical margin.
        int cardWidth = Math.min(390, this.width - 20);
        int cardHeight = Math.min(268, this.height - 12);
        int x = (this.width - cardWidth) / 2;
        int y = (this.height - cardHeight) / 2;
        NetworkTheme.panel(g, x, y, cardWidth, cardHeight, 0xE6101426);
        g.fill(x + 8, y, x + cardWidth - 8, y + 2, 0xFFFFCB78);
        NetworkTheme.logo(g, this.width / 2 - 20, this.height / 2 - 123, 40);
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int x = this.width / 2;
        int y = this.height / 2;
        g.drawCenteredString(this.font, "TALTEVAN · ATM10 SKY", x, y - 77, 0xFFFFCB78);
        g.drawCenteredString(this.font, "Entrando como " + this.request.name(), x, y - 60, 0xFF73D5E8);
        g.drawCenteredString(this.font, "Autenticação automática da rede TalteVan.", x, y - 39, 0xFFD3DBEA);
        g.drawCenteredString(this.font, "Acesso persistente validado via Gateway oficial.", x, y - 25, 0xFFABB8D0);
        // Long status messages wrap to at most 350 px, or to the window width minus 36, and are
        // drawn 11 px apart below the buttons.
        List<FormattedCharSequence> lines = this.font.split(Component.literal(this.status), Math.min(350, this.width - 36));
        int row = y + 84;
        for (var line : lines) {
            g.drawCenteredString(this.font, line, x, row, 0xFF73D5E8);
            row += 11;
        }
    }

    public void onClose() {
        // Escape and any other close path end the connection instead of returning to a previous
        // screen.
        this.context.disconnect(Component.literal("Entrada cancelada."));
    }

    public boolean isPauseScreen() {
        return false;
    }
}

// Stand-in host example program (not a library): boots the client mods and prints what the title screen draws.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;

/** Run with: mvn -q -B compile exec:java */
public final class Example {
    public static void main(String[] args) {
        Fml.bootClient();
        Minecraft mc = Minecraft.getInstance();
        // The vanilla title screen is asked for; the lobby mod's listener replaces it.
        mc.setScreen(new TitleScreen());
        GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        mc.screen.render(graphics, 0, 0, 0f);
        System.out.println("Screen: " + mc.screen.getClass().getName() + " \"" + mc.screen.getTitle().getString() + "\"");
        for (var child : mc.screen.children()) {
            if (child instanceof Button button) System.out.println("  button: " + button.getMessage().getString());
        }
        for (GuiGraphics.Drawn drawn : graphics.drawn()) {
            if (drawn.kind() == GuiGraphics.Kind.TEXT) System.out.println("  text at " + drawn.x() + "," + drawn.y() + ": " + drawn.text());
            if (drawn.kind() == GuiGraphics.Kind.IMAGE) System.out.println("  image: " + drawn.texture());
        }
    }
}

// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.EditBox): only what the mods call; not the real class.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field; typing and Backspace act at the end of the text (no cursor movement or selection). */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) value = value.substring(0, length);
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public String getValue() {
        return value;
    }

    /** Ignored when the filter refuses the text; cut to the maximum length. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Unlike vanilla, there is no editable check here; being visible and focused is enough to
        // type.
        if (!visible || !isFocused() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        String next = value + codePoint;
        if (next.length() <= maxLength && filter.test(next)) value = next;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace (259) is handled; Delete, arrows, Home, End and Ctrl shortcuts return
        // false, though vanilla handles all of them.
        if (!visible || !isFocused() || keyCode != 259) return false;
        String next = value.isEmpty() ? value : value.substring(0, value.length() - 1);
        if (filter.test(next)) value = next;
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        String shown = font.plainSubstrByWidth(value, width - 8) + (isFocused() ? "_" : "");
        guiGraphics.drawString(font, shown, getX() + 4, getY() + (height - 8) / 2, active ? 0xFFE0E0E0 : 0xFF707070);
    }
}

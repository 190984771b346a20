// Stand-in for Skyblock Builder 1.21.1 (de.melanx.skyblockbuilder.data.TemplateData): only what the mods call; not the real class.
package de.melanx.skyblockbuilder.data;

import de.melanx.skyblockbuilder.template.TemplateLoader;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

/** The template new islands are built from, kept per level. */
public class TemplateData {
    private static final Map<ServerLevel, TemplateData> DATA = new WeakHashMap<>();
    private String template;

    public static TemplateData get(ServerLevel level) {
        return DATA.computeIfAbsent(level, l -> new TemplateData());
    }

    /** Takes the first offered template again. */
    public void refreshTemplate() {
        List<String> names = TemplateLoader.getTemplateNames();
        template = names.isEmpty() ? null : names.get(0);
    }

}

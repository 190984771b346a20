// Stand-in for Skyblock Builder 1.21.1 (de.melanx.skyblockbuilder.template.TemplateLoader): only what the mods call; not the real class.
package de.melanx.skyblockbuilder.template;

import java.util.ArrayList;
import java.util.List;

public class TemplateLoader {
    private static final List<String> NAMES = new ArrayList<>();

    /** The names of the offered island templates, in configuration order. */
    public static List<String> getTemplateNames() {
        return List.copyOf(NAMES);
    }

    /** Stand-in host helper: offers a template (the real mod reads them from config/skyblockbuilder). */
    public static void addTemplate(String name) {
        if (!NAMES.contains(name)) NAMES.add(name);
    }
}

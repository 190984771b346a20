// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.CommandEvent): only what the mods call; not the real class.
package net.neoforged.neoforge.event;

import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class CommandEvent extends Event implements ICancellableEvent {
    private ParseResults<CommandSourceStack> parse;
    /**
     * Never set here, so getException gives null, whereas NeoForge has setException.
     */
    private Throwable exception;

    public CommandEvent(ParseResults<CommandSourceStack> parse) {
        this.parse = parse;
    }

    public ParseResults<CommandSourceStack> getParseResults() { return parse; }
    public Throwable getException() { return exception; }
}

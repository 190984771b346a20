// Stand-in for FTB Chunks 2101 (dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent): only what the mods call; not the real class.
package dev.ftb.mods.ftbchunks.api.event;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import net.minecraft.commands.CommandSourceStack;

public interface ClaimedChunkEvent {
    Event<Before> BEFORE_CLAIM = EventFactory.createCompoundEventResult();

    interface Before {
        CompoundEventResult<ClaimResult> before(CommandSourceStack source, ClaimedChunk chunk);
    }
}

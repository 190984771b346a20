// Stand-in for Brigadier 1.3 (com.mojang.brigadier.arguments.LongArgumentType): only what the mods call; not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long result = reader.readLong();
        // An out-of-range value fails with a fresh exception type on each call; real Brigadier
        // throws its built-in long too-low or too-high types with the same wording.
        if (result < minimum || result > maximum) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage(result < minimum
                    ? "Long must not be less than " + minimum + ", found " + result
                    : "Long must not be more than " + maximum + ", found " + result)).createWithContext(reader);
        }
        return result;
    }
}

// Stand-in for FTB Chunks 2101 (dev.ftb.mods.ftbchunks.api.ClaimResult): only what the mods call; not the real class.
package dev.ftb.mods.ftbchunks.api;

public interface ClaimResult {
    default boolean isSuccess() {
        return false;
    }

    static ClaimResult customProblem(String translationKey) {
        return new CustomProblem(translationKey);
    }

    enum StandardProblem implements ClaimResult {
        NOT_OWNER, NOT_ENOUGH_POWER, ALREADY_CLAIMED, NOT_CLAIMED, ALREADY_LOADED, NOT_LOADED
    }

    final class CustomProblem implements ClaimResult {

        private CustomProblem(String translationKey) {
        }
    }
}

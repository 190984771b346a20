package br.com.lorrotra.network;

/** Decides whether an automatic arena may open when its turn in the rotation comes. */
final class EventSchedulePolicy {
    private EventSchedulePolicy() {}

    /**
     * A match needs at least two registrants (Sinuca cancels with fewer), so an automatic arena is
     * allowed only with at least two players online. Kind and time are taken for the caller's
     * signature; both arena kinds follow the same rule at any hour.
     */
    static boolean allowed(String kind, long nowMillis, int online) {
        // Two online is already enough: 2 >= 2 opens the arena, while 1 or 0 keeps it closed.
        return online >= 2;
    }
}

package br.com.lorrotra.network;

/** Geometria pura usada para impedir que uma claim cruze a fronteira configurada da ilha. */
final class IslandBoundary {
    static boolean contains(int chunkX, int chunkZ, int centerX, int centerZ, int spacing) {
        // Spacing under 64 always refuses.
        if (spacing < 64) return false;
        long half = spacing / 2L;
        long minX = chunkX * 16L;
        long minZ = chunkZ * 16L;
        // The whole 16-block chunk must lie within center ± spacing/2; e.g. spacing 128 at center
        // 0 allows chunks -4..3.
        return minX >= centerX - half && minX + 16L <= centerX + half
                && minZ >= centerZ - half && minZ + 16L <= centerZ + half;
    }
}

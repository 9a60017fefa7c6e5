package cn.dalsatia.friendship.core;

import java.util.UUID;

/**
 * Unordered key of two players: {@code new PairKey(x, y)} equals {@code new PairKey(y, x)}.
 * The smaller UUID is stored in {@link #a}.
 */
public final class PairKey {
    public final UUID a;
    public final UUID b;

    public PairKey(UUID x, UUID y) {
        if (x.compareTo(y) <= 0) {
            this.a = x;
            this.b = y;
        } else {
            this.a = y;
            this.b = x;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PairKey other)) return false;
        return a.equals(other.a) && b.equals(other.b);
    }

    @Override
    public int hashCode() {
        return 31 * a.hashCode() + b.hashCode();
    }

    /** Ordered key: from {@code a} to {@code b}. */
    public record DirectionKey(UUID a, UUID b) {}
}

package cn.dalsatia.friendship.common;

public final class FriendshipConstants {
    /**
     * This is used as a resource namespace, so it must stay lowercase.
     */
    public static final String MOD_ID = "friendship";

    private FriendshipConstants() {
    }
}

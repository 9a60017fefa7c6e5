/*
 * Integer codes for the relation state between two players, from none up to friend.
 */
package cn.dalsatia.friendship.common;

public final class FriendshipRelationStates {
    public static final int NONE = 0;
    public static final int OUTGOING = 1;
    public static final int INCOMING = 2;
    public static final int FRIEND = 3;

    private FriendshipRelationStates() {
    }
}

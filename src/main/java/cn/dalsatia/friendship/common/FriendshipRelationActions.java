/*
 * Integer codes for the relation changes a player can request: add, break, cancel and reject.
 */
package cn.dalsatia.friendship.common;

public final class FriendshipRelationActions {
    public static final int ADD = 0;
    public static final int BREAK = 1;
    public static final int CANCEL = 2;
    public static final int REJECT = 3;

    private FriendshipRelationActions() {
    }
}

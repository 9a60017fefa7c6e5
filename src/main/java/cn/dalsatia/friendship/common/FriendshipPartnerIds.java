/*
 * Declares nothing but a private constructor, so it cannot be instantiated.
 */
package cn.dalsatia.friendship.common;

public final class FriendshipPartnerIds {

    private FriendshipPartnerIds() {
    }
}

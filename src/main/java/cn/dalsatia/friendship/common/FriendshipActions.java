/*
 * Holds the integer codes that client and server share for friendship actions: request types
 * carried in payload.type, hand-motion types, one-shot broadcast animation types, and how many
 * ticks each animation plays. The codes are plain ints with no enum behind them, so both sides
 * must agree on every value.
 */
package cn.dalsatia.friendship.common;

public final class FriendshipActions {
    /**
     * 客户端 → 服务端的请求 type 编号（payload.type 字段）。
     */
    public static final int REQUEST_INTERACT = 0;
    public static final int REQUEST_PRANK = 1;
    public static final int REQUEST_PLACE_CARRY = 2;

    // 手部动作 type
    public static final int HAND_HEADPAT = 0;
    public static final int HAND_FEED    = 1;
    /**
     * Hand codes skip 2, so they are not contiguous.
     */
    public static final int HAND_KICK    = 3;

    // 单次广播动画 type
    public static final int ANIM_HEADPAT = 0; // 摸头
    /**
     * Animation codes skip 1, so they are not contiguous either.
     */
    public static final int ANIM_KICK    = 2; // 踢腿
    public static final int ANIM_CARRY   = 3; // 被背起
    public static final int ANIM_THROW   = 4; // 被扔出
    public static final int ANIM_SLICK   = 5; // 滑倒
    public static final int ANIM_KICKED  = 6; // 被踢飞
    public static final int ANIM_PAT     = 7; // 安抚
    public static final int ANIM_LINK    = 8; // 连接

    // ─── 各动画持续时间(刻数) ───
    public static final int DURATION_HEADPAT_TICKS = 24;  // 1.2s
    /**
     * Ticks run at 20 per second, so 24 ticks is the 1.2s noted beside it.
     */
    public static final int DURATION_KICK_TICKS    = 24;  // 1.2s
    public static final int DURATION_SLICK_TICKS    = 40;  // 2s
    public static final int DURATION_KICKED_TICKS  = 40;  // 2s
    public static final int DURATION_PAT_TICKS     = 13;  // 0.65s

    public static final int DURATION_CARRY_TICKS   = 1;
    public static final int DURATION_THROW_TICKS   = 14;  // 0.7s
    public static final int DURATION_LINK_TICKS    = 30;  // 1.5s

    private FriendshipActions() {
    }
}

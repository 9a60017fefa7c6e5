/*
 * Holds the string ids of the network payload channels, one constant per channel. The text itself
 * is the id, so every value must stay distinct, and changing one changes the channel both sides
 * must agree on. Requests mostly end in "_req", but PLAYER_ACTION_REQUEST uses the full
 * "_request".
 */
package cn.dalsatia.friendship.common;

/**
 * 网络通道（Payload type）标识符常量。
 */
public final class FriendshipNetworkIds {
    public static final String ACTION_ANIMATION = "action_animation";
    public static final String SINGLE_ACTION_ANIMATION = "single_action_animation";
    public static final String NAMED_ACTION_ANIMATION = "named_action_animation";
    public static final String HAND_ACTION = "hand_action";
    public static final String PAIR_EVENTS = "pair_events";
    // 好友关系事件
    public static final String FRIEND_RELATION = "friend_relation";
    public static final String PAIR_EVENTS_REQUEST = "pair_events_req";
    public static final String PLAYER_DATA_REQUEST = "player_data_req";
    public static final String PAIR_STATUS = "pair_status";
    public static final String PLAYER_DATA = "player_data";
    public static final String PAIR_STATUS_REQUEST = "pair_status_req";
    public static final String PLAYER_ACTION_REQUEST = "player_action_request";
    public static final String REVIVE_STARTED = "revive_started";
    // 技能开关请求
    public static final String SKILL_TOGGLE_REQUEST = "skill_toggle_req";
    public static final String TELEPORT_STARTED = "teleport_started";

    public static final String TELEPORT_REQUEST = "teleport_req";
    public static final String CARRY_STATE = "carry_state";
    // 连接通道
    public static final String LINK_STATE = "link_state";
    public static final String LINK_CONTROL = "link_control";
    public static final String LINK_SLOT_SELECT = "link_slot_select";
    public static final String LINK_INVENTORY_OPEN = "link_inventory_open";
    // HUD 消息
    public static final String HUD_MESSAGE = "hud_message";
    // 玩家设置与语音群组
    public static final String PLAYER_SETTINGS = "player_settings";
    public static final String SETTINGS_REQUEST = "settings_req";
    public static final String VOICE_GROUP_ACTION = "voice_group_action";
    public static final String OPEN_SETTINGS = "open_settings";
    /**
     * Shares its name with FriendshipEventKeys.RENEW_SPARK, but that one is a lang key; this one
     * is a channel id.
     */
    public static final String RENEW_SPARK = "renew_spark";
    // 语音群组状态
    public static final String VOICE_GROUP_STATUS = "voice_group_status";

    private FriendshipNetworkIds() {
    }
}

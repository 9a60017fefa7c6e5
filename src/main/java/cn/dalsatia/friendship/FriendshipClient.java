/*
 * Client-side entry point that wires the mod's rendering, input and networking to a set of shared
 * static fields. Initialization loads cached partner, status, event and note data, then registers
 * particle factories, the memorial renderer, the HUD callback, packet receivers, a join hook and
 * two key bindings. Every end-of-client-tick runs animation cleanup, then the action camera, then
 * link control, then the interact and prank keys, so key handling always sees this tick's camera
 * and link state. Receivers move their work onto the client thread with execute before touching
 * the statics, HUD_LINES or the caches. The UI reads these fields and sends its requests through
 * the public helpers at the end.
 */
package cn.dalsatia.friendship;

import cn.dalsatia.friendship.block.FriendshipMemorialBER;
import cn.dalsatia.friendship.client.FriendshipClientCache;
import cn.dalsatia.friendship.client.action.FriendshipLinkClientState;
import cn.dalsatia.friendship.client.particle.FriendshipHeadParticle;
import cn.dalsatia.friendship.client.screen.FriendshipUIScreen;
import cn.dalsatia.friendship.network.ActionAnimationPayload;
import cn.dalsatia.friendship.network.CarryStatePayload;
import cn.dalsatia.friendship.network.FriendRelationRequest;
import cn.dalsatia.friendship.network.HandActionPayload;
import cn.dalsatia.friendship.network.HudMessagePayload;
import cn.dalsatia.friendship.network.LinkControlPayload;
import cn.dalsatia.friendship.network.LinkInventoryOpenPayload;
import cn.dalsatia.friendship.network.LinkStatePayload;
import cn.dalsatia.friendship.network.NamedActionAnimationPayload;
import cn.dalsatia.friendship.network.OpenSettingsPayload;
import cn.dalsatia.friendship.network.PairEventsPayload;
import cn.dalsatia.friendship.network.PairEventsRequest;
import cn.dalsatia.friendship.network.PairStatusPayload;
import cn.dalsatia.friendship.network.PairStatusRequest;
import cn.dalsatia.friendship.network.PlayerActionRequest;
import cn.dalsatia.friendship.network.PlayerDataPayload;
import cn.dalsatia.friendship.network.PlayerDataRequest;
import cn.dalsatia.friendship.network.ReviveStartedPayload;
import cn.dalsatia.friendship.network.SingleActionAnimationPayload;
import cn.dalsatia.friendship.network.SkillToggleRequest;
import cn.dalsatia.friendship.network.TeleportRequest;
import cn.dalsatia.friendship.network.TeleportStartedPayload;
import cn.dalsatia.friendship.network.VoiceGroupStatusPayload;
import cn.dalsatia.friendship.registry.ModBlocks;
import cn.dalsatia.friendship.registry.ModParticles;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_5498;

@Environment(EnvType.CLIENT)
public final class FriendshipClient implements ClientModInitializer {
    /** 互动键（默认 X）：按住 Shift 时请求传送，其余情况为互动核心键。 */
    private static net.minecraft.class_304 interactKey;
    /** 恶作剧键（默认 Z）：对准目标时发送恶作剧，无目标时打开 UI。 */
    private static net.minecraft.class_304 prankKey;

    /** 动作动画摄像机接管：记录进入前的视角，动画结束后恢复。仅对本地玩家生效。 */
    private static class_5498 previousActionPerspective;
    /**
     * Holds the previous tick's cameraActive from tickActionCamera, so the perspective is saved
     * only when an action starts and restored only when it ends.
     */
    private static boolean wasLocalActionPlaying;
    /** 上一 tick 使用键是否按下，用于载人时只在按下瞬间发送一次请求。 */
    private static boolean carryUseKeyDown;
    /** 联动控制时记录进入前的视角与相机实体。 */
    private static class_5498 previousLinkPerspective;
    /**
     * Camera entity captured on the first linked tick and put back when the link ends; null
     * whenever no link is active.
     */
    private static net.minecraft.class_1297 previousLinkCamera;
    /**
     * Previous tick's link activity, so tickLinkClient can tell the first linked tick (save the
     * camera) from the first unlinked one (restore it).
     */
    private static boolean wasLinkActive;
    /**
     * These three flags keep last tick's left mouse, right mouse and jump state so tickLinkClient
     * can send pressed, held and released edges instead of raw levels.
     */
    private static boolean linkAttackDown;
    private static boolean linkUseDown;
    private static boolean linkJumpDown;
    /**
     * Wall-clock time at which the casting phase ends for the controller; the LinkStatePayload
     * receiver sets it to now plus 1500 ms.
     */
    private static long linkCameraSwitchAtMs;
    /**
     * -1 means the hotbar slot has not yet been synced with the target; the first CONTROLLING tick
     * copies the target's slot and stores it here.
     */
    private static int lastLinkSlot = -1;
    /**
     * Recomputed on every tick by tickLinkClient; only CONTROLLING lets input be sent to the
     * server.
     */
    private static LinkClientPhase linkPhase = LinkClientPhase.INACTIVE;

    /**
     * Delay before a prank aimed at a player is actually sent. Pressing the interact key clears
     * the pending prank, and Shift+prank clears it too. So a second key pressed within 160 ms
     * cancels it. At 20 client ticks per second the send happens three or four ticks after the
     * press.
     */
    private static final long PRANK_CHORD_GRACE_MS = 160L;
    /**
     * Name of the player whose prank is waiting out the grace delay, or null when nothing is
     * queued; flushPendingPrank sends it once pendingPrankSendAtMs has passed.
     */
    private static String pendingPrankTarget;
    private static long pendingPrankSendAtMs;

    /**
     * NaN means no yaw lock; while a kick animation plays and this holds a number,
     * tickActionCamera pins both body yaw fields to it, and the shown code resets it to NaN when
     * the animation ends.
     */
    public static volatile float KICK_BODY_YAW = Float.NaN;

    /** Mirrors the server-side Friendship voice group state through Fabric networking. */
    public static volatile boolean IN_VOICE_GROUP = false;
    /**
     * key identifies a line for in-place update and removal, tone selects icon and accent colour,
     * createdAtMs drives the slide-in, and an expiresAtMs of Long.MAX_VALUE marks a line that
     * never expires on its own.
     */
    @Environment(EnvType.CLIENT)
    private record HudLine(String key, net.minecraft.class_2561 text, int tone, long createdAtMs, long expiresAtMs) {}
    /** 当前查看对象的配对状态。*/
    public static volatile PairStatus CURRENT_STATUS = null;
    /**
     * Ordered oldest first and capped at six by upsertHudLine; the writes shown here run inside
     * client().execute or the HUD render callback, which is why a plain ArrayList is used.
     */
    private static final java.util.List<HudLine> HUD_LINES = new java.util.ArrayList<>();
    /** 服务器下发的复活冷却截止时间戳（毫秒）。 */
    public static volatile long REVIVE_CD_UNTIL_MS = 0L;
    /** 服务器下发的传送冷却截止时间戳（毫秒）。 */
    public static volatile long TELEPORT_CD_UNTIL_MS = 0L;
    /** 是否显示教学提示（tone 7）HUD 行，默认开启。 */
    public static boolean showTutorials = true;
    /** 当前查看对象的历程事件。 */
    public static volatile PairEvents CURRENT_EVENTS = null;

    /** 服务端下发的可见伙伴名称集合。 */
    public static volatile java.util.Set<String> VISIBLE_PARTNERS = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<>());

    /** Partner info from PlayerData response. */
    public static volatile java.util.Map<String, PartnerInfo> PARTNER_INFO = new java.util.concurrent.ConcurrentHashMap<>();
    /** Self skill toggles (code -> on). */
    public static volatile java.util.Map<String, Boolean> SKILLS = new java.util.concurrent.ConcurrentHashMap<>();
    /** Self settings (key -> value). */
    public static volatile java.util.Map<String, Integer> PLAYER_SETTINGS = new java.util.concurrent.ConcurrentHashMap<>();
    /** 皮肤缓存：玩家名 -> 皮肤纹理 Identifier。*/
    public static volatile java.util.Map<String, net.minecraft.class_2960> SKIN_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    /** 按目标名缓存的配对状态。*/
    public static final java.util.Map<String, PairStatus> STATUS_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    /** 按目标名缓存的历程事件。*/
    public static final java.util.Map<String, PairEvents> EVENTS_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    /** 玩家备注（真名 -> 备注），从本地缓存加载。*/
    public static volatile java.util.Map<String, String> PARTNER_NOTES = new java.util.concurrent.ConcurrentHashMap<>();

    /** 将玩家真名转换为备注，若无备注则返回原名。*/
    public static String displayName(String name) {
        // A null name is passed straight through so callers can chain this without a check.
        if (name == null) return null;
        String note = PARTNER_NOTES.get(name);
        // An empty note counts as no note, so a name mapped to "" keeps its real name.
        return (note != null && !note.isEmpty()) ? note : name;
    }

    /**
     * 将文本中的所有玩家真名替换为备注。
     * 按真名长度降序替换，避免短名称误替换长名称的一部分。
     */
    public static String replacePlayerNames(String text) {
        // Returns the input unchanged, and skips building the sorted list, when there is nothing
        // to replace in or nothing to replace with.
        if (text == null || text.isEmpty() || PARTNER_NOTES.isEmpty()) return text;
        // 按真名长度降序排列，优先替换长名称
        java.util.List<java.util.Map.Entry<String, String>> sorted = PARTNER_NOTES.entrySet().stream()
                .filter(e -> e.getValue() != null && !e.getValue().isEmpty())
                .sorted((a, b) -> b.getKey().length() - a.getKey().length())
                .toList();
        // Entries with null or empty notes were filtered out above, so every remaining entry
        // replaces a name with visible text.
        String result = text;
        // Pattern.quote makes the name match literally and quoteReplacement keeps "$" or "\" in a
        // note from being read as group references. Example: notes {Alexander→Big, Alex→A} turn
        // "Alexander met Alex" into "Big met A", since the longer name is replaced first and the
        // word boundaries stop "Alex" from matching inside "Alexander".
        for (java.util.Map.Entry<String, String> entry : sorted) {
            // 使用单词边界匹配，避免部分匹配
            result = result.replaceAll("\\b" + java.util.regex.Pattern.quote(entry.getKey()) + "\\b", java.util.regex.Matcher.quoteReplacement(entry.getValue()));
        }
        return result;
    }

    /**
     * 将 Text 组件中所有匹配的玩家真名替换为备注。
     * 处理原版聊天中玩家名为 TranslatableComponent（decorated-pattern）的情况。
     * 保持 MutableText 的 style 和 sibling 结构，确保链接等颜色属性不受影响。
     */
    public static net.minecraft.class_2561 replacePlayerNamesInText(net.minecraft.class_2561 text) {
        // Returns the very same instance when nothing in this node or below it changed, and the
        // recursive calls below rely on that: they detect a change by comparing references, not
        // contents.
        net.minecraft.class_7417 content = text.method_10851();
        net.minecraft.class_5250 result = null;

        // 处理文本节点
        if (content instanceof net.minecraft.class_8828.class_2585 literal) {
            // Only the node's own literal string is rewritten here; its siblings are handled
            // separately below.
            String s = literal.comp_737();
            String replaced = replacePlayerNames(s);
            // The rebuilt literal copies the original style, so colour and click events survive
            // the name swap.
            if (!replaced.equals(s)) {
                result = net.minecraft.class_2561.method_43470(replaced).method_10862(text.method_10866());
            }
        }
        // 处理可翻译文本节点（如 decorated-pattern 中的 <玩家名>）
        else if (content instanceof net.minecraft.class_2588 translatable) {
            // Only arguments that are text components are searched; plain String or number
            // arguments are copied unchanged, so a name passed that way is not replaced.
            Object[] args = translatable.method_11023();
            boolean changed = false;
            Object[] newArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Object o = args[i];
                if (o instanceof net.minecraft.class_2561 argText) {
                    net.minecraft.class_2561 replaced = replacePlayerNamesInText(argText);
                    newArgs[i] = replaced;
                    // Reference inequality means the recursive call built a new node, since it
                    // returns its input when nothing matched.
                    if (replaced != argText) changed = true;
                } else {
                    newArgs[i] = args[i];
                }
            }
            if (changed) {
                // Rebuilt with the same translation key, the rewritten arguments and the original
                // style.
                result = net.minecraft.class_2561.method_43469(translatable.method_11022(), newArgs).method_10862(text.method_10866());
            }
        }

        // 递归处理所有后续兄弟节点
        boolean siblingsChanged = false;
        java.util.List<net.minecraft.class_2561> newSiblings = new java.util.ArrayList<>();
        // Every sibling is processed recursively and kept in its original order, changed or not,
        // because a new parent must carry all of them.
        for (net.minecraft.class_2561 sibling : text.method_10855()) {
            net.minecraft.class_2561 replaced = replacePlayerNamesInText(sibling);
            newSiblings.add(replaced);
            if (replaced != sibling) siblingsChanged = true;
        }

        // 如果没有任何内容改变，返回原文本以保持组件树结构
        if (!siblingsChanged && result == null) {
            // Nothing below this node changed, so the original tree is returned as-is and the
            // caller's reference check sees no change.
            return text;
        }

        // 构建新的可变文本树
        if (result == null) {
            // 本级内容未改变，使用原始内容节点创建新容器以保持内容与样式
            result = net.minecraft.class_5250.method_43477(content).method_10862(text.method_10866());
        }

        // 添加处理过的兄弟节点
        for (net.minecraft.class_2561 sibling : newSiblings) {
            // Siblings are appended after the node's own content in their original order,
            // rebuilding the same shape with the replaced parts.
            result.method_10852(sibling);
        }

        // Holds either the rewritten literal or translatable node, or a copy of the original
        // content, with every sibling attached.
        return result;
    }

    /* ---------------------------------------------
     * 皮肤缓存：通过 AbstractClientPlayerEntity 获取在线玩家皮肤。
     * --------------------------------------------- */

    /**
     * 获取玩家皮肤纹理 Identifier。
     * 1. 先检查内存缓存；
     * 2. 缓存未命中时尝试从在线玩家获取并缓存（仅内存）；
     * 3. 尝试从磁盘缓存文件加载；
     * 4. 都失败则返回 null（调用方 fallback 为默认皮肤）。
     */
    public static net.minecraft.class_2960 skinOf(String name) {
        // A hit in memory returns at once; entries are written here and by updateSkinCache.
        net.minecraft.class_2960 cached = SKIN_CACHE.get(name);
        if (cached != null) return cached;

        // With no world loaded only the disk cache is tried, and its result is not put into
        // SKIN_CACHE on this path, so each call reads from disk again.
        if (net.minecraft.class_310.method_1551().field_1687 == null)
            return FriendshipClientCache.loadSkin(name);
        // Linear scan of the world's players, matched on the display name string; the first player
        // whose name matches and whose type fits wins.
        for (net.minecraft.class_1657 p : net.minecraft.class_310.method_1551().field_1687.method_18456()) if (p.method_5477().getString().equals(name)) {
            if (p instanceof net.minecraft.class_742 ap) {
                net.minecraft.class_2960 tex = ap.method_52814().comp_1626();
                SKIN_CACHE.put(name, tex);
                return tex;
            }
        }
        // 从磁盘缓存加载
        net.minecraft.class_2960 loaded = FriendshipClientCache.loadSkin(name);
        // A null disk result is not cached, so later calls retry the world and the disk.
        if (loaded != null) SKIN_CACHE.put(name, loaded);
        return loaded;
    }

    /** 更新皮肤缓存：在线玩家 + 玩家列表条目。*/
    public static void updateSkinCache() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        // Without a world there are no players or list entries to read, so the call does nothing.
        if (client.field_1687 == null) return;
        // 在线玩家：即时皮肤，写入内存+磁盘
        for (net.minecraft.class_1657 p : client.field_1687.method_18456()) {
            if (p instanceof net.minecraft.class_742 ap) {
                net.minecraft.class_2960 tex = ap.method_52814().comp_1626();
                SKIN_CACHE.put(p.method_5477().getString(), tex);
                FriendshipClientCache.saveSkin(p.method_5477().getString(), tex);
                // 同时保存完整皮肤数据
                FriendshipClientCache.saveSkinFromPlayer(p.method_5477().getString(), ap);
            }
        }
        // 玩家列表条目：从 PlayerListEntry 获取尚未缓存的皮肤，写入内存+磁盘
        if (client.method_1562() != null) {
            for (net.minecraft.class_640 entry : client.method_1562().method_2880()) {
                String name = entry.method_2966().getName();
                // Names already in SKIN_CACHE are skipped, including those just written from world
                // players above, so a player present in the world takes precedence over their list
                // entry.
                if (name == null || SKIN_CACHE.containsKey(name)) continue;
                net.minecraft.class_8685 skinTex = entry.method_52810();
                // Entries with no skin textures are left out of both caches.
                if (skinTex != null) {
                    SKIN_CACHE.put(name, skinTex.comp_1626());
                    FriendshipClientCache.saveSkin(name, skinTex.comp_1626());
                    // 保存档案与皮肤模型数据
                    FriendshipClientCache.saveSkinFromProfile(name, entry.method_2966(), skinTex.comp_1629());
                }
            }
        }
    }

    /**
     * Both accessors return whatever the last PairStatusPayload or PairEventsPayload set, or null
     * before any arrived.
     */
    public static PairStatus currentStatus() { return CURRENT_STATUS; }
    public static PairEvents currentEvents() { return CURRENT_EVENTS; }

    @Override
    public void onInitializeClient() {
        // 初始化客户端缓存（伙伴信息 + 配对状态 + 历程事件）
        FriendshipClientCache.init();
        // Cached data is loaded before receivers are registered, so the UI has last session's
        // values until the server answers; the PlayerDataPayload receiver later clears and reloads
        // these caches for the current world.
        FriendshipClientCache.loadAll(PARTNER_INFO, STATUS_CACHE, EVENTS_CACHE);
        FriendshipClientCache.loadNotes(PARTNER_NOTES);

        // Register particle factories
        var reg = ParticleFactoryRegistry.getInstance();
        // Each mod particle type is bound to a factory built from its sprite set; a particle type
        // without a registered factory here has no client-side renderer.
        reg.register(ModParticles.FRIENDSHIP_HEAD, sprite -> new FriendshipHeadParticle.FactoryFull(sprite));
        reg.register(ModParticles.FRIENDSHIP_GREENHART, sprite -> new FriendshipHeadParticle.FactorySimple(sprite));
        reg.register(ModParticles.FRIENDSHIP_STAR, sprite -> new FriendshipHeadParticle.FactoryStar(sprite));
        reg.register(ModParticles.FRIENDSHIP_WARMLIGHT, sprite -> new FriendshipHeadParticle.FactoryWarmLight(sprite));
        reg.register(ModParticles.FRIENDSHIP_AURA, sprite -> new FriendshipHeadParticle.FactoryAura(sprite));

        // 注册纪念碑方块实体渲染器
        BlockEntityRendererRegistry.register(ModBlocks.FRIENDSHIP_MEMORIAL_BE, FriendshipMemorialBER::new);
        // Runs every frame; renderFriendshipHud draws the link border and the message lines.
        HudRenderCallback.EVENT.register(FriendshipClient::renderFriendshipHud);

        registerNetworkHandlers();

        // 加入服务器时清空联动本地状态，避免沿用上一次连接的状态。
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Only the shared link state is cleared here; the local camera fields are restored by
            // tickLinkClient once it sees no active link.
            cn.dalsatia.friendship.client.action.FriendshipLinkClientState.clearAll();
        });
        // 设置类界面自动加入 IM Blocker 白名单。
        cn.dalsatia.friendship.integration.IMBlockerCompat.registerFriendshipScreenWhitelist();

        // Key bindings are registered last, and their tick handler reads the link and carry state
        // that the receivers above keep current.
        registerKeyBindings();
    }

    private void registerKeyBindings() {
        // Both keys share one category; the tick handler drains their queued presses with
        // method_1436 loops, so several presses within one tick are each handled.
        interactKey = KeyBindingHelper.registerKeyBinding(new net.minecraft.class_304(
            "key.friendship.interact", net.minecraft.class_3675.class_307.field_1668, 88, "key.categories.friendship"));
        prankKey = KeyBindingHelper.registerKeyBinding(new net.minecraft.class_304(
            "key.friendship.prank", net.minecraft.class_3675.class_307.field_1668, 90, "key.categories.friendship"));

        // Animation cleanup and the action camera run before link control, and all three run
        // before key handling, so key branches see this tick's state.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker.cleanup();
            tickActionCamera(client);
            tickLinkClient(client);
            // Set when an interact press has already sent a carry request this tick, so the
            // use-key check below does not send a second request in the same tick.
            boolean sentCarryInteract = false;
            // Branch order matters. Spectating is checked before link, link before Shift, and
            // Shift before carrying. So Shift+interact while carrying requests a teleport instead
            // of the carry interaction. Every path also drops a pending prank.
            while (interactKey.method_1436()) {
                // Spectating resets all local link state as well, so the camera returns to the
                // player before the empty request is sent.
                if (client.field_1724 != null && client.field_1724.method_7325()) {
                    clearPendingPrank();
                    resetLocalLinkState(client);
                    // The empty target name and action 0 form the request sent from every
                    // non-aimed interact branch here.
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new PlayerActionRequest("", 0));
                    continue;
                }
                // While linked, as controller or as target, interact sends the same empty request
                // and never aims at a target.
                if (client.field_1724 != null
                    && (cn.dalsatia.friendship.client.action.FriendshipLinkClientState.isController(client.field_1724.method_5667())
                    || cn.dalsatia.friendship.client.action.FriendshipLinkClientState.isTarget(client.field_1724.method_5667()))) {
                    clearPendingPrank();
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new PlayerActionRequest("", 0));
                    continue;
                }
                if (isShiftDown(client)) {
                    clearPendingPrank();
                    requestTeleport();
                    continue;
                }
                if (client.field_1724 != null && cn.dalsatia.friendship.client.action.FriendshipCarryClientState.isCarrier(client.field_1724.method_5667())) {
                    clearPendingPrank();
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new PlayerActionRequest("", 0));
                    sentCarryInteract = true;
                    continue;
                }
                // Default path: action 0 goes to the aimed player; with nothing aimed nothing is
                // sent, because the panel only opens for action 1.
                clearPendingPrank();
                sendTargetedAction(client, 0);
            }
            // The use binding is polled as a level; carryUseKeyDown turns it into a single press
            // edge.
            boolean useDown = client.field_1690.field_1904.method_1434();
            // Fires only on the tick the use key goes down, while no screen is open, while
            // carrying, and when interact did not already send a carry request this tick. Example:
            // held for 10 ticks, it sends action 2 once.
            if (!sentCarryInteract && useDown && !carryUseKeyDown && client.field_1755 == null
                && client.field_1724 != null && cn.dalsatia.friendship.client.action.FriendshipCarryClientState.isCarrier(client.field_1724.method_5667())) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new PlayerActionRequest("", 2));
            }
            // Updated every tick, whatever the branch outcome, so a key held across ticks never
            // counts as a fresh press.
            carryUseKeyDown = useDown;
            while (prankKey.method_1436()) {
                if (client.field_1724 != null
                    && (cn.dalsatia.friendship.client.action.FriendshipLinkClientState.isController(client.field_1724.method_5667())
                    || cn.dalsatia.friendship.client.action.FriendshipLinkClientState.isTarget(client.field_1724.method_5667()))) {
                    // While linked, prank presses only drop a pending prank and send nothing.
                    clearPendingPrank();
                    continue;
                }
                // 按住 Shift 时立即发送恶作剧，无目标时不打开面板。
                if (isShiftDown(client)) {
                    clearPendingPrank();
                    sendTargetedAction(client, 1, false);
                    continue;
                }
                // Without Shift the prank goes through the grace delay, so a quick interact or
                // Shift+prank can still cancel it.
                queuePrankAction(client);
            }
            // Runs every tick, not only on presses, so a queued prank goes out on the first tick
            // after its deadline.
            flushPendingPrank(client);
        });
    }

    private static boolean isShiftDown(net.minecraft.class_310 client) {
        // Reads the raw Shift key state from the window handle, so rebinding sneak does not change
        // this check, and either Shift key counts.
        long handle = client.method_22683().method_4490();
        return net.minecraft.class_3675.method_15987(handle, org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_SHIFT)
            || net.minecraft.class_3675.method_15987(handle, org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** 每 tick 同步联动主控输入并锁定原版按键，避免普通游戏逻辑继续消费输入。 */
    private static void tickLinkClient(net.minecraft.class_310 client) {
        // With no player or world the flags are reset but the camera and perspective are not
        // restored here.
        if (client.field_1724 == null || client.field_1687 == null) {
            wasLinkActive = false;
            linkPhase = LinkClientPhase.INACTIVE;
            return;
        }
        java.util.UUID playerId = client.field_1724.method_5667();
        boolean controlling = cn.dalsatia.friendship.client.action.FriendshipLinkClientState.isController(playerId);
        boolean targeted = cn.dalsatia.friendship.client.action.FriendshipLinkClientState.isTarget(playerId);
        boolean active = controlling || targeted;
        if (!active) {
            // First tick after a link ends: the saved camera and perspective are put back and the
            // input edge flags and slot sync are reset for the next link.
            if (wasLinkActive) {
                if (previousLinkCamera != null) client.method_1504(previousLinkCamera);
                if (previousLinkPerspective != null) client.field_1690.method_31043(previousLinkPerspective);
                previousLinkCamera = null;
                previousLinkPerspective = null;
                linkAttackDown = linkUseDown = linkJumpDown = false;
                lastLinkSlot = -1;
            }
            linkPhase = LinkClientPhase.INACTIVE;
            wasLinkActive = false;
            return;
        }
        // First linked tick: the current camera and perspective are saved before anything below
        // changes them.
        if (!wasLinkActive) {
            previousLinkCamera = client.method_1560();
            previousLinkPerspective = client.field_1690.method_31044();
        }
        // The status line is refreshed every linked tick with 18 ticks, which upsertHudLine raises
        // to 20 ticks, or 1000 ms; it keeps its creation time, so it stays in place without
        // replaying the slide-in and fades about a second after the link ends.
        wasLinkActive = true;

        // 主控与目标各自显示联动状态提示。
        upsertHudLine(controlling
            ? "message.friendship.link_overlay_controller"
            : "message.friendship.link_overlay_target", 5, 18);

        // The controller is CASTING until linkCameraSwitchAtMs, then CONTROLLING; the target is
        // always TARGETED and stops here.
        linkPhase = controlling
            ? (System.currentTimeMillis() < linkCameraSwitchAtMs ? LinkClientPhase.CASTING : LinkClientPhase.CONTROLLING)
            : LinkClientPhase.TARGETED;
        if (!controlling) return;

        // If the target is unknown or not loaded the tick ends with the phase already set but no
        // camera switch or input sent.
        java.util.UUID targetId = cn.dalsatia.friendship.client.action.FriendshipLinkClientState.targetOf(playerId);
        net.minecraft.class_1657 target = targetId == null ? null : client.field_1687.method_18470(targetId);
        if (target == null) return;

        // During casting the view is forced to the controller in the third-person mode each tick;
        // afterwards it is forced to the target in first person, so manual perspective changes are
        // undone on the next tick.
        if (System.currentTimeMillis() < linkCameraSwitchAtMs) {
            // 施法动画播放期间先以第三人称看自己。
            if (client.method_1560() != client.field_1724) client.method_1504(client.field_1724);
            if (client.field_1690.method_31044() != class_5498.field_26665) {
                client.field_1690.method_31043(class_5498.field_26665);
            }
        } else {
            // 动画结束后切换到目标的第一人称视角。
            if (client.method_1560() != target) client.method_1504(target);
            if (client.field_1690.method_31044() != class_5498.field_26664) {
                client.field_1690.method_31043(class_5498.field_26664);
            }
        }
        // Edge flags are cleared during casting so that a button held through the cast is sent as
        // a fresh press on the first CONTROLLING tick.
        if (linkPhase != LinkClientPhase.CONTROLLING) {
            linkAttackDown = linkUseDown = linkJumpDown = false;
            return;
        }
        // Mouse buttons are read straight from the window, not through key bindings, so the states
        // they report do not depend on what lockNonLinkKeys does to the bindings.
        long handle = client.method_22683().method_4490();
        boolean attackDown = org.lwjgl.glfw.GLFW.glfwGetMouseButton(handle, org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
        boolean useDown = org.lwjgl.glfw.GLFW.glfwGetMouseButton(handle, org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
        boolean jumpDown = client.field_1690.field_1903.method_1434();
        // The controller's own yaw and pitch are copied onto the target right away, so the
        // first-person view follows the mouse without waiting for the server.
        float yaw = client.field_1724.method_36454();
        float pitch = client.field_1724.method_36455();
        // 用主控视角实时驱动目标的朝向。
        target.method_36456(yaw);
        target.method_36457(pitch);
        target.method_5847(yaw);
        target.field_6283 = yaw;
        // On the first controlling tick the controller takes over the target's selected slot, so
        // both start on the same slot before any change is sent.
        if (lastLinkSlot < 0) {
            lastLinkSlot = target.method_31548().field_7545;
            client.field_1724.method_31548().field_7545 = lastLinkSlot;
        }
        // Field order after the four movement bindings: jump pressed-edge, the field_1832 binding,
        // then attack pressed/held/released, then use pressed/held/released, then yaw and pitch.
        // Example: left button up last tick and down now gives attack (true, true, false); the
        // tick it is let go gives (false, false, true).
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new LinkControlPayload(
            client.field_1690.field_1894.method_1434(), client.field_1690.field_1881.method_1434(),
            client.field_1690.field_1913.method_1434(), client.field_1690.field_1849.method_1434(),
            jumpDown && !linkJumpDown, client.field_1690.field_1832.method_1434(),
            attackDown && !linkAttackDown, attackDown, !attackDown && linkAttackDown,
            useDown && !linkUseDown, useDown, !useDown && linkUseDown, yaw, pitch));
        // Stored after sending so the next tick's edges compare against this tick's state.
        linkAttackDown = attackDown;
        linkUseDown = useDown;
        linkJumpDown = jumpDown;
        // Each queued press of hotbar bindings 0 to 8 selects that slot on both players and
        // notifies the server.
        for (int i = 0; i < 9; i++) {
            while (client.field_1690.field_1852[i].method_1436()) selectLinkSlot(client, target, i);
        }
        // Catches slot changes made other than through the hotbar keys by comparing with the last
        // synced slot, sending at most once per tick.
        int selectedSlot = client.field_1724.method_31548().field_7545;
        if (selectedSlot >= 0 && selectedSlot <= 8 && selectedSlot != lastLinkSlot) {
            selectLinkSlot(client, target, selectedSlot);
        }
        // Each press of the field_1822 binding asks the server to open the link inventory; the
        // client opens nothing itself.
        while (client.field_1690.field_1822.method_1436()) {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new LinkInventoryOpenPayload());
        }
        // Runs last so the bindings are read above before being released, and it repeats every
        // tick while controlling.
        lockNonLinkKeys(client);
    }

    /**
     * Unlike the restore in tickLinkClient, this points the camera at the player's own entity
     * rather than the saved one, and it also clears the shared link state; it is used by the
     * spectator branch and when the server ends the link.
     */
    private static void resetLocalLinkState(net.minecraft.class_310 client) {
        cn.dalsatia.friendship.client.action.FriendshipLinkClientState.clearAll();
        if (client.field_1724 != null) client.method_1504(client.field_1724);
        if (previousLinkPerspective != null) client.field_1690.method_31043(previousLinkPerspective);
        previousLinkCamera = null;
        previousLinkPerspective = null;
        wasLinkActive = false;
        linkAttackDown = false;
        linkUseDown = false;
        linkJumpDown = false;
        lastLinkSlot = -1;
        linkPhase = LinkClientPhase.INACTIVE;
    }

    /** 在本地同步主控与目标的槽位，并通知服务端。 */
    private static void selectLinkSlot(net.minecraft.class_310 client, net.minecraft.class_1657 target, int slot) {
        // Slots outside 0 to 8 are ignored, so lastLinkSlot only ever holds -1 or a hotbar index.
        if (slot < 0 || slot > 8) return;
        lastLinkSlot = slot;
        if (client.field_1724 != null) client.field_1724.method_31548().field_7545 = slot;
        if (target != null) target.method_31548().field_7545 = slot;
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                new cn.dalsatia.friendship.network.LinkSlotSelectPayload(slot));
    }

    /** 释放联动期间不应由本地处理的按键。 */
    private static void lockNonLinkKeys(net.minecraft.class_310 client) {
        // Called on every CONTROLLING tick, so any of these bindings pressed locally is released
        // again before normal game logic acts on it.
        client.field_1690.field_1869.method_23481(false);
        client.field_1690.field_1831.method_23481(false);
        client.field_1690.field_1907.method_23481(false);
        client.field_1690.field_1867.method_23481(false);
        client.field_1690.field_1871.method_23481(false);
        client.field_1690.field_1886.method_23481(false);
        client.field_1690.field_1904.method_23481(false);
    }

    /**
     * Takes over the perspective while this player plays a slick or kicked animation or while
     * carrying or being carried, and gives it back when none of these is active.
     */
    private static void tickActionCamera(net.minecraft.class_310 client) {
        var state = client.field_1724 != null
            ? cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker.current(client.field_1724.method_5667())
            : null;
        // Slick is matched by action code 5 or its animation name; kicked by code 6, its name, or
        // code -2.
        boolean isSlick = state != null && (state.action() == 5 || "animation.friendship_slick".equals(state.animationName()));
        boolean isKicked = state != null
            && (state.action() == 6 || "animation.friendship_kicked".equals(state.animationName()) || state.action() == -2);
        boolean kickPlaying = isSlick || isKicked;
        boolean carryPlaying = client.field_1724 != null
                && (cn.dalsatia.friendship.client.action.FriendshipCarryClientState.isCarrier(client.field_1724.method_5667())
                || cn.dalsatia.friendship.client.action.FriendshipCarryClientState.isCarried(client.field_1724.method_5667()));
        boolean cameraActive = kickPlaying || carryPlaying;

        if (cameraActive) {
            // The perspective is saved on the first active tick only; carrying forces the
            // third-person mode once and can be changed afterwards, while slick and kicked force
            // theirs every tick.
            if (!wasLocalActionPlaying) {
                previousActionPerspective = client.field_1690.method_31044();
                if (carryPlaying) client.field_1690.method_31043(class_5498.field_26665);
            }
            if (isSlick && client.field_1690.method_31044() != class_5498.field_26665) {
                client.field_1690.method_31043(class_5498.field_26665);
            } else if (isKicked && client.field_1690.method_31044() != class_5498.field_26666) {
                client.field_1690.method_31043(class_5498.field_26666);
            }
            if (kickPlaying) {
                // Kick：锁定身体朝向 + 锁定移动/动作键
                if (client.field_1724 != null && !Float.isNaN(KICK_BODY_YAW)) {
                    // Both body yaw fields get the locked value, so the body does not turn while
                    // the kick plays.
                    client.field_1724.field_6283 = KICK_BODY_YAW;
                    client.field_1724.field_6220 = KICK_BODY_YAW;
                }
                // Movement and action keys are released on every tick of the kick, not only the
                // first.
                lockMovementKeys(client);
                lockActionKeys(client);
            }
        } else if (wasLocalActionPlaying) {
            // First tick after the action ends: the saved perspective returns and the yaw lock is
            // cleared.
            restoreActionPerspective(client);
            // 动画结束，清除锁定的朝向
            KICK_BODY_YAW = Float.NaN;
        }
        // Stored last so the next tick can detect start and end edges.
        wasLocalActionPlaying = cameraActive;
    }

    private static void restoreActionPerspective(net.minecraft.class_310 client) {
        // Skips the change when the perspective already matches; the saved value is dropped either
        // way so the next action saves afresh.
        if (previousActionPerspective != null && client.field_1690.method_31044() != previousActionPerspective) {
            client.field_1690.method_31043(previousActionPerspective);
        }
        previousActionPerspective = null;
    }

    /**
     * Released every tick while a kick plays, so holding a key has no effect until the animation
     * ends.
     */
    private static void lockMovementKeys(net.minecraft.class_310 client) {
        client.field_1690.field_1894.method_23481(false);
        client.field_1690.field_1913.method_23481(false);
        client.field_1690.field_1881.method_23481(false);
        client.field_1690.field_1849.method_23481(false);
        client.field_1690.field_1903.method_23481(false);
        client.field_1690.field_1867.method_23481(false);
    }

    /**
     * Same per-tick release for the action bindings during a kick.
     */
    private static void lockActionKeys(net.minecraft.class_310 client) {
        client.field_1690.field_1886.method_23481(false);
        client.field_1690.field_1904.method_23481(false);
        client.field_1690.field_1871.method_23481(false);
    }

    /**
     * Default overload: with nothing aimed the UI opens for action 1; action 0 never opens it.
     */
    private static void sendTargetedAction(net.minecraft.class_310 client, int action) {
        sendTargetedAction(client, action, true);
    }

    /**
     * Aimed player: send the action by player name. Aimed non-player entity: send only action 1,
     * keyed by the entity UUID string. Aimed at self: nothing. Nothing aimed: only action 1 with
     * the panel flag opens the screen.
     */
    private static void sendTargetedAction(net.minecraft.class_310 client, int action, boolean openPanelWithoutTarget) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1765 instanceof net.minecraft.class_3966 hit) {
            var target = hit.method_17782();
            if (target instanceof net.minecraft.class_1657 pl) {
                // Aiming at one's own entity sends nothing.
                if (pl == client.field_1724) return;
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new PlayerActionRequest(pl.method_5477().getString(), action));
                return;
            }
            if (action == 1) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new PlayerActionRequest(target.method_5667().toString(), 1));
            }
            return;
        }
        // With no screen open the Friendship UI is opened and player data is requested to fill it;
        // if another screen is open nothing happens.
        if (openPanelWithoutTarget && action == 1) {
            if (client.field_1755 == null) {
                client.method_1507(new FriendshipUIScreen());
                requestPlayerData();
            }
        }
    }

    /**
     * Prank on a player is delayed by PRANK_CHORD_GRACE_MS; other entities and the no-target panel
     * act at once. Example: a press at 1000 ms queues a send at 1160 ms, and pressing again first
     * restarts that delay with the new target.
     */
    private static void queuePrankAction(net.minecraft.class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1765 instanceof net.minecraft.class_3966 hit) {
            var target = hit.method_17782();
            if (target instanceof net.minecraft.class_1657 pl) {
                if (pl == client.field_1724) return;
                pendingPrankTarget = pl.method_5477().getString();
                pendingPrankSendAtMs = System.currentTimeMillis() + PRANK_CHORD_GRACE_MS;
                return;
            }
            // A non-player entity is pranked immediately by UUID string with no grace delay, and
            // any queued player prank is dropped.
            clearPendingPrank();
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new PlayerActionRequest(target.method_5667().toString(), 1));
            return;
        }
        // With nothing aimed any queued prank is dropped and the panel opens if no screen is open.
        clearPendingPrank();
        if (client.field_1755 == null) {
            client.method_1507(new FriendshipUIScreen());
            requestPlayerData();
        }
    }

    private static void flushPendingPrank(net.minecraft.class_310 client) {
        // A queued prank stays queued, not sent, while there is no player or world.
        if (pendingPrankTarget == null || client.field_1724 == null || client.field_1687 == null) return;
        if (System.currentTimeMillis() < pendingPrankSendAtMs) return;
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new PlayerActionRequest(pendingPrankTarget, 1));
        // Cleared after sending so each queued prank is sent exactly once.
        clearPendingPrank();
    }

    /**
     * Zeroing the deadline together with the target keeps the pair consistent; flushPendingPrank
     * checks the target first.
     */
    private static void clearPendingPrank() {
        pendingPrankTarget = null;
        pendingPrankSendAtMs = 0L;
    }

    public static void renderFriendshipHud(net.minecraft.class_332 ctx, net.minecraft.class_9779 tickCounter) {
        // Skip the HUD while the Friendship screen is open.
        if (net.minecraft.class_310.method_1551().field_1755 instanceof FriendshipUIScreen) return;
        // 联动期间只绘制屏幕边框，不在客户端拦截背包打开。
        renderLinkOverlay(ctx);
        // Messages are drawn after the border, so message boxes sit on top of it.
        renderHudMessages(ctx);
    }

    /**
     * 联动期间（主控或目标）在屏幕四边绘制双层半透明边框。
     */
    public static void renderLinkOverlay(net.minecraft.class_332 ctx) {
        // Shown to both the controller and the target while a link is active.
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1724 == null) return;
        boolean active = cn.dalsatia.friendship.client.action.FriendshipLinkClientState.isController(client.field_1724.method_5667())
            || cn.dalsatia.friendship.client.action.FriendshipLinkClientState.isTarget(client.field_1724.method_5667());
        if (!active) return;
        // w and h come from the window object returned by method_22683 and set where the border
        // strips fall.
        int w = client.method_22683().method_4486();
        int h = client.method_22683().method_4502();
        // 屏幕四边绘制半透明双层边框，不阻挡背包与准星。
        int outer = 0xAA60FFE0; // 外层：半透明青色。
        int inner = 0x6635AAFF; // 内层：半透明蓝色。
        // Outer strips are 4 pixels thick on every edge; the inner strips are 3 pixels thick, set
        // 4 pixels in. Example: with w = 480 the top inner strip covers x 4 to 476 and y 4 to 7.
        ctx.method_25294(0, 0, w, 4, outer);
        ctx.method_25294(0, h - 4, w, h, outer);
        ctx.method_25294(0, 0, 4, h, outer);
        ctx.method_25294(w - 4, 0, w, h, outer);
        ctx.method_25294(4, 4, w - 4, 7, inner);
        ctx.method_25294(4, h - 7, w - 4, h - 4, inner);
        ctx.method_25294(4, 4, 7, h - 4, inner);
        ctx.method_25294(w - 7, 4, w - 4, h - 4, inner);
    }

    public static void renderHudMessages(net.minecraft.class_332 ctx) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1724 == null) return;
        long now = System.currentTimeMillis();
        // A line is removed 500 ms after it expires, which matches the fade-out length below;
        // persistent lines are never removed here.
        HUD_LINES.removeIf(line -> line.expiresAtMs() != Long.MAX_VALUE && line.expiresAtMs() + 500L <= now);
        // Works on a copy so the per-frame carry hints are added without being stored in
        // HUD_LINES.
        java.util.List<HudLine> lines = new java.util.ArrayList<>(HUD_LINES);
        appendOperationHints(client, lines);
        if (lines.isEmpty()) return;
        // At most six lines are drawn, the newest ones.
        int maxLines = 6;
        // 处于语音群组时 HUD 右移。
        int baseX = IN_VOICE_GROUP ? 48 : 8;
        int lineHeight = 16;
        int gap = 3;
        int baseY = 10;
        java.util.List<HudLine> visible = new java.util.ArrayList<>();
        // Lines are filtered by creation time, and hidden tutorial lines are dropped before
        // trimming, so they do not take one of the six rows.
        for (HudLine line : lines) if (line.createdAtMs() <= now + 500L) {
            // 关闭教学提示时跳过 tone 7 行，它们也不参与行数裁剪。
            if (!showTutorials && line.tone() == 7) continue;
            visible.add(line);
        }
        // Keeps the last six, which are the newest because lines are appended at the end.
        int start = Math.max(0, visible.size() - maxLines);
        visible = visible.subList(start, visible.size());
        for (int i = 0; i < visible.size(); i++) {
            HudLine line = visible.get(i);
            // Rows are 19 pixels apart; example: the third row (i = 2) starts at y = 10 + 2 × 19 =
            // 48.
            int rowY = baseY + i * (lineHeight + gap);
            // Persistent lines and tones 4, 5, 7 and 8 are drawn fully opaque in place, with no
            // slide or fade.
            boolean noAnim = line.expiresAtMs() == Long.MAX_VALUE || line.tone() == 5 || line.tone() == 4 || line.tone() == 7 || line.tone() == 8;
            long age = now - line.createdAtMs();
            long expiryAge = line.expiresAtMs() - line.createdAtMs();
            long timeLeft = line.expiresAtMs() - now;
            // 滑入 + 淡出：入场 0.4 秒，离场 0.5 秒。
            int slideOffset;
            int alpha;
            if (noAnim) {
                slideOffset = 0;
                alpha = 255;
            } else {
                // Slides in from 300 pixels right over 400 ms; example: at age 200 ms the progress
                // is 0.5 and the offset is 150.
                float slideProgress = Math.min(1.0f, age / 400.0f);
                slideOffset = (int) (300.0f * (1.0f - slideProgress)); // 从右侧滑入。
                alpha = 255;
                // Fades over 500 ms once expired; example: 250 ms past expiry gives alpha 255 ×
                // 0.5 = 127.
                if (timeLeft <= 0) {
                    long fadeAge = -timeLeft;
                    alpha = (int) Math.max(0.0f, 255.0f * (1.0f - fadeAge / 500.0f));
                }
            }
            // A fully faded line is skipped but still keeps its row position.
            if (alpha <= 0) continue;
            int accent = hudColor(line.tone());
            String icon = hudIcon(line.tone());
            net.minecraft.class_2561 displayText = net.minecraft.class_2561.method_43470(icon + " ").method_10852(line.text());
            int textWidth = client.field_1772.method_27525(displayText);
            int boxX = baseX + slideOffset;
            // Box width is the text width plus 34 pixels of padding, capped at 280.
            int boxW = Math.min(280, textWidth + 34);
            int boxH = lineHeight;
            // Background opacity scales with the fade; example: alpha 255 gives 0x9A (154), alpha
            // 127 gives 76.
            int bgAlpha = (int) (0x9A * alpha / 255.0f);
            int bgColor = (bgAlpha << 24) | 0x202124;
            ctx.method_25294(boxX, rowY, boxX + boxW, rowY + boxH, bgColor);
            int edgeAlpha = (int) (0x44 * alpha / 255.0f);
            // A 1-pixel top edge in the accent colour at about a quarter of the background's
            // opacity.
            int edgeColor = (edgeAlpha << 24) | (accent & 0xFFFFFF);
            ctx.method_25294(boxX, rowY, boxX + boxW, rowY + 1, edgeColor);
            int barAlpha = 255;
            // The 3-pixel accent bar on the left stays fully opaque even while the rest of the
            // line fades.
            int barColor = (barAlpha << 24) | (accent & 0xFFFFFF);
            ctx.method_25294(boxX, rowY, boxX + 3, rowY + boxH, barColor);
            // Text uses the accent colour with the faded alpha in the top byte.
            int textColor = ((alpha & 0xFF) << 24) | (accent & 0xFFFFFF);
            ctx.method_27535(client.field_1772, displayText, boxX + 10, rowY + 3, textColor);
        }
    }

    /**
     * Tone 8 has an empty icon, so its text starts with a single space; unknown tones fall back to
     * a dot.
     */
    private static String hudIcon(int tone) {
        return switch (tone) {
            case 0 -> "ℹ";
            case 1 -> "✔";
            case 2 -> "⚠";
            case 3 -> "✘";
            case 4 -> "✦";
            case 5 -> "⇌";
            case 6 -> "🔥";
            case 7 -> "✿";
            case 8 -> ""; // 不显示图标
            case 9 -> "♪";
            default -> "●";
        };
    }

    /**
     * Carry hints are rebuilt every frame and never stored: carrying adds a tone 0 line, being
     * carried a tone 2 line, and their expiry of Long.MAX_VALUE keeps them static.
     */
    private static void appendOperationHints(net.minecraft.class_310 client, java.util.List<HudLine> lines) {
        net.minecraft.class_746 player = client.field_1724;
        if (player == null) return;
        java.util.UUID id = player.method_5667();
        long now = System.currentTimeMillis();
        if (cn.dalsatia.friendship.client.action.FriendshipCarryClientState.isCarrier(id)) {
            lines.add(new HudLine("message.friendship.hint_carrying", net.minecraft.class_2561.method_43471("message.friendship.hint_carrying"), 0, now, Long.MAX_VALUE));
        } else if (cn.dalsatia.friendship.client.action.FriendshipCarryClientState.isCarried(id)) {
            lines.add(new HudLine("message.friendship.hint_carried", net.minecraft.class_2561.method_43471("message.friendship.hint_carried"), 2, now, Long.MAX_VALUE));
        }
    }

    /**
     * Tones 0 and any unknown value share the light grey default.
     */
    private static int hudColor(int tone) {
        return switch (tone) {
            case 1 -> 0x7DFF9A;
            case 2 -> 0xFFD45C;
            case 3 -> 0xFF6A6A;
            case 4 -> 0xD68DFF;
            case 5 -> 0x66F3FF;
            case 6 -> 0xFFAA44;
            case 7 -> 0x88CCFF;
            case 8 -> 0xFF88AA;
            case 9 -> 0x66CCFF;
            default -> 0xE8E8E8;
        };
    }

    /**
     * Durations are in ticks at 50 ms each with a floor of 20 ticks. Example: 60 ticks expires
     * after 3000 ms, while 10 ticks is raised to 20 and expires after 1000 ms. Tone 8 never
     * expires and is cleared by a server message with zero duration.
     */
    private static void upsertHudLine(String key, int tone, int durationTicks, String... args) {
        Object[] translatedArgs = new Object[args.length];
        System.arraycopy(args, 0, translatedArgs, 0, args.length);
        net.minecraft.class_2561 text = net.minecraft.class_2561.method_43469(key, translatedArgs);
        long now = System.currentTimeMillis();
        long expiresAt;
        if (tone == 8) {
            // 永久状态：永不过期，由服务器显式清除。
            expiresAt = Long.MAX_VALUE;
        } else {
            expiresAt = now + Math.max(20, durationTicks) * 50L;
        }
        // An existing line with the same key is replaced in place, keeping its row and creation
        // time, so refreshes update text and expiry without reordering.
        for (int i = 0; i < HUD_LINES.size(); i++) {
            if (HUD_LINES.get(i).key().equals(key)) {
                // 已有同 key 行时更新内容，但保留原始创建时间，避免重播入场动画
                long origCreatedAt = HUD_LINES.get(i).createdAtMs();
                HUD_LINES.set(i, new HudLine(key, text, tone, origCreatedAt, expiresAt));
                return;
            }
        }
        // New keys are appended at the end; past six lines the oldest are dropped from the front.
        HUD_LINES.add(new HudLine(key, text, tone, now, expiresAt));
        while (HUD_LINES.size() > 6) HUD_LINES.remove(0);
    }

    /**
     * Each handler builds what it can on the receiving thread and then applies it through
     * client().execute, so all shared state is written on the client thread.
     */
    private void registerNetworkHandlers() {
        ClientPlayNetworking.registerGlobalReceiver(PairStatusPayload.ID, (payload, context) -> {
            // The snapshot is built from the payload before execute, so the client-thread task
            // only assigns and saves.
            PairStatus status = new PairStatus(payload);
            context.client().execute(() -> {
                // CURRENT_STATUS always points at the latest status received, and the whole cache
                // is written to disk after each update.
                CURRENT_STATUS = status;
                STATUS_CACHE.put(payload.target(), status);
                FriendshipClientCache.savePairStatus(STATUS_CACHE);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(PairEventsPayload.ID, (payload, context) -> {
            PairEvents ev = new PairEvents(payload);
            context.client().execute(() -> {
                // Same pattern as pair status: latest events become current, the cache is keyed by
                // target, and all of it is saved again.
                CURRENT_EVENTS = ev;
                EVENTS_CACHE.put(payload.target(), ev);
                FriendshipClientCache.savePairEvents(EVENTS_CACHE);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(PlayerDataPayload.ID, (payload, context) -> {
            // New collections are filled before execute and then swapped in whole, so readers
            // never see a half-filled map.
            java.util.HashSet<String> vis = new java.util.HashSet<>();
            java.util.concurrent.ConcurrentHashMap<String, PartnerInfo> info = new java.util.concurrent.ConcurrentHashMap<>();
            for (PlayerDataPayload.PartnerItem it : payload.partners()) {
                vis.add(it.name());
                info.put(it.name(), new PartnerInfo(it.name(), it.uuid(), it.online(), it.offlineSeconds(), it.relationState(), it.afk(), it.total()));
            }
            java.util.concurrent.ConcurrentHashMap<String, Boolean> skills = new java.util.concurrent.ConcurrentHashMap<>();
            for (PlayerDataPayload.SkillItem it : payload.skills()) skills.put(it.code(), it.on());
            java.util.concurrent.ConcurrentHashMap<String, Integer> settingsMap = new java.util.concurrent.ConcurrentHashMap<>();
            for (PlayerDataPayload.SettingsItem it : payload.settings()) settingsMap.put(it.key(), it.value());
            context.client().execute(() -> {
                // A missing or blank world id from the server falls back to a locally computed
                // one, and the caches below are reloaded for that world.
                FriendshipClientCache.switchToWorld(payload.worldId() != null && !payload.worldId().isBlank() ? payload.worldId() : FriendshipClientCache.computeWorldId());
                // 切换到当前世界的缓存并重新加载。
                STATUS_CACHE.clear(); EVENTS_CACHE.clear();
                // Both caches are cleared first so entries from the previous world do not survive
                // the reload.
                FriendshipClientCache.loadPairStatus(STATUS_CACHE);
                FriendshipClientCache.loadPairEvents(EVENTS_CACHE);
                FriendshipClientCache.loadNotes(PARTNER_NOTES);
                // PARTNER_INFO, SKILLS and PLAYER_SETTINGS are swapped by reference, while
                // VISIBLE_PARTNERS is cleared and refilled in place.
                VISIBLE_PARTNERS.clear(); VISIBLE_PARTNERS.addAll(vis); PARTNER_INFO = info; SKILLS = skills; PLAYER_SETTINGS = settingsMap;
                // A setting_tutorial of 0, or no value at all, shows tutorials; any other value
                // hides tone 7 lines.
                showTutorials = settingsMap.getOrDefault("setting_tutorial", 0) == 0;
                FriendshipClientCache.savePartnerInfo(PARTNER_INFO);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(ReviveStartedPayload.ID, (payload, context) -> {
            // 冷却时长由服务端下发
            context.client().execute(() -> {
                // The cooldown end is local wall-clock time; example: 30 seconds sent at 1000000
                // ms ends at 1030000 ms, and the 1000L factor makes the product a long.
                REVIVE_CD_UNTIL_MS = System.currentTimeMillis() + (payload.seconds() * 1000L);
                var mc = net.minecraft.class_310.method_1551();
                // 本地播放音效
                if (mc.field_1724 != null && mc.field_1687 != null) {
                    // Sound, floating item and particles are played only when a player and a world
                    // exist; the cooldown above is set either way.
                    mc.field_1724.method_5783(net.minecraft.class_3417.field_14931, 1.0f, 1.0f);
                    // 以徽章物品播放浮动物品动画
                    var stack = new net.minecraft.class_1799(cn.dalsatia.friendship.registry.ModItems.FRIENDSHIP_BADGE);
                    mc.field_1773.method_3189(stack);
                    // 在玩家周围向上散发徽章物品粒子
                    spawnReviveParticles(mc);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(TeleportStartedPayload.ID, (payload, context) -> {
            // Same cooldown calculation as revive, with no local effects.
            context.client().execute(() -> TELEPORT_CD_UNTIL_MS = System.currentTimeMillis() + (payload.seconds() * 1000L));
        });

        // HUD 消息：时长不大于 0 时移除同 key 的行
        ClientPlayNetworking.registerGlobalReceiver(HudMessagePayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                if (payload.durationTicks() <= 0) {
                    HUD_LINES.removeIf(line -> line.key().equals(payload.key()));
                } else {
                    // A positive duration adds or refreshes the line; its string arguments become
                    // translation arguments in upsertHudLine.
                    upsertHudLine(payload.key(), payload.tone(), payload.durationTicks(), payload.args().toArray(String[]::new));
                }
            });
        });

        // Render-thread visual arm swing: authoritative item transfer stays on the server.
        ClientPlayNetworking.registerGlobalReceiver(HandActionPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                var mc = net.minecraft.class_310.method_1551();
                if (mc.field_1687 == null) return;
                // The actor is looked up by UUID; an entity not loaded on this client is silently
                // ignored.
                var entity = mc.field_1687.method_18470(payload.actor());
                if (entity == null) return;
                // Hand 0 maps to field_5808 and every other value to field_5810.
                net.minecraft.class_1268 hand = payload.hand() == 0
                    ? net.minecraft.class_1268.field_5808
                    : net.minecraft.class_1268.field_5810;
                entity.method_23667(hand, true);
            });
        });

        // 打开设置界面
        ClientPlayNetworking.registerGlobalReceiver(OpenSettingsPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                var mc = net.minecraft.class_310.method_1551();
                // Ignored when there is no player, for example while the world is still loading.
                if (mc.field_1724 == null) return;
                FriendshipUIScreen.openWithSettings();
            });
        });

        // 接收服务端语音房实时状态
        ClientPlayNetworking.registerGlobalReceiver(VoiceGroupStatusPayload.ID, (payload, context) -> {
            // renderHudMessages reads this flag to shift the HUD right by 40 pixels.
            context.client().execute(() -> IN_VOICE_GROUP = payload.inGroup());
        });

        // 动作动画同步。
        ClientPlayNetworking.registerGlobalReceiver(ActionAnimationPayload.ID, (payload, context) -> {
            context.client().execute(() -> cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker.start(payload));
        });

        // 单人动作动画（按动作编号）
        ClientPlayNetworking.registerGlobalReceiver(SingleActionAnimationPayload.ID, (payload, context) -> {
            // Per-action and per-name animation requests both go to the tracker that
            // tickActionCamera reads each tick.
            context.client().execute(() -> cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker
                .startSingle(payload.player(), payload.action(), payload.durationTicks()));
        });

        // 按动画名称播放动作
        ClientPlayNetworking.registerGlobalReceiver(NamedActionAnimationPayload.ID, (payload, context) -> {
            context.client().execute(() -> cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker
                .startNamed(payload.player(), payload.animationName(), payload.durationTicks()));
        });

        // 同步载人状态，并在客户端挂载或解除骑乘。
        ClientPlayNetworking.registerGlobalReceiver(CarryStatePayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Carry state is recorded first so carrier and carried checks update even when the
                // entities are not loaded and mounting is skipped.
                cn.dalsatia.friendship.client.action.FriendshipCarryClientState.accept(payload);
                var world = context.client().field_1687;
                if (world == null) return;
                var mount = world.method_18470(payload.carrier());
                var rider = world.method_18470(payload.passenger());
                if (mount == null || rider == null) return;
                if (payload.carrying()) {
                    // Mounting and dismounting are mirrored locally from the server's flag; both
                    // entities must be loaded.
                    rider.method_5873(mount, true);
                } else {
                    rider.method_5848();
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(LinkStatePayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Shared link state is updated before the local reset, so an inactive payload
                // leaves isController and isTarget both false.
                FriendshipLinkClientState.accept(payload);
                if (!payload.active()) {
                    // 联动结束时立即收回客户端接管。
                    resetLocalLinkState(context.client());
                    return;
                }
                // Only the controller gets the 1.5 second casting timer and the cast animation,
                // action 8 for 30 ticks; the target takes its phase straight from the link state.
                if (context.client().field_1724 != null && payload.active()
                    && payload.controller().equals(context.client().field_1724.method_5667())) {
                    // 1.5 秒施法动画结束后才开始发送联动输入。
                    linkCameraSwitchAtMs = System.currentTimeMillis() + 1500L;
                    // 施法期间只播放动画；视角切换发生在动画后。
                    cn.dalsatia.friendship.client.action.FriendshipActionAnimationTracker
                        .startSingle(payload.controller(), 8, 30);
                }
            });
        });
    }

    /**
     * Spawns 24 item particles of the badge one block above the player; the horizontal velocities
     * are centred on zero by the 0.5 offset, while the vertical one adds 0.05 to push them upward.
     */
    private void spawnReviveParticles(net.minecraft.class_310 mc) {
        double x = mc.field_1724.method_23317();
        double y = mc.field_1724.method_23318() + 1.0;
        double z = mc.field_1724.method_23321();
        for (int i = 0; i < 24; i++) {
            double vx = (mc.field_1724.method_59922().method_43058() - 0.5) * 0.2;
            double vy = mc.field_1724.method_59922().method_43058() * 0.2 + 0.05;
            double vz = (mc.field_1724.method_59922().method_43058() - 0.5) * 0.2;
            mc.field_1687.method_8406(new net.minecraft.class_2392(net.minecraft.class_2398.field_11218, new net.minecraft.class_1799(cn.dalsatia.friendship.registry.ModItems.FRIENDSHIP_BADGE)), x, y, z, vx, vy, vz);
        }
    }

    /* ---------------------------------------------
     * Client-side data holders and helpers
     * --------------------------------------------- */
    @Environment(EnvType.CLIENT)
    public static final class PairStatus {
        /**
         * Immutable snapshot of one pair's status; the first constructor copies a payload field by
         * field and the second builds the same snapshot from separate values.
         */
        public final String target;
        public final int level;
        public final String levelName;
        public final int relationState;
        public final int today;
        public final int cap;
        public final boolean near;
        public final boolean nodamage;
        public final boolean teleport;
        public final int teleportCd;
        public final boolean reviveRecent;
        public final int total;
        public final int daysSince;
        public PairStatus(PairStatusPayload p) {
            this.target = p.target();
            this.level = p.level();
            this.levelName = p.levelName();
            this.relationState = p.relationState();
            this.today = p.today();
            this.cap = p.cap();
            this.near = p.near();
            this.nodamage = p.nodamage();
            this.teleport = p.teleport();
            this.teleportCd = p.teleportCd();
            this.reviveRecent = p.reviveRecent();
            this.total = p.total();
            this.daysSince = p.daysSince();
        }
        public PairStatus(String target, int level, String levelName, int relationState,
                          int today, int cap, boolean near, boolean nodamage,
                          boolean teleport, int teleportCd, boolean reviveRecent,
                          int total, int daysSince) {
            this.target = target;
            this.level = level;
            this.levelName = levelName;
            this.relationState = relationState;
            this.today = today;
            this.cap = cap;
            this.near = near;
            this.nodamage = nodamage;
            this.teleport = teleport;
            this.teleportCd = teleportCd;
            this.reviveRecent = reviveRecent;
            this.total = total;
            this.daysSince = daysSince;
        }
    }
    /**
     * Set on every tick by tickLinkClient: INACTIVE when not linked, CASTING before
     * linkCameraSwitchAtMs, CONTROLLING after it, TARGETED for the linked target; only CONTROLLING
     * sends input.
     */
    @Environment(EnvType.CLIENT)
    private enum LinkClientPhase { INACTIVE, CASTING, CONTROLLING, TARGETED }

    @Environment(EnvType.CLIENT)
    public static final class PairEvents {
        public final String target;
        public final List<EventItem> items;
        public final List<EventItem> memories;
        @Environment(EnvType.CLIENT)
        public static final class EventItem {
            public final int day; 
            public final String key;
            public EventItem(int d, String k) { day = d; key = k; }
        }
        /**
         * The payload constructor copies both lists into fresh ArrayLists, while the second
         * constructor keeps the given lists without copying.
         */
        public PairEvents(PairEventsPayload p) {
            this.target = p.target();
            this.items = new ArrayList<>();
            for (PairEventsPayload.EventItem it : p.items()) items.add(new EventItem(it.day(), it.key()));
            this.memories = new ArrayList<>();
            for (PairEventsPayload.EventItem it : p.memories()) memories.add(new EventItem(it.day(), it.key()));
        }
        public PairEvents(String target, List<EventItem> items, List<EventItem> memories) {
            this.target = target; this.items = items; this.memories = memories;
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class PartnerInfo {
        public final String name;
        public final java.util.UUID uuid;
        public final boolean online;
        public final long offlineSeconds;
        public final int relationState;
        public final boolean afk;
        public final int total;
        public PartnerInfo(String name, java.util.UUID uuid, boolean online, long offlineSeconds, int relationState, boolean afk, int total) {
            this.name = name; this.uuid = uuid; this.online = online; this.offlineSeconds = offlineSeconds;
            this.relationState = relationState; this.afk = afk; this.total = total;
        }
    }

    /* ---------------------------------------------
     * Outgoing helpers for UI interactions
     * --------------------------------------------- */
    public static void requestPairStatus(String target) {
        // Each helper sends one request packet and returns; answers arrive later through the
        // receivers registered above.
        ClientPlayNetworking.send(new PairStatusRequest(target));
    }

    public static void requestPairEvents(String target) {
        ClientPlayNetworking.send(new PairEventsRequest(target));
    }

    public static void requestPlayerData() {
        ClientPlayNetworking.send(new PlayerDataRequest());
    }

    public static void toggleSkill(String code, boolean on) {
        ClientPlayNetworking.send(new SkillToggleRequest(code, on));
    }

    /**
     * The no-argument form is what Shift+interact sends, with no target named.
     */
    public static void requestTeleport() {
        ClientPlayNetworking.send(new TeleportRequest());
    }

    public static void requestTeleport(String target) {
        // A null target is sent as an empty string, so the request always carries a string.
        ClientPlayNetworking.send(new TeleportRequest(target == null ? "" : target));
    }

    public static void requestFriendRelation(String target, int action) {
        // The action code is passed through unchanged.
        ClientPlayNetworking.send(new FriendRelationRequest(target, action));
    }
}

/*
 * Draws and drives the client-side friendship panel. On the left is a scrollable list of paired
 * partners. For the selected partner the code draws a card with the fire level and progress bar,
 * health, records or memories, skill toggles and action buttons. Every rect lives in the shared
 * static LAYOUT in a 1440×864 space: method_25394 fits that space to the window, turns the mouse
 * into layout units and draws under one translate-and-scale, while the click, drag, wheel and key
 * handlers convert coordinates the same way before hit-testing the same rects. Data is read from
 * static maps on FriendshipClient, and actions go out as request calls or payloads. Two overlay
 * panels (friend requests and settings) are chosen by activeSecondUI, and a dev-mode editor moves,
 * resizes and saves elements.
 */
package cn.dalsatia.friendship.client.screen;

import cn.dalsatia.friendship.FriendshipClient;
import cn.dalsatia.friendship.client.FriendshipClientCache;
import cn.dalsatia.friendship.common.FriendshipLevels;
import cn.dalsatia.friendship.core.FriendshipManager;
import cn.dalsatia.friendship.integration.IMBlockerCompat;
import cn.dalsatia.friendship.network.PlayerActionRequest;
import cn.dalsatia.friendship.network.PlayerSettingsRequest;
import cn.dalsatia.friendship.network.VoiceGroupActionPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Friendship main UI screen.
 *
 * <p>Uses {@link FriendshipUILayout} for pixel positioning of every element.
 * All elements can be individually repositioned via the in-game editor.
 *
 * <p><b>Controls</b>:
 * <ul>
 *   <li>ESC — close screen</li>
 *   <li>M (dev) — toggle layout editing mode</li>
 *   <li>I / K (dev) — shrink / grow GUI scale for current GUI setting</li>
 *   <li>B / N (dev) — shrink / grow font scale for current GUI setting</li>
 *   <li>H / Y (dev) — increase / decrease gains text line height in steps of 2px</li>
 *   <li>Editor: click = select, ↑↓←→ = move 1px (Shift = 10px), Ctrl + ↑↓←→ = resize</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class FriendshipUIScreen extends class_437 {

    /**
     * Shared by every instance of this screen and public, so element rects, per-GUI-setting scales
     * and the gains line height survive between openings; the key handlers, drag release, editor
     * exit and method_25432 write it back with save().
     */
    public static final FriendshipUILayout LAYOUT = new FriendshipUILayout();

    static {
        // Runs once when the class is first loaded, so LAYOUT holds its stored values before the
        // first instance asks it for any rect or scale.
        LAYOUT.load();
    }

    // ── Textures ───────────────────────────────────────────────

    private static final class_2960 BG_TEX          = class_2960.method_60655("friendship", "textures/ui/main_background.png");
    /**
     * The three sidebar entry textures are chosen per partner: FRIEND_TEX when the player entity
     * is found in the world and not marked AFK, FRIEND_AFK_TEX when PARTNER_INFO marks them AFK,
     * FRIEND_DISS_TEX when no entity is loaded.
     */
    private static final class_2960 FRIEND_TEX      = class_2960.method_60655("friendship", "textures/ui/siderbar_button_friend.png");
    private static final class_2960 FRIEND_AFK_TEX   = class_2960.method_60655("friendship", "textures/ui/siderbar_button_friend_afk.png");
    private static final class_2960 FRIEND_DISS_TEX = class_2960.method_60655("friendship", "textures/ui/siderbar_button_friend_diss.png");
    private static final class_2960 FRIEND_ADD_TEX  = class_2960.method_60655("friendship", "textures/ui/siderbar_button_friendadd.png");
    private static final class_2960 FIRE_TEX       = class_2960.method_60655("friendship", "textures/ui/siderbar_fire.png");
    private static final class_2960 HEADBOARD_TEX   = class_2960.method_60655("friendship", "textures/ui/main_headboard.png");
    private static final class_2960 STATUS_ON_TEX   = class_2960.method_60655("friendship", "textures/ui/main_status_on.png");
    private static final class_2960 STATUS_AFK_TEX  = class_2960.method_60655("friendship", "textures/ui/main_status_afk.png");
    private static final class_2960 STATUS_OFF_TEX  = class_2960.method_60655("friendship", "textures/ui/main_status_off.png");
    private static final class_2960 HEARTBOARD_TEX    = class_2960.method_60655("friendship", "textures/ui/main_heartboard.png");
    private static final class_2960 HEARTNUMBER_TEX   = class_2960.method_60655("friendship", "textures/ui/main_heartnumber.png");

    /**
     * The two memory tab textures also serve as generic buttons: the request panel, the settings
     * options and both confirm buttons reuse them, and the active tab, selected option or accept
     * button gets MEMORY_TAB2_TEX.
     */
    private static final class_2960 MEMORY_TAB1_TEX      = class_2960.method_60655("friendship", "textures/ui/memory_button1.png");
    private static final class_2960 MEMORY_TAB2_TEX      = class_2960.method_60655("friendship", "textures/ui/memory_button2.png");
    private static final class_2960 MEMORY_LEFT_TEX      = class_2960.method_60655("friendship", "textures/ui/memory_buttonleft.png");
    private static final class_2960 MEMORY_RIGHT_TEX     = class_2960.method_60655("friendship", "textures/ui/memory_buttonright.png");
    private static final class_2960 FIRE_BOARD_TEX      = class_2960.method_60655("friendship", "textures/ui/fire_friendship_board.png");
    private static final class_2960 FIRE_LOGO_TEX        = class_2960.method_60655("friendship", "textures/ui/fire_logo.png");
    private static final class_2960 FIRE_NUM_TEX         = class_2960.method_60655("friendship", "textures/ui/fire_number.png");
    private static final class_2960 TP_LOGO_TEX          = class_2960.method_60655("friendship", "textures/ui/tp_logo.png");
    private static final class_2960 LINK_LOGO_TEX        = class_2960.method_60655("friendship", "textures/ui/link_logo.png");
    private static final class_2960 PVE_LOGO_TEX         = class_2960.method_60655("friendship", "textures/ui/pve_logo.png");
    private static final class_2960 TOTEM_LOGO_TEX       = class_2960.method_60655("friendship", "textures/ui/totem_logo.png");
    private static final class_2960 SKILL_BTN_TEX        = class_2960.method_60655("friendship", "textures/ui/skill_button.png");
    private static final class_2960 SKILL_ON_TEX         = class_2960.method_60655("friendship", "textures/ui/skill_triggle_on.png");
    private static final class_2960 SKILL_OFF_TEX        = class_2960.method_60655("friendship", "textures/ui/skill_triggle_off.png");
    /**
     * Points at the same file as MEMORY_TAB1_TEX; only setting button 6 gets its own texture.
     */
    private static final class_2960 SETTING_BTN_TEX      = class_2960.method_60655("friendship", "textures/ui/memory_button1.png");
    private static final class_2960 SETTING_BTN6_TEX     = class_2960.method_60655("friendship", "textures/ui/setting_button6.png");

    /** Use resource-pack font (supports CJK characters). */
    private static final class_2960 CUSTOM_FONT = class_2960.method_60655("friendship", "default");

    // ── 2nd UI background ──────────────────────────────────────
    private static final class_2960 SECOND_UI_TEX  = class_2960.method_60655("friendship", "textures/ui/2nd_ui.png");

    // ── Base resolution ────────────────────────────────────────

    private static final int BASE_W = 1440;
    /**
     * Every LAYOUT rect is in this 1440×864 space; method_25394 maps it onto the screen through
     * one translate-and-scale, and each input handler maps mouse positions back into it before
     * hit-testing, so the two conversions must stay identical.
     */
    private static final int BASE_H = 864;

    // ── Layout constants (hardcoded – not user-adjustable) ─────

    /** Height of each partner entry button in the list. */
    private static final int ENTRY_H = 70;
    /** Vertical gap between partner entries. */
    private static final int ENTRY_GAP = 8;

    // ── State ──────────────────────────────────────────────────

    private int selectedIndex = 0;
    /**
     * Mouse position in layout units, refreshed at the start of each frame; drawButtonOverlay and
     * the tooltip hover tests read it, so hover feedback follows the last drawn frame.
     */
    private int mx = 0, my = 0;

    /**
     * Guards the one-time data request on the first frame of this instance; a new instance starts
     * false again and so requests again.
     */
    private boolean firstRequested = false;

    /** true = viewing memories, false = viewing gains records. */
    private boolean showMemories = false;
    /** Two-step delete confirmation: first click arms, second click confirms. */
    private boolean deleteConfirmPending = false;
    /** Name of the partner the pending delete was armed for. */
    private String deleteConfirmName = null;
    /** Current page of the gains records (0-based). */
    private int recordsPage = 0;
    /**
     * Editor resize handle grabbed on press: a handle name such as "nw" or "e", or null when the
     * press hit the element body, in which case a drag moves it instead.
     */
    private String editHandle = null;
    /**
     * Set only once a drag actually changes the selected element, so releasing the button saves
     * LAYOUT only after a real edit.
     */
    private boolean wasDragged = false;
    private boolean mouseHeld = false;

    /** Fast-refresh: 3s interval for first minute after screen open, then 10s. */
    private long screenOpenTime = Long.MAX_VALUE;
    /**
     * Time of the last automatic refresh; the starting 0 makes the first tick refresh immediately,
     * since any current time exceeds the interval.
     */
    private long lastAutoRefreshMs = 0;
    /**
     * Cleared when the user picks a different partner, which switches the tick interval to 10 s
     * even inside the first minute.
     */
    private boolean useFastRefresh = true;

    /**
     * Tooltip lines collected while drawing; the last matching hover test of the frame wins, and
     * the list is drawn and cleared after the matrix pop so it lands at screen coordinates.
     */
    private List<class_2561> pendingTooltip = null;
    /**
     * Unscaled screen-space mouse position, copied whenever a tooltip is registered so the
     * deferred draw can place it.
     */
    private int pendingTooltipScreenX, pendingTooltipScreenY;
    private int screenMouseX, screenMouseY;

    /**
     * Global GUI-based scale (default 0.5).
     * This scales the entire layout backdrop (background, buttons, text panels, etc.).
     * Range: 0.1 – 3.0. Adjust with I/K keys in dev mode.
     */
    private float globalScale = 0.5f;

    /**
     * Font scale, independent of the GUI scale.
     * Range: 0.2 – 3.0. Adjust with B/N keys in dev mode.
     */
    private float fontScale = 0.95f;

    /**
     * Maps the vanilla MC Accessibility GUI Scale option (0-4) to our
     * per-setting blend values.  Scale 0 = Auto maps to our index 0,
     * Scale 1 = 1×→ index 1, Scale 2 = 2× → index 2,
     * Scale 3 = 3× → index 3,  Scale 4 = 4× → index 4.
     */
    private int guiScaleIndex() {
        // Reads the client's GUI scale option and clamps it to 0–4, e.g. 6 → 4 and −1 → 0, so only
        // the keys ending in _0 through _4 are read or written by imgKey and fontKey.
        int gs = class_310.method_1551().field_1690.method_42474().method_41753();
        return Math.max(0, Math.min(4, gs));
    }

    /** The state key for the current GUI setting's image scale. */
    private String imgKey() { return "image_scale_gui_" + guiScaleIndex(); }

    /** The state key for the current GUI setting's font scale. */
    private String fontKey() { return "font_scale_gui_" + guiScaleIndex(); }

    /** Reload globalScale and fontScale from current GUI setting. */
    private void loadGuiScales() {
        // LAYOUT stores scales as integer percentages, so a stored 50 becomes globalScale 0.5 and
        // a stored 95 becomes fontScale 0.95 before the language factor.
        globalScale = LAYOUT.val(imgKey()) / 100.0f;
        fontScale = LAYOUT.val(fontKey()) / 100.0f;
        // Scale down the font for non-Chinese languages. The factor is not written back, so it is
        // applied again on each load.
        fontScale *= langFontFactor();
    }

    /** Language font factor: 0.73 (73% of the stored scale) for non-Chinese languages, else 1. */
    private float langFontFactor() {
        var langCode = class_310.method_1551().field_1690.field_1883;
        // A null language code also yields 1, so the font keeps its stored scale when no language
        // is set; e.g. a stored 95 becomes 0.95 × 0.73 = 0.6935 for a non-Chinese code.
        return (langCode != null && !langCode.startsWith("zh_")) ? 0.73f : 1f;
    }

    /** Scroll offset for the partner list (pixels). */
    private float scrollOffset = 0;
    /** Scroll velocity for inertial scrolling. */
    private float scrollVelocity = 0;

    // ── 2nd UI state ───────────────────────────────────────────
    /** 0=none, 1=request_ui, 2=settings_ui */
    private int activeSecondUI = 0;
    private boolean secondUIDragging = false;
    private int secondUIDragX = 0, secondUIDragY = 0;
    /** When true, main UI is hidden — only 2nd UI elements shown (dev mode jump). */
    private boolean secondUIOnly = false;

    /** Settings row ids for group editing */
    private static final String[] SETTINGS_CHILD_IDS = {
        "settings_row1_label", "settings_row1_opt1", "settings_row1_opt2",
        "settings_row2_label", "settings_row2_opt1", "settings_row2_opt2", "settings_row2_opt3",
        "settings_row3_label", "settings_row3_opt1", "settings_row3_opt2", "settings_row3_opt3",
        "settings_row4_label", "settings_row4_opt1", "settings_row4_opt2", "settings_confirm"
    };

    // ── Diary note editing ─────────────────────────────────────
    private boolean editingNote = false;
    private String noteBuffer = "";
    private String noteTargetName = "";

    // Fire button renew click tracking: per-day, play sound only first click
    private long lastRenewClickDay = -1;
    private int requestScrollOffset = 0;
    private float requestScrollVelocity = 0;

    /**
     * Opens the screen with the settings panel already shown.
     */
    public static void openWithSettings() {
        var screen = new FriendshipUIScreen();
        class_310.method_1551().method_1507(screen);
        // Set after opening: init() closes any 2nd UI
        screen.activeSecondUI = 2;
    }

    public FriendshipUIScreen() {
        super(class_2561.method_43471("screen.friendship.title"));
    }

    // ── Lifecycle ──────────────────────────────────────────────

    @Override
    protected void method_25426() {
        // Every call of this hook resets the refresh timer, closes any open panel and reloads both
        // scales for the current GUI setting, so a changed GUI scale option takes effect the next
        // time it runs.
        super.method_25426();
        // Whitelist this screen class so IM Blocker won't redirect it to its config UI.
        IMBlockerCompat.registerFriendshipScreenWhitelist();
        // Reset fast-refresh timer on each screen open
        screenOpenTime = System.currentTimeMillis();
        lastAutoRefreshMs = 0;
        useFastRefresh = true;
        // Closing the panel here is the reason openWithSettings can only set activeSecondUI after
        // the screen is shown.
        closeSecondUI();
        loadGuiScales();
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * Draw a texture scaled to fit within the element rect while KEEPING
     * the texture's aspect ratio (may have gaps on left/right or top/bottom).
     */
    private void drawTextureFit(class_332 ctx, class_2960 id,
                                int elemX, int elemY, int elemW, int elemH,
                                int texW, int texH) {
        // A zero or negative element size draws nothing, which also keeps the fit factor from
        // becoming zero.
        if (elemW <= 0 || elemH <= 0) return;
        // The smaller axis ratio makes the whole texture fit; e.g. a 190×74 texture in a 380×100
        // rect gives min(2.0, 1.351) = 1.351, drawn at 257×100 and offset (380 − 257) / 2 = 61
        // units to centre it horizontally.
        float fit = Math.min((float) elemW / texW, (float) elemH / texH);
        int dw = Math.round(texW * fit);
        int dh = Math.round(texH * fit);
        int dx = elemX + (elemW - dw) / 2;
        int dy = elemY + (elemH - dh) / 2;
        // texW and texH are passed as both the source region and the texture size, so giving the
        // real image size shows the whole image once, stretched to dw×dh.
        ctx.method_25293(id, dx, dy, dw, dh, 0, 0, texW, texH, texW, texH);
    }

    /**
     * Draw a player skin face crop (8x8 head at texture offset 8,8 and
     * hat at 40,8) scaled to fill the given rect.
     */
    private void drawPlayerHead(class_332 ctx, class_2960 skinTex, int x, int y, int w, int h) {
        // Nothing is drawn when no skin texture is known yet; the caller still draws the headboard
        // frame over the empty rect.
        if (skinTex == null || w <= 0 || h <= 0) return;
        // Draw the 8x8 head area stretched to fill the rect
        ctx.method_25293(skinTex, x, y, w, h, 8, 8, 8, 8, 64, 64);
        // Draw the hat overlay on top at same position
        ctx.method_25293(skinTex, x, y, w, h, 40, 8, 8, 8, 64, 64);
    }

    /** Draw a thin white border frame around a button rect when mouse is hovering. Skipped in edit mode. */
    private void drawButtonOverlay(class_332 ctx, int x, int y, int w, int h) {
        // The test is inclusive on all four edges and compares against mx/my in layout units, so
        // x, y, w, h must be layout coordinates; in the editor no hover frame is drawn so element
        // outlines stay readable.
        if (mx >= x && mx <= x + w && my >= y && my <= y + h && !LAYOUT.editing) {
            fillBorder(ctx, x, y, x + w, y + h, 0xFFFFFFFF, 1);
        }
    }

    /**
     * Draw a texture rotated 180° within the element rect while keeping
     * natural proportions (aspect-ratio fit).
     */
    private void drawTextureFit180(class_332 ctx, class_2960 id,
                                   int elemX, int elemY, int elemW, int elemH,
                                   int texW, int texH) {
        if (elemW <= 0 || elemH <= 0) return;
        float fit = Math.min((float) elemW / texW, (float) elemH / texH);
        int dw = Math.round(texW * fit);
        int dh = Math.round(texH * fit);
        int dx = elemX + (elemW - dw) / 2;
        int dy = elemY + (elemH - dh) / 2;
        // Starting the source region at (texW, texH) with negative width and height samples the
        // texture backwards on both axes, which flips it horizontally and vertically, i.e. a 180°
        // turn; size and centring match drawTextureFit.
        ctx.method_25293(id, dx, dy, dw, dh, texW, texH, -texW, -texH, texW, texH);
    }

    /**
     * Returns the fire level texture:
     * <ul>
     *   <li>black=false : colored texture fire_level{level}.png</li>
     *   <li>black=true, level&gt;=1 : black texture fire_level{level}b.png</li>
     *   <li>black=true, level==0 : same colored texture</li>
     * </ul>
     */
    private class_2960 fireLevelTexture(int level, boolean black) {
        // Levels outside 0–6 are clamped, e.g. 9 → 6 and −1 → 0, so the path always names one of
        // the seven level images.
        int clamped = Math.max(0, Math.min(6, level));
        // Level 0 never gets the b suffix, so asking for its black form returns the coloured
        // image.
        String suffix = (black && clamped >= 1 && clamped <= 6) ? "b" : "";
        return class_2960.method_60655("friendship", "textures/fire/fire_level" + clamped + suffix + ".png");
    }

    /** Updates scroll position with smooth inertial easing. */
    private void updateScroll() {
        // The partner list is rebuilt each frame so the scroll limit follows partners joining,
        // leaving or changing state.
        var partners = collectPartners();
        int totalH = partners.size() * (ENTRY_H + ENTRY_GAP);
        int flh = LAYOUT.h("friend_list");
        // The list can scroll until its end, plus one gap and 8 units of padding, is visible; e.g.
        // 10 partners give 10 × 78 = 780, and a 400-unit list allows 780 − 400 + 8 + 8 = 396. A
        // list shorter than the box gives 0 and cannot scroll.
        float maxScroll = Math.max(0, totalH - flh + ENTRY_GAP + 8);

        // Apply and decay velocity (inertia)
        scrollOffset += scrollVelocity;
        // Velocity keeps 82% each frame, so one wheel notch of 10 moves 10, 8.2, 6.7, … and is
        // zeroed after about 16 frames, travelling roughly 53 units in all.
        scrollVelocity = (float) (scrollVelocity * 0.82);

        // Stop very small velocities to avoid infinite tiny drifts
        if (Math.abs(scrollVelocity) < 0.5) scrollVelocity = 0;

        // Smooth clamp at boundaries (elastic ease-out)
        if (scrollOffset < 0) {
            // Past either end the offset moves a quarter of the remaining distance back each frame
            // and velocity is dropped, giving a spring-back; e.g. −40 becomes −30, −22.5, … and
            // snaps to 0 once within 0.5.
            scrollOffset += (0 - scrollOffset) * 0.25f;
            if (Math.abs(scrollOffset) < 0.5) scrollOffset = 0;
            scrollVelocity = 0;
        }
        if (scrollOffset > maxScroll) {
            scrollOffset += (maxScroll - scrollOffset) * 0.25f;
            if (Math.abs(scrollOffset - maxScroll) < 0.5) scrollOffset = maxScroll;
            scrollVelocity = 0;
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // uiScale fits the base space to the GLFW window and globalScale shrinks it further; e.g.
        // a 1920×1080 window gives min(1.333, 1.25) = 1.25, and with globalScale 0.5 the total is
        // 0.625, so displayW = 1440 × 0.625 = 900, centred in this screen's width.
        float baseScale = uiScale();
        float totalScale = baseScale * globalScale;
        float displayW = BASE_W * totalScale;
        float displayH = BASE_H * totalScale;
        int uiX = Math.round((this.field_22789 - displayW) / 2f);
        int uiY = Math.round((this.field_22790 - displayH) / 2f);

        // Inverse of the translate-and-scale applied below: a mouse 100 units right of uiX at
        // total scale 0.625 maps to layout x 160. The click, drag and wheel handlers repeat this
        // formula.
        mx = (int) ((mouseX - uiX) / totalScale);
        my = (int) ((mouseY - uiY) / totalScale);
        screenMouseX = mouseX;
        screenMouseY = mouseY;

        // Both scroll animations advance once per drawn frame, so their speed and decay follow the
        // frame rate rather than time.
        updateScroll();
        // Also update request list scroll every frame for smooth animation
        updateRequestScroll();

        FriendshipClient.updateSkinCache();

        var partners = collectPartners();
        int useIdx = selectedIndex;

        FriendshipClient.PairStatus curSt = FriendshipClient.currentStatus();
        int lvlBg = 0;
        // The backdrop tint uses the pair level only when the cached status belongs to the
        // selected partner; otherwise it falls back to the level-0 colour.
        if (curSt != null && useIdx >= 0 && useIdx < partners.size()) {
            PartnerEntry selP = partners.get(useIdx);
            if (selP.name.equals(curSt.target)) lvlBg = curSt.level;
        }
        // Filled before the matrix push, so the tint covers the whole screen rather than only the
        // scaled layout area.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, dynamicBgColor(lvlBg));

        // Everything until the matching pop near the end of this method is drawn in layout units.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(uiX, uiY, 0);
        ctx.method_51448().method_22905(totalScale, totalScale, 1);

        // First frame only: asks for player data, shows any cached status and events for the
        // selected partner at once, then requests fresh ones so the cache is replaced when replies
        // arrive.
        if (!firstRequested) {
            FriendshipClient.requestPlayerData();
            if (partners.size() > 0) {
                // Only the local useIdx is clamped to 0 here; selectedIndex itself keeps its
                // value.
                if (useIdx < 0 || useIdx >= partners.size()) useIdx = 0;
                PartnerEntry sel0 = partners.get(useIdx);
                // Use cached data if available (already received)
                var cachedSt = FriendshipClient.STATUS_CACHE.get(sel0.name);
                if (cachedSt != null) FriendshipClient.CURRENT_STATUS = cachedSt;
                var cachedEv = FriendshipClient.EVENTS_CACHE.get(sel0.name);
                if (cachedEv != null) FriendshipClient.CURRENT_EVENTS = cachedEv;
                // Always re-request to refresh
                FriendshipClient.requestPairStatus(sel0.name);
                FriendshipClient.requestPairEvents(sel0.name);
            }
            firstRequested = true;
        }

        // sel is null when the list is empty or selectedIndex is past its end, e.g. after a
        // partner left; most of the partner card is then skipped and the placeholder text may
        // show.
        PartnerEntry sel = (useIdx >= 0 && useIdx < partners.size()) ? partners.get(useIdx) : null;
        String self = class_310.method_1551().field_1724 != null
                ? class_310.method_1551().field_1724.method_5477().getString() : "";
        FriendshipClient.PairStatus st = FriendshipClient.currentStatus();
        // hasStatus guards every block that reads fields of st, since the status returned may
        // belong to a different partner than the one selected.
        boolean hasStatus = st != null && sel != null && sel.name.equals(st.target);

        // In dev-only panel mode the whole main view, including its hover tooltips, is skipped;
        // only the editor overlay and the open panel are drawn.
        if (!secondUIOnly) {
        // ── Draw background ──────────────────────────────────
        drawTextureFit(ctx, BG_TEX, LAYOUT.x("background"), LAYOUT.y("background"),
                LAYOUT.w("background"), LAYOUT.h("background"), 1440, 864);

        // ── Semi-transparent friend list background ──
        int flx = LAYOUT.x("friend_list"), fly = LAYOUT.y("friend_list");
        int flw = LAYOUT.w("friend_list"), flh = LAYOUT.h("friend_list");
        // A faint white wash (alpha 0x22) marks the list area behind the entries.
        ctx.method_25294(flx, fly, flx + flw, fly + flh, 0x22FFFFFF);

        // ── Partner entries ──────────────────────────────────

        int fx = LAYOUT.x("friend_1"), fw = LAYOUT.w("friend_1");
        // Entries are laid out from friend_1's top at a fixed pitch of 78 units; friend_1's x and
        // width are reused for every row.
        int entryBaseY = LAYOUT.y("friend_1");

        // ── Fire button (only when partners exist) ───────────
        if (!partners.isEmpty()) {
            drawTextureFit(ctx, FIRE_TEX, LAYOUT.x("sidebar_fire"), LAYOUT.y("sidebar_fire"),
                    LAYOUT.w("sidebar_fire"), LAYOUT.h("sidebar_fire"), 80, 60);
            drawButtonOverlay(ctx, LAYOUT.x("sidebar_fire"), LAYOUT.y("sidebar_fire"),
                    LAYOUT.w("sidebar_fire"), LAYOUT.h("sidebar_fire"));
        }

        // ── "Add friend" button (always visible) ─────────────
        drawTextureFit(ctx, FRIEND_ADD_TEX, LAYOUT.x("friend_add"), LAYOUT.y("friend_add"),
                LAYOUT.w("friend_add"), LAYOUT.h("friend_add"), 190, 74);
        drawButtonOverlay(ctx, LAYOUT.x("friend_add"), LAYOUT.y("friend_add"),
                LAYOUT.w("friend_add"), LAYOUT.h("friend_add"));

        // ── Fire friendship board (fire mark + number bar, always shown) ──
        drawTextureFit(ctx, FIRE_BOARD_TEX,
                LAYOUT.x("fire_friendship_board"), LAYOUT.y("fire_friendship_board"),
                LAYOUT.w("fire_friendship_board"), LAYOUT.h("fire_friendship_board"), 523, 34);
        // ── Fire logo (always shown) ──
        drawTextureFit(ctx, FIRE_LOGO_TEX,
                LAYOUT.x("fire_logo"), LAYOUT.y("fire_logo"),
                LAYOUT.w("fire_logo"), LAYOUT.h("fire_logo"), 780, 1028);
        // ── Fire level display (always shown: level 0 when unpaired) ──
        {
            // Without a matching status the current spark shows level 0 and no next-level spark is
            // drawn.
            int fireLevel = hasStatus ? st.level : 0;
            drawTextureFit(ctx, fireLevelTexture(fireLevel, false),
                    LAYOUT.x("spark_current"), LAYOUT.y("spark_current"),
                    LAYOUT.w("spark_current"), LAYOUT.h("spark_current"), 480, 480);
            // At level 6 there is no next level, so only the current spark is shown.
            if (hasStatus && fireLevel < 6) {
                drawTextureFit(ctx, fireLevelTexture(fireLevel + 1, true),
                        LAYOUT.x("spark_next"), LAYOUT.y("spark_next"),
                        LAYOUT.w("spark_next"), LAYOUT.h("spark_next"), 480, 480);
            }
        }
        // ── Fire number (progress fill: 0–46 segments) ──
        {
            int filledFire = 0;
            if (st != null && sel != null && sel.name.equals(st.target)) {
                // The level is capped at the last threshold index before it is used to index
                // THRESHOLDS.
                int lvl = Math.min(st.level, FriendshipLevels.THRESHOLDS.length - 1);
                // At or past the last threshold the bar is full; otherwise progress is the share
                // of the way from this level's threshold to the next.
                if (lvl >= FriendshipLevels.THRESHOLDS.length - 1) {
                    filledFire = 46;
                } else {
                    int cur = FriendshipLevels.THRESHOLDS[lvl];
                    int next = FriendshipLevels.THRESHOLDS[lvl + 1];
                    // E.g. thresholds 100 and 200 with total 150 give 0.5, i.e. 23 of 46 segments;
                    // Math.max(1, …) keeps equal thresholds from dividing by zero, and the clamp
                    // keeps any total outside the range within 0–46.
                    float progress = (float)(st.total - cur) / Math.max(1, next - cur);
                    filledFire = Math.min(46, Math.max(0, (int) (progress * 46)));
                }
            }
            if (filledFire > 0) {
                // Draws only the filled share of both the element width and the 460×10 source
                // strip, so 23 segments show the left 230 texture pixels across half the width
                // instead of squeezing the whole bar.
                ctx.method_25293(FIRE_NUM_TEX,
                        LAYOUT.x("fire_number"), LAYOUT.y("fire_number"),
                        LAYOUT.w("fire_number") * filledFire / 46, LAYOUT.h("fire_number"),
                        0, 0, (460 * filledFire / 46), 10,
                        460, 10);
            }
        }

        if (sel != null) {
            // ── Player avatar (8x8 head + hat from skin, fits full texture) ──
            class_2960 skinTex = FriendshipClient.skinOf(sel.name);
            // The head goes first with a 4-unit inset on each side, so the headboard frame drawn
            // next overlaps its edges.
            if (skinTex != null) {
                int avX = LAYOUT.x("headboard"), avY = LAYOUT.y("headboard");
                int avW = LAYOUT.w("headboard"), avH = LAYOUT.h("headboard");
                int pad = 4;
                drawPlayerHead(ctx, skinTex, avX + pad, avY + pad, avW - pad * 2, avH - pad * 2);
            }

            // ── Avatar board + status icon ──
            drawTextureFit(ctx, HEADBOARD_TEX,
                    LAYOUT.x("headboard"), LAYOUT.y("headboard"),
                    LAYOUT.w("headboard"), LAYOUT.h("headboard"), 124, 124);

            // ── Status icon (overlay) ──
            class_2960 stTex;
            // Online here means the player entity is loaded in the client world; the AFK flag
            // comes from PARTNER_INFO and only matters when an entry exists.
            if (sel.entity != null) {
                FriendshipClient.PartnerInfo info = FriendshipClient.PARTNER_INFO.get(sel.name);
                stTex = (info != null && info.afk) ? STATUS_AFK_TEX : STATUS_ON_TEX;
            } else {
                stTex = STATUS_OFF_TEX;
            }
            drawTextureFit(ctx, stTex,
                    LAYOUT.x("status_icon"), LAYOUT.y("status_icon"),
                    LAYOUT.w("status_icon"), LAYOUT.h("status_icon"), 44, 24);

            // ── Stats area: heart + gains/memories ──
            if (st != null && sel.name.equals(st.target)) {

                // ── Heart board + number (online only) ──
                if (sel.entity != null) {
                    drawTextureFit(ctx, HEARTBOARD_TEX,
                            LAYOUT.x("heartboard"), LAYOUT.y("heartboard"),
                            LAYOUT.w("heartboard"), LAYOUT.h("heartboard"), 222, 34);

                    float hpCur = 0, hpMax = 20;
                    if (sel.entity != null) {
                        hpCur = sel.entity.method_6032();
                        hpMax = sel.entity.method_6063();
                    }
                    // Health comes from the partner's entity: 10 of 20 gives pct 0.5, i.e. 10 of
                    // 20 segments and the left 80 of 160 source pixels; Math.max(1, hpMax) avoids
                    // division by zero and min(1, …) caps health above the maximum.
                    float pct = Math.min(1, hpCur / Math.max(1, hpMax));
                    int filledHeart = Math.min(20, Math.max(0, (int) (pct * 20)));
                    if (filledHeart > 0) {
                        ctx.method_25293(HEARTNUMBER_TEX,
                                LAYOUT.x("heartnumber"), LAYOUT.y("heartnumber"),
                                LAYOUT.w("heartnumber") * filledHeart / 20, LAYOUT.h("heartnumber"),
                                0, 0,
                                (160 * filledHeart / 20), 10,
                                160, 10);
                    }
                }

                // ── Gains/Memories texture buttons (always shown for paired players) ──
                drawGainsTextures(ctx);
            }
        }

        // ── Skill triggers + TP (paired partners; off texture when locked) ──
        if (hasStatus && st.relationState == 3) {
            String[] triggleIds = {"skill_triggle1", "skill_triggle2", "skill_triggle3"};
            String[] triggleCodes = {"nodamage", "link", "revive"};
            // Levels at which each toggle unlocks, matched by index with the ids and codes; the
            // click handler repeats these three arrays and the tooltip table repeats the levels.
            int[] triggleUnlock = {1, 3, 4};
            for (int ti = 0; ti < triggleIds.length; ti++) {
                boolean unlocked = st.level >= triggleUnlock[ti];
                // A skill missing from SKILLS counts as on, but a locked skill always shows the
                // off texture whatever its stored value.
                boolean on = unlocked && FriendshipClient.SKILLS.getOrDefault(triggleCodes[ti], true);
                drawTextureFit180(ctx, on ? SKILL_ON_TEX : SKILL_OFF_TEX,
                        LAYOUT.x(triggleIds[ti]), LAYOUT.y(triggleIds[ti]),
                        LAYOUT.w(triggleIds[ti]), LAYOUT.h(triggleIds[ti]), 82, 44);
                drawButtonOverlay(ctx, LAYOUT.x(triggleIds[ti]), LAYOUT.y(triggleIds[ti]),
                        LAYOUT.w(triggleIds[ti]), LAYOUT.h(triggleIds[ti]));
            }

            // ── skill_button2 (TP button + tp_logo) ──
            boolean tpUnlocked = st.level >= 2;
            drawTextureFit(ctx, SKILL_BTN_TEX,
                    LAYOUT.x("skill_button2"), LAYOUT.y("skill_button2"),
                    LAYOUT.w("skill_button2"), LAYOUT.h("skill_button2"), 83, 44);
            drawTextureFit(ctx, TP_LOGO_TEX,
                    LAYOUT.x("tp_logo"), LAYOUT.y("tp_logo"),
                    LAYOUT.w("tp_logo"), LAYOUT.h("tp_logo"), 16, 16);
            drawButtonOverlay(ctx, LAYOUT.x("skill_button2"), LAYOUT.y("skill_button2"),
                    LAYOUT.w("skill_button2"), LAYOUT.h("skill_button2"));

            // setting_button1-6
            for (int si = 1; si <= 6; si++) {
                class_2960 tex = (si == 6) ? SETTING_BTN6_TEX : SETTING_BTN_TEX;
                drawTextureFit(ctx, tex,
                        LAYOUT.x("setting_button" + si), LAYOUT.y("setting_button" + si),
                        LAYOUT.w("setting_button" + si), LAYOUT.h("setting_button" + si), 90, 50);
                drawButtonOverlay(ctx, LAYOUT.x("setting_button" + si), LAYOUT.y("setting_button" + si),
                        LAYOUT.w("setting_button" + si), LAYOUT.h("setting_button" + si));
            }

            // link_logo + pve_logo + totem_logo
            drawTextureFit(ctx, LINK_LOGO_TEX,
                    LAYOUT.x("link_logo"), LAYOUT.y("link_logo"),
                    LAYOUT.w("link_logo"), LAYOUT.h("link_logo"), 584, 572);
            drawTextureFit(ctx, PVE_LOGO_TEX,
                    LAYOUT.x("pve_logo"), LAYOUT.y("pve_logo"),
                    LAYOUT.w("pve_logo"), LAYOUT.h("pve_logo"), 756, 488);
            drawTextureFit(ctx, TOTEM_LOGO_TEX,
                    LAYOUT.x("totem_logo"), LAYOUT.y("totem_logo"),
                    LAYOUT.w("totem_logo"), LAYOUT.h("totem_logo"), 16, 16);
        }

        // ── Render each partner entry ────────────────────
        for (int i = 0; i < partners.size(); i++) {
            PartnerEntry e = partners.get(i);
            // Must match the click handler: entry i sits at friend_1.y + 78 × i minus the scroll
            // offset truncated to an int.
            int ey = entryBaseY + i * (ENTRY_H + ENTRY_GAP) - (int) scrollOffset;

            // Rows even partly outside the list rect are skipped rather than clipped, so the edge
            // rows appear and disappear whole while scrolling.
            if (ey < fly || ey + ENTRY_H > fly + flh) continue;

            class_2960 btnTex;
            if (e.entity != null) {
                FriendshipClient.PartnerInfo info = FriendshipClient.PARTNER_INFO.get(e.name);
                btnTex = (info != null && info.afk) ? FRIEND_AFK_TEX : FRIEND_TEX;
            } else {
                btnTex = FRIEND_DISS_TEX;
            }

            drawTextureFit(ctx, btnTex, fx, ey, fw, ENTRY_H, 230, 70);
            drawButtonOverlay(ctx, fx, ey, fw, ENTRY_H);

            // The selected row gets a brighter 2-unit frame (alpha 0x88 vs 0x44), drawn over any
            // hover frame.
            fillBorder(ctx, fx, ey, fx + fw, ey + ENTRY_H,
                    i == useIdx ? 0x88FFFFFF : 0x44FFFFFF, 2);

            String dn = FriendshipClient.displayName(e.name);
            // Names longer than 13 chars are cut to 13 plus an ellipsis, e.g. a 16-char name keeps
            // its first 13.
            if (dn.length() > 13) dn = dn.substring(0, 13) + "…";
            int tw = textWidth(dn);
            int fh = fontR().field_2000;
            // Most labels in this file use the same placement: centre by measured width, then move
            // left by a tenth of the box width plus 2 and up by a fifteenth of its height; e.g. a
            // 230-wide, 70-high box shifts 25 left and 4 up.
            drawColoredT(ctx, fx + (fw - tw) / 2 - fw / 10 - 2, ey + (ENTRY_H - fh) / 2 - ENTRY_H / 15,
                    class_2561.method_43470(dn), i == useIdx ? 0xFFFFFFAA : 0xFFFFFFFF);
        }

        // ── "Add friend" text overlay (above column) ──────
        {
            int ax = LAYOUT.x("friend_add"), ay = LAYOUT.y("friend_add");
            int aw = LAYOUT.w("friend_add"), ah = LAYOUT.h("friend_add");
            class_2561 addText = class_2561.method_43471("screen.friendship.friend_add");
            int atw = textWidth(addText);
            int nr = -(aw / 10) - 2;
            int afh = fontR().field_2000;
            drawColoredT(ctx, ax + (aw - atw) / 2 + nr, ay + (ah - afh) / 2 - ah / 15,
                    addText, 0xFFFFFFFF);
        }

        // ── "No friends" placeholder text on friend_list ─
        if (sel == null) {
            if (partners.isEmpty()) {
                int nfx = LAYOUT.x("no_friends_text"), nfy = LAYOUT.y("no_friends_text");
                int nfw = LAYOUT.w("no_friends_text"), nfh = LAYOUT.h("no_friends_text");
                class_2561 line1 = class_2561.method_43471("screen.friendship.no_friends_line1");
                class_2561 line2 = class_2561.method_43471("screen.friendship.no_friends_line2");
                int l1w = textWidth(line1);
                int l2w = textWidth(line2);
                int nr = -(nfw / 10) - 2;
                int lh = fontR().field_2000;
                // The two placeholder lines centre in the top and bottom halves of the element
                // respectively, both with the usual left nudge.
                drawColoredT(ctx, nfx + (nfw - l1w) / 2 + nr, nfy + (nfh / 2 - lh) / 2,
                        line1, 0xFF000000);
                drawColoredT(ctx, nfx + (nfw - l2w) / 2 + nr, nfy + nfh / 2 + (nfh / 2 - lh) / 2,
                        line2, 0xFF000000);
            }
        } else {
            // ── Player name (centered; tooltip is separate) ──
            {
                int pnx = LAYOUT.x("player_name"), pny = LAYOUT.y("player_name");
                int pnw = LAYOUT.w("player_name"), pnh = LAYOUT.h("player_name");
                // The note editor replaces the name only while the note being edited belongs to
                // the selected partner.
                if (editingNote && sel.name.equals(noteTargetName)) {
                    int textH = fontR().field_2000;
                    // Box width uses 4 Chinese chars at current font scale, + 100px padding
                    float txtScale = fontScale / globalScale;
                    int maxTW = textWidth("字字字字");
                    int uiMaxW = Math.round(maxTW * txtScale);
                    // A trailing | acts as the caret; it is counted in the width, so the box grows
                    // once the note outgrows the four-char minimum.
                    String displayTxt = noteBuffer + "|";
                    int curTW = textWidth(displayTxt);
                    int uiCurW = Math.round(curTW * txtScale);
                    int boxW = Math.max(uiMaxW, uiCurW) + 100;
                    int boxX = pnx + (pnw - boxW) / 2 + 20;
                    // A dark translucent box first, then the text, then four 2-unit yellow edges
                    // around the box.
                    ctx.method_25294(boxX - 4, pny - 2, boxX + boxW + 4, pny + pnh + 2, 0x88000000);
                    drawColoredT(ctx, pnx + (pnw - curTW) / 2 - pnw / 10 - 2, pny + (pnh - textH) / 2 - pnh / 15,
                            class_2561.method_43470(displayTxt), 0xFFFFFFFF);
                    ctx.method_25294(boxX - 4, pny - 2, boxX - 2, pny + pnh + 2, 0xFFFFFF00);
                    ctx.method_25294(boxX + boxW + 2, pny - 2, boxX + boxW + 4, pny + pnh + 2, 0xFFFFFF00);
                    ctx.method_25294(boxX - 4, pny - 2, boxX + boxW + 4, pny, 0xFFFFFF00);
                    ctx.method_25294(boxX - 4, pny + pnh, boxX + boxW + 4, pny + pnh + 2, 0xFFFFFF00);
                } else {
                    String displayName = FriendshipClient.displayName(sel.name);
                    int pnTw = textWidth(displayName);
                    int nr = -(pnw / 10) - 2;
                    drawColoredT(ctx, pnx + (pnw - pnTw) / 2 + nr, pny + (pnh - fontR().field_2000) / 2 - pnh / 15,
                            class_2561.method_43470(displayName),
                            displayName.equals(sel.name) ? 0xFFFFFFFF : 0xFFFFFFAA);
                    // Register tooltip for this UI at player_name bounds
                    if (!displayName.equals(sel.name)
                            && mx >= pnx && mx <= pnx + pnw && my >= pny && my <= pny + pnh) {
                        // The § code makes the account name grey in the tooltip.
                        pendingTooltip = List.of(class_2561.method_43470("§7" + sel.name));
                        pendingTooltipScreenX = screenMouseX;
                        pendingTooltipScreenY = screenMouseY;
                    }
                }
            }

            // ── Text labels ─────────────────────────────
            if (st != null && sel.name.equals(st.target)) {
                // today_points_text: static description about daily gains
                int c = st.cap > 0 ? st.cap : 45;
                class_2561 desc;
                int descColor;
                if (st.today >= c) {
                    desc = class_2561.method_43471("screen.friendship.today_desc_max");
                    descColor = 0xFFFFAA00;
                } else if (st.today >= 15) {
                    desc = class_2561.method_43471("screen.friendship.today_desc_good");
                    descColor = 0xFF55FF55;
                } else if (st.today > 0) {
                    desc = class_2561.method_43471("screen.friendship.today_desc_some");
                    descColor = 0xFF88DDFF;
                } else {
                    desc = class_2561.method_43471("screen.friendship.today_desc_none");
                    descColor = 0xFF888888;
                }
                drawColoredT(ctx, LAYOUT.x("today_points_text"), LAYOUT.y("today_points_text"),
                        desc, descColor);

                // Gains header lines
                drawGainsText(ctx, self, st.daysSince);

                // Memory buttons: text overlay on top of drawn textures
                {
                    class_2561 mt1 = class_2561.method_43471("screen.friendship.records");
                    class_2561 mt2 = class_2561.method_43471("screen.friendship.memories");
                    int w1 = textWidth(mt1);
                    int w2 = textWidth(mt2);

                    int t1x = LAYOUT.x("memory_tab1"), t1y = LAYOUT.y("memory_tab1");
                    int t1w = LAYOUT.w("memory_tab1"), t1h = LAYOUT.h("memory_tab1");
                    int t2x = LAYOUT.x("memory_tab2"), t2y = LAYOUT.y("memory_tab2");
                    int t2w = LAYOUT.w("memory_tab2"), t2h = LAYOUT.h("memory_tab2");

                    // The active tab's label is yellow and the other white, matching the swapped
                    // tab textures.
                    int c1 = showMemories ? 0xFFFFFFFF : 0xFFFFFF00;
                    int c2 = showMemories ? 0xFFFFFF00 : 0xFFFFFFFF;

                    int nr = -(t1w / 10) - 2;
                    int fh2 = fontR().field_2000;
                    drawColoredT(ctx, t1x + (t1w - w1) / 2 + nr, t1y + (t1h - fh2) / 2 - t1h / 15,
                            mt1, c1);
                    nr = -(t2w / 10) - 2;
                    fh2 = fontR().field_2000;
                    drawColoredT(ctx, t2x + (t2w - w2) / 2 + nr, t2y + (t2h - fh2) / 2 - t2h / 15,
                            mt2, c2);
                }
            }

            // dimension_label
            {
                int dlX = LAYOUT.x("dimension_label"), dlY = LAYOUT.y("dimension_label");
                int dlW = LAYOUT.w("dimension_label"), dlH = LAYOUT.h("dimension_label");
                FriendshipClient.PartnerInfo dinfo = FriendshipClient.PARTNER_INFO.get(sel.name);
                class_2561 dlText;
                int dlColor;
                // Priority: a loaded entity shows its dimension (yellow if AFK, else green);
                // otherwise AFK, then time since going offline, then the online flag; with no info
                // the label is empty and nothing is drawn.
                if (sel.entity != null) {
                    dlText = getDimensionName(sel.entity);
                    dlColor = (dinfo != null && dinfo.afk) ? 0xFFFFFF55 : 0xFF55FF55;
                } else if (dinfo != null && dinfo.afk) {
                    dlText = class_2561.method_43471("screen.friendship.status_afk");
                    dlColor = 0xFFFFFF55;
                } else if (dinfo != null && !dinfo.online && dinfo.offlineSeconds > 0) {
                    dlText = formatOfflineTime(dinfo.offlineSeconds);
                    dlColor = 0xFFFF5555;
                } else if (dinfo != null && dinfo.online) {
                    dlText = class_2561.method_43471("screen.friendship.status_online");
                    dlColor = 0xFF55FF55;
                } else {
                    dlText = class_2561.method_43470("");
                    dlColor = 0;
                }
                if (!dlText.getString().isEmpty()) {
                    int dlTw = textWidth(dlText);
                    int nr = -(dlW / 10) - 2;
                    int dlh = fontR().field_2000;
                    drawColoredT(ctx, dlX + (dlW - dlTw) / 2 + nr, dlY + (dlH - dlh) / 2 - dlH / 15,
                            dlText, dlColor);
                }
            }

            // status_text: below dimension_label
            {
                int stx = LAYOUT.x("status_text"), sty = LAYOUT.y("status_text");
                int stw = LAYOUT.w("status_text"), sth = LAYOUT.h("status_text");
                FriendshipClient.PartnerInfo sinfo = FriendshipClient.PARTNER_INFO.get(sel.name);
                class_2561 sStr = null;
                int sCol = 0;
                // Unlike the dimension label this line needs only PARTNER_INFO, not a loaded
                // entity, and is skipped when no entry exists.
                if (sinfo != null) {
                    if (sinfo.afk) {
                        sStr = class_2561.method_43471("screen.friendship.status_afk");
                        sCol = 0xFFFFFF55;
                    } else if (!sinfo.online) {
                        sStr = class_2561.method_43471("screen.friendship.status_offline");
                        sCol = 0xFFFF5555;
                    } else {
                        sStr = class_2561.method_43471("screen.friendship.status_online");
                        sCol = 0xFF55FF55;
                    }
                }
                if (sStr != null) {
                    int sTxtW = textWidth(sStr);
                    int nr = -(stw / 10) - 2;
                    drawColoredT(ctx, stx + (stw - sTxtW) / 2 + nr, sty + (sth - fontR().field_2000) / 2 - sth / 15,
                            sStr, sCol);
                }
            }
        }

        // ── Level, skill and setting labels + tooltips (paired partners) ──
        if (hasStatus && st.relationState == 3) {
            // ── Level label (bottom-left, colored) ──
            int lvlColor = levelColor(st.level);
            // Two styled parts: the label in black and the level name in its level colour from
            // FriendshipLevels, joined into one text so it is measured and centred as a whole.
            class_2561 levelLine = class_2561.method_43473()
                    .method_10852(class_2561.method_43471("screen.friendship.level_label")
                            .method_10862(class_2583.field_24360.method_36139(0xFF000000)))
                    .method_10852(class_2561.method_43471(st.levelName)
                            .method_10862(class_2583.field_24360.method_36139(lvlColor)));
            {
                int ltx = LAYOUT.x("level_text"), lty = LAYOUT.y("level_text");
                int ltw = LAYOUT.w("level_text"), lth = LAYOUT.h("level_text");
                int lvlTw = textWidth(levelLine);
                int nr = -(ltw / 10) - 2;
                int lvh = fontR().field_2000;
                drawColoredT(ctx, ltx + (ltw - lvlTw) / 2 + nr, lty + (lth - lvh) / 2 - lth / 15,
                        levelLine, 0xFFFFFFFF);
            }

            // ── Skill name labels (centered on skill_button) ──
            String[][] skills = {
                {"skill_triggle1", "screen.friendship.feature_nodamage_name"},
                {"skill_triggle2", "screen.friendship.feature_link_name"},
                {"skill_triggle3", "screen.friendship.feature_revive_name"},
                {"skill_button2",  "screen.friendship.feature_teleport_name"},
            };
            for (String[] sk : skills) {
                class_2561 skText = class_2561.method_43471(sk[1]);
                int tw = textWidth(skText);
                // All four labels share skill_button's horizontal centre; only their vertical
                // position follows each button's own rect.
                int btnCenterX = LAYOUT.x("skill_button") + LAYOUT.w("skill_button") / 2;
                int nr = -(LAYOUT.w("skill_button") / 10) - 2;
                int skh = fontR().field_2000;
                drawColoredT(ctx, btnCenterX - tw / 2 + nr, LAYOUT.y(sk[0]) + (LAYOUT.h(sk[0]) - skh) / 2 - LAYOUT.h(sk[0]) / 15,
                        skText, 0xFF000000);
            }

            // ── Next unlock label (bottom-right) ─────────
            {
                int nux = LAYOUT.x("next_unlock_label"), nuy = LAYOUT.y("next_unlock_label");
                int nuw = LAYOUT.w("next_unlock_label"), nuh = LAYOUT.h("next_unlock_label");
                if (st.level >= 6) {
                    class_2561[] lines = {
                        class_2561.method_43471("screen.friendship.max_level_line1"),
                        class_2561.method_43471("screen.friendship.max_level_line2")
                    };
                    // Max-level text is two lines spaced font height plus 8, centred as one block
                    // in the element.
                    int lineH = fontR().field_2000 + 8;
                    int totalH = lineH * lines.length;
                    for (int li = 0; li < lines.length; li++) {
                        int lw = textWidth(lines[li]);
                        int nr = -(nuw / 10) - 2;
                        drawColoredT(ctx, nux + (nuw - lw) / 2 + nr,
                                nuy + (nuh - totalH) / 2 + li * lineH - nuh / 15,
                                lines[li], 0xFF000000);
                    }
                } else {
                    class_2561 nuText = class_2561.method_43471("screen.friendship.next_level_label");
                    int nuTw = textWidth(nuText);
                    int nr = -(nuw / 10) - 2;
                    int lineH = fontR().field_2000;
                    drawColoredT(ctx, nux + (nuw - nuTw) / 2 + nr, nuy + (nuh - lineH) / 2 - nuh / 15,
                            nuText, 0xFF000000);  // black
                }
            }

            // ── Setting button labels (white, original size) ──
            for (int si = 1; si <= 6; si++) {
                String sid = "setting_button" + si;
                int sx = LAYOUT.x(sid), sy = LAYOUT.y(sid);
                int sw = LAYOUT.w(sid), sh = LAYOUT.h(sid);
                class_2561 sl;
                // While a delete is armed, button 6 shows the confirm text in red instead of its
                // normal label.
                if (si == 6 && deleteConfirmPending) {
                    sl = class_2561.method_43471("screen.friendship.confirm_delete");
                } else {
                    sl = class_2561.method_43471("screen.friendship." + sid);
                }
                int stw = textWidth(sl);
                int color = (si == 6 && deleteConfirmPending) ? 0xFFFF5555 : 0xFFFFFFFF;
                int nr = -(sw / 10) - 2;
                int slh = fontR().field_2000;
                drawColoredT(ctx, sx + (sw - stw) / 2 + nr, sy + (sh - slh) / 2 - sh / 15, sl, color);
            }

            // ── Setting button tooltips ──
            for (int si = 1; si <= 6; si++) {
                String sid = "setting_button" + si;
                int sx = LAYOUT.x(sid), sy = LAYOUT.y(sid);
                int sw = LAYOUT.w(sid), sh = LAYOUT.h(sid);
                if (mx >= sx && mx <= sx + sw && my >= sy && my <= sy + sh) {
                    // Tooltip lines come from one translated string split on newlines, one text
                    // line per piece.
                    String raw = class_2561.method_43471("screen.friendship.tooltip_" + sid).getString();
                    String[] lines = raw.split("\n");
                    var list = new ArrayList<class_2561>(lines.length);
                    for (String l : lines) list.add(class_2561.method_43470(l));
                    pendingTooltip = list;
                    pendingTooltipScreenX = screenMouseX;
                    pendingTooltipScreenY = screenMouseY;
                }
            }

            // ── Skill tooltips (hover over the button or its label text) ──
            // {button_id, tooltip_key, min_level}
            String[][] skillTooltips = {
                {"skill_triggle1", "screen.friendship.tooltip_nodamage", "1"},
                {"skill_triggle2", "screen.friendship.tooltip_link",    "3"},
                {"skill_triggle3", "screen.friendship.tooltip_revive",  "4"},
                {"skill_button2",  "screen.friendship.tooltip_teleport","2"},
            };
            String[][] skillLabelTexts = {
                {"skill_triggle1", "screen.friendship.feature_nodamage_name"},
                {"skill_triggle2", "screen.friendship.feature_link_name"},
                {"skill_triggle3", "screen.friendship.feature_revive_name"},
                {"skill_button2",  "screen.friendship.feature_teleport_name"},
            };
            // The label hit box is rebuilt with the same arithmetic used when drawing the labels,
            // so hovering the text counts as hovering its button.
            int btnCenterX = LAYOUT.x("skill_button") + LAYOUT.w("skill_button") / 2;
            for (int sti = 0; sti < skillTooltips.length; sti++) {
                String[] stt = skillTooltips[sti];
                boolean hit = false;
                int sx = LAYOUT.x(stt[0]), sy = LAYOUT.y(stt[0]);
                int sw = LAYOUT.w(stt[0]), sh = LAYOUT.h(stt[0]);
                if (mx >= sx && mx <= sx + sw && my >= sy && my <= sy + sh) hit = true;
                if (!hit && sti < skillLabelTexts.length) {
                    class_2561 sltText = class_2561.method_43471(skillLabelTexts[sti][1]);
                    int tw = textWidth(sltText);
                    int tlx = btnCenterX - tw / 2 - LAYOUT.w("skill_button") / 10 - 2;
                    int tly = LAYOUT.y(stt[0]) + (LAYOUT.h(stt[0]) - fontR().field_2000) / 2 - LAYOUT.h(stt[0]) / 15;
                    int th = fontR().field_2000;
                    if (mx >= tlx && mx <= tlx + tw && my >= tly && my <= tly + th) hit = true;
                }
                // The minimum levels here must match the unlock arrays (1, 3, 4) and the teleport
                // check (2); below them the tooltip only shows the lock text with the required
                // level.
                if (hit) {
                    int minLevel = Integer.parseInt(stt[2]);
                    if (st.level >= minLevel) {
                        String raw = class_2561.method_43471(stt[1]).getString();
                        String[] lines = raw.split("\n");
                        var list = new ArrayList<class_2561>(lines.length);
                        for (String l : lines) list.add(class_2561.method_43470(l));
                        pendingTooltip = list;
                    } else {
                        pendingTooltip = List.of(class_2561.method_43469("screen.friendship.lock_text",
                                Integer.valueOf(minLevel)));
                    }
                    pendingTooltipScreenX = screenMouseX;
                    pendingTooltipScreenY = screenMouseY;
                }
            }
        }
        } // end if (!secondUIOnly)

        // ── Editing overlay ──────────────────────────────────
        if (LAYOUT.editing) {
            // Iterated in insertion order, so later elements are drawn on top; the click handler
            // walks the same order backwards to pick the topmost.
            LinkedHashMap<String, int[]> all = LAYOUT.allElements();
            for (Map.Entry<String, int[]> e : all.entrySet()) {
                String id = e.getKey();
                // Background is left out here and in selection, so the full-size backdrop never
                // swallows a click.
                if ("background".equals(id)) continue;
                int[] r = e.getValue();
                boolean isSel = id.equals(LAYOUT.selectedElement);
                int border = isSel ? 0x88FFFF00 : 0x44FF4444;
                int tw = textWidth(id);
                ctx.method_25294(r[0], r[1], r[0] + r[2], r[1] + 1, border);
                ctx.method_25294(r[0], r[1] + r[3] - 1, r[0] + r[2], r[1] + r[3], border);
                ctx.method_25294(r[0], r[1],     r[0] + 1,     r[1] + r[3], border);
                ctx.method_25294(r[0] + r[2] - 1, r[1], r[0] + r[2], r[1] + r[3], border);
                // A black tag right of each rect holds its id, yellow for the selected element and
                // red otherwise.
                ctx.method_25294(r[0] + r[2] + 2, r[1], r[0] + r[2] + tw + 6, r[1] + 12,
                        0x88000000);
                drawColoredT(ctx, r[0] + r[2] + 4, r[1], class_2561.method_43470(id),
                        isSel ? 0xFFFFFF00 : 0xFFFF4444);
            }

            if (LAYOUT.selectedElement != null) {
                int[] r = LAYOUT.get(LAYOUT.selectedElement);
                // Status and help lines sit at fixed y 848 and 834 near the bottom of the 864-high
                // layout.
                drawColoredT(ctx, 4, 848, class_2561.method_43470(LAYOUT.selectedElement
                        + " x=" + r[0] + " y=" + r[1] + " w=" + r[2] + " h=" + r[3]
                        + " GUI" + guiScaleIndex()
                        + " scale=" + String.format("%.2f", globalScale)
                        + " font=" + String.format("%.2f", fontScale)), 0xFFFFFF00);
                drawColoredT(ctx, 4, 834, class_2561.method_43470("编辑模式 [M:退出  SPACE:切换  I/K:GUI缩放  B/N:字体  Y/H:行距  ↑↓←→移动  Shift+箭头×10  Ctrl+箭头=缩放]"), 0xFFFFFF00);
                drawResizeHandles(ctx, r[0], r[1], r[2], r[3]);
            } else {
                drawColoredT(ctx, 4, 848, class_2561.method_43470("[点击选择元素 | M退出编辑 | I缩小 K放大]"), 0xFFFFFF00);
            }
        }

        // 2nd UI overlay (if active)
        if (activeSecondUI != 0) {
            // Panels draw inside the layout matrix after the main view, so they cover it; textures
            // go first and text second so labels stay on top.
            renderSecondUITextures(ctx);
            renderSecondUIText(ctx);
        }
        ctx.method_51448().method_22909();

        // ── Deferred tooltip — rendered AFTER pop so matrix doesn't shift it ──
        if (pendingTooltip != null) {
            // Drawn after the pop at the stored screen position, so the tooltip is neither scaled
            // nor shifted with the layout.
            ctx.method_51434(fontR(), pendingTooltip, pendingTooltipScreenX, pendingTooltipScreenY);
            pendingTooltip = null;
        }

        // ── HUD overlay messages (independent system) ─────
        FriendshipClient.renderHudMessages(ctx);

        // ── Link request overlay ──────────────────────────────
        FriendshipClient.renderLinkOverlay(ctx);
    }

    /** Draw the memory/gains button textures (no text); the tab textures swap with the active tab. */
    private void drawGainsTextures(class_332 ctx) {
        // The active tab gets MEMORY_TAB2_TEX: the records view highlights tab 1 and the memories
        // view tab 2.
        drawTextureFit(ctx, showMemories ? MEMORY_TAB1_TEX : MEMORY_TAB2_TEX,
                LAYOUT.x("memory_tab1"), LAYOUT.y("memory_tab1"),
                LAYOUT.w("memory_tab1"), LAYOUT.h("memory_tab1"), 90, 50);
        drawTextureFit(ctx, showMemories ? MEMORY_TAB2_TEX : MEMORY_TAB1_TEX,
                LAYOUT.x("memory_tab2"), LAYOUT.y("memory_tab2"),
                LAYOUT.w("memory_tab2"), LAYOUT.h("memory_tab2"), 90, 50);
        drawTextureFit(ctx, MEMORY_LEFT_TEX,
                LAYOUT.x("memory_left"), LAYOUT.y("memory_left"),
                LAYOUT.w("memory_left"), LAYOUT.h("memory_left"), 54, 54);
        drawTextureFit(ctx, MEMORY_RIGHT_TEX,
                LAYOUT.x("memory_right"), LAYOUT.y("memory_right"),
                LAYOUT.w("memory_right"), LAYOUT.h("memory_right"), 54, 54);

        // Hover overlays on all memory buttons
        drawButtonOverlay(ctx, LAYOUT.x("memory_tab1"), LAYOUT.y("memory_tab1"),
                LAYOUT.w("memory_tab1"), LAYOUT.h("memory_tab1"));
        drawButtonOverlay(ctx, LAYOUT.x("memory_tab2"), LAYOUT.y("memory_tab2"),
                LAYOUT.w("memory_tab2"), LAYOUT.h("memory_tab2"));
        drawButtonOverlay(ctx, LAYOUT.x("memory_left"), LAYOUT.y("memory_left"),
                LAYOUT.w("memory_left"), LAYOUT.h("memory_left"));
        drawButtonOverlay(ctx, LAYOUT.x("memory_right"), LAYOUT.y("memory_right"),
                LAYOUT.w("memory_right"), LAYOUT.h("memory_right"));
    }

    /** Draw the memories list or the paged gains records, plus the page indicator. */
    private void drawGainsText(class_332 ctx, String self, int daysSince) {
        // With no events yet only the no-records line is drawn; the pagination call draws nothing
        // when ev is null.
        var ev = FriendshipClient.currentEvents();

        int gx = LAYOUT.x("gains_header"), gy = LAYOUT.y("gains_header");
        int gainsW = LAYOUT.w("gains_header"), gainsH = LAYOUT.h("gains_header");

        // Rows start at the header's top and advance by lineH; contentBottom bounds how many
        // record rows fit.
        int contentY = gy;
        int contentBottom = gy + gainsH;

        if (ev == null) {
            drawColoredT(ctx, gx, contentY, class_2561.method_43471("screen.friendship.no_records"),
                    0xFF000000);
            drawPaginationText(ctx, ev, gainsH);
            return;
        }

        // gains_line_height is the row pitch in layout units; Y and H in dev mode change it in
        // steps of 2.
        int lineH = LAYOUT.val("gains_line_height");

        if (showMemories) {
            drawColoredT(ctx, gx, contentY,
                    class_2561.method_43469("screen.friendship.day_since", daysSince),
                    0xFF000000);
            contentY += lineH;

            // Memories are not paged; at most max_memory_lines are shown after the days-since
            // line.
            int memN = Math.min(LAYOUT.val("max_memory_lines"), ev.memories.size());
            for (int i = 0; i < memN; i++) {
                drawColoredT(ctx, gx, contentY,
                        class_2561.method_43469(ev.memories.get(i).key, ev.memories.get(i).day),
                        0xFF000000);
                contentY += lineH;
            }
        } else {
            // Counts rows that fit, rounding up so a partly fitting last row counts; e.g. height
            // 200 with 20-unit lines gives (200 + 19) / 20 = 10.
            int maxLines = Math.max(0, (contentBottom - contentY + lineH - 1) / lineH);
            // Page size is the smaller of the configured maximum and what fits; 0 means nothing
            // fits and only the no-records line is drawn.
            int pageSize = Math.min(LAYOUT.val("max_event_lines"), maxLines);
            if (pageSize <= 0) {
                drawColoredT(ctx, gx, contentY, class_2561.method_43471("screen.friendship.no_records"),
                        0xFF000000);
                drawPaginationText(ctx, ev, gainsH);
                return;
            }

            // E.g. 14 items with page size 6 give ceil(14 / 6) = 3 pages; a page index left over
            // from a longer list is pulled back to the last page here.
            int totalPages = Math.max(1, (int) Math.ceil((double) ev.items.size() / pageSize));
            if (recordsPage >= totalPages) recordsPage = totalPages - 1;

            // Page index 2 of that example shows items 12 and 13.
            int startIdx = recordsPage * pageSize;
            int endIdx = Math.min(startIdx + pageSize, ev.items.size());

            if (ev.items.isEmpty()) {
                drawColoredT(ctx, gx, contentY, class_2561.method_43471("screen.friendship.no_records"),
                        0xFF000000);
            } else {
                // Values are right-aligned 4 units inside the header box by subtracting their
                // measured width.
                int valueRightX = gx + gainsW - 4;
                for (int i = startIdx; i < endIdx; i++) {
                    FriendshipClient.PairEvents.EventItem it = ev.items.get(i);
                    int value = 1;
                    String descKey = it.key;
                    boolean isZero = false;
                    // Event keys carry their points: a _zero suffix means 0 (drawn red), a
                    // trailing :n gives n, anything else counts as +1; e.g. key.x:3 yields descKey
                    // key.x and +3.
                    if (it.key != null) {
                        if (it.key.endsWith("_zero")) {
                            isZero = true;
                            value = 0;
                            descKey = it.key.substring(0, it.key.length() - "_zero".length());
                        } else {
                            int lastColon = it.key.lastIndexOf(':');
                            // A colon at index 0 is ignored, and an unparsable suffix keeps the
                            // whole key and +1.
                            if (lastColon > 0) {
                                try {
                                    value = Integer.parseInt(it.key.substring(lastColon + 1));
                                    descKey = it.key.substring(0, lastColon);
                                } catch (NumberFormatException ignored) {}
                            }
                        }
                    }
                    class_2561 desc;
                    if ("screen.friendship.event_admin".equals(descKey)) {
                        desc = class_2561.method_43469(descKey, it.day);
                    } else if ("screen.friendship.event_companion".equals(descKey)) {
                        desc = class_2561.method_43469(descKey, it.day);
                    } else {
                        desc = class_2561.method_43469(descKey, it.day);
                    }
                    if (isZero) {
                        drawColoredT(ctx, gx, contentY, desc, 0xFFFF4444);
                    } else {
                        drawColoredT(ctx, gx, contentY, desc, 0xFF000000);
                    }
                    String vs = isZero ? "0" : "+" + value;
                    drawColoredT(ctx, valueRightX - textWidth(vs), contentY,
                            class_2561.method_43470(vs), isZero ? 0xFFFF4444 : 0xFFAA7700);
                    contentY += lineH;
                }
            }
        }

        drawPaginationText(ctx, ev, gainsH);
    }

    /** Returns true if this is the admin event key. */
    private boolean isAdminEvent(String key) {
        return "screen.friendship.event_admin".equals(key);
    }

    /** Draw pagination page text at its own element position. */
    private void drawPaginationText(class_332 ctx,
                                    FriendshipClient.PairEvents ev, int gainsH) {
        // Uses the same page-size formula as drawGainsText, whose bottom minus top equals gainsH,
        // so both agree on the page count.
        if (!showMemories && ev != null && !ev.items.isEmpty()) {
            int lineH = LAYOUT.val("gains_line_height");
            int maxL = Math.max(0, (gainsH + lineH - 1) / lineH);
            int ps = Math.min(LAYOUT.val("max_event_lines"), maxL);
            if (ps > 0) {
                int tp = Math.max(1, (int) Math.ceil((double) ev.items.size() / ps));
                // Shown 1-based, e.g. page index 2 of 3 pages shows 3/3.
                String pg = (recordsPage + 1) + "/" + tp;
                drawColoredT(ctx, LAYOUT.x("memory_page"), LAYOUT.y("memory_page"),
                        class_2561.method_43470(pg), 0xFF000000);
            }
        }
    }

    // ── Tick ───────────────────────────────────────────────────

    @Override
    public void method_25393() {
        super.method_25393();
        long now = System.currentTimeMillis();
        // If init has not set the open time yet, the first tick does.
        if (screenOpenTime == Long.MAX_VALUE) screenOpenTime = now;
        long elapsed = now - screenOpenTime;
        // 3s interval for first minute, then 10s
        int interval = (useFastRefresh && elapsed < 60000) ? 3000 : 10000;
        if (now - lastAutoRefreshMs >= interval) {
            lastAutoRefreshMs = now;
            // Refresh 2nd UI player list when open
            if (activeSecondUI == 1) {
                FriendshipClient.requestPlayerData();
            }
            var partners = collectPartners();
            // Only the selected partner's status and events are re-requested; an out-of-range
            // index requests nothing.
            if (selectedIndex >= 0 && selectedIndex < partners.size()) {
                String name = partners.get(selectedIndex).name;
                FriendshipClient.requestPairStatus(name);
                FriendshipClient.requestPairEvents(name);
            }
        }
    }

    // ── Input ──────────────────────────────────────────────────

    private float uiScale() {
        int[] winW = new int[1], winH = new int[1];
        // Uses the GLFW window size rather than this screen's width fields and clamps the fit to
        // 0.3–2.5; e.g. 1280×720 gives min(0.889, 0.833) = 0.833.
        GLFW.glfwGetWindowSize(class_310.method_1551().method_22683().method_4490(), winW, winH);
        int rawW = winW[0], rawH = winH[0];
        float fit = Math.min(rawW / (float) BASE_W, rawH / (float) BASE_H);
        return Math.max(0.3f, Math.min(2.5f, fit));
    }

    /**
     * Left and top offsets of the scaled base space, the same centring used in method_25394.
     */
    private int uiLeft(float s) { return Math.round((this.field_22789 - BASE_W * s) / 2f); }
    private int uiTop(float s)  { return Math.round((this.field_22790 - BASE_H * s) / 2f); }

    /**
     * Four strips of thickness t inside the rect (x0, y0)–(x1, y1); the corners are covered twice.
     */
    private void fillBorder(class_332 ctx, int x0, int y0, int x1, int y1, int color, int t) {
        ctx.method_25294(x0, y0, x1, y0 + t, color);
        ctx.method_25294(x0, y1 - t, x1, y1, color);
        ctx.method_25294(x0, y0, x0 + t, y1, color);
        ctx.method_25294(x1 - t, y0, x1, y1, color);
    }

    private class_327 fontR() { return class_310.method_1551().field_1772; }

    /** Returns text with the custom font applied (supports Chinese). */
    private class_2561 customFont(class_2561 text) {
        // Restyles the text with CUSTOM_FONT so width measurement and drawing use the same font.
        return text.method_27661().method_10862(text.method_10866().method_27704(CUSTOM_FONT));
    }

    /** Width using the custom font (for CJK-aware layout). */
    private int textWidth(class_2561 text) { return fontR().method_27525(customFont(text)); }

    /** Width using the custom font (for CJK-aware layout). */
    private int textWidth(String text) { return textWidth(class_2561.method_43470(text)); }

    /** Draw white text at font scale */
    private void drawLineT(class_332 ctx, int x, int y, class_2561 t) {
        // Same placement as drawColoredT but always white.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(fontScale / globalScale, fontScale / globalScale, 1f);
        ctx.method_51439(fontR(), customFont(t),
                Math.round(x * globalScale / fontScale),
                Math.round(y * globalScale / fontScale), 0xFFFFFFFF, false);
        ctx.method_51448().method_22909();
    }

    /** Draw colored text at font scale */
    private void drawColoredT(class_332 ctx, int x, int y, class_2561 t, int color) {
        ctx.method_51448().method_22903();
        // Scales by fontScale / globalScale and divides the position by the same factor, so text
        // lands at the given layout position at font size; e.g. 0.95 / 0.5 = 1.9, x 100 becomes
        // round(52.6) = 53, drawn at 53 × 1.9 ≈ 101.
        ctx.method_51448().method_22905(fontScale / globalScale, fontScale / globalScale, 1f);
        ctx.method_51439(fontR(), customFont(t),
                Math.round(x * globalScale / fontScale),
                Math.round(y * globalScale / fontScale), color, false);
        ctx.method_51448().method_22909();
    }

    /**
     * Dynamic background color based on friendship level.
     * Blends from cool grayish-blue (level 0) to warm amber (level 6).
     * Always semi-transparent (alpha 0x66 – 0x88).
     */
    private int dynamicBgColor(int level) {
        int[] cool = {17, 17, 51};    // deep blue-gray (level 0)
        int[] warm = {68, 51, 34};    // warm amber (level 6)
        // Level 6 or higher gives the full warm colour; e.g. level 3 gives t = 0.5, RGB (42, 34,
        // 42) and alpha 0x77.
        float t = Math.min(level / 6f, 1f);
        int r = (int) (cool[0] + (warm[0] - cool[0]) * t);
        int g = (int) (cool[1] + (warm[1] - cool[1]) * t);
        int b = (int) (cool[2] + (warm[2] - cool[2]) * t);
        int alpha = 0x66 + (int) (0x22 * t);
        // Packs ARGB with the alpha in the top byte.
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    private int levelColor(int level) {
        return FriendshipLevels.argbColor(level);
    }

    private void drawResizeHandles(class_332 ctx, int x, int y, int w, int h) {
        // Eight 8-unit squares at the corners and edge midpoints; detectHandle accepts points
        // within ±8 of each, a wider zone than these ±4 markers.
        int hs = 4;
        int c = 0xFFFFFFFF;
        ctx.method_25294(x - hs, y - hs, x + hs, y + hs, c);
        ctx.method_25294(x + w - hs, y - hs, x + w + hs, y + hs, c);
        ctx.method_25294(x - hs, y + h - hs, x + hs, y + h + hs, c);
        ctx.method_25294(x + w - hs, y + h - hs, x + w + hs, y + h + hs, c);
        ctx.method_25294(x + w / 2 - hs, y - hs, x + w / 2 + hs, y + hs, c);
        ctx.method_25294(x + w / 2 - hs, y + h - hs, x + w / 2 + hs, y + h + hs, c);
        ctx.method_25294(x - hs, y + h / 2 - hs, x + hs, y + h / 2 + hs, c);
        ctx.method_25294(x + w - hs, y + h / 2 - hs, x + w + hs, y + h / 2 + hs, c);
    }

    // ── Edit interaction ─────────────────────────────────────

    private String detectHandle(int mx, int my, int[] r) {
        if (r == null) return null;
        int x = r[0], y = r[1], w = r[2], h = r[3];
        int hs = 8;
        // Corners are tested before edges, so a point near a corner yields the corner; edge zones
        // also exclude the 8 units next to each corner. Inside the rect but off every handle
        // returns "" (move); outside returns null.
        if (Math.abs(mx - x)       < hs && Math.abs(my - y)       < hs) return "nw";
        if (Math.abs(mx - (x + w)) < hs && Math.abs(my - y)       < hs) return "ne";
        if (Math.abs(mx - x)       < hs && Math.abs(my - (y + h)) < hs) return "sw";
        if (Math.abs(mx - (x + w)) < hs && Math.abs(my - (y + h)) < hs) return "se";
        if (Math.abs(my - y)       < hs && mx > x + hs && mx < x + w - hs) return "n";
        if (Math.abs(my - (y + h)) < hs && mx > x + hs && mx < x + w - hs) return "s";
        if (Math.abs(mx - x)       < hs && my > y + hs && my < y + h - hs) return "w";
        if (Math.abs(mx - (x + w)) < hs && my > y + hs && my < y + h - hs) return "e";
        if (mx >= x && mx <= x + w && my >= y && my <= y + h) return "";
        return null;
    }

    private int handleToBits(String handle) {
        if (handle == null) return 0;
        // Bit 1 = top, 2 = bottom, 4 = left, 8 = right, so corners are sums, e.g. "nw" → 1 + 4 = 5
        // and "se" → 2 + 8 = 10; resizeBy receives these bits, and Ctrl+arrow passes 0x0A.
        return switch (handle) {
            case "nw" -> 5; case "ne" -> 9; case "sw" -> 6; case "se" -> 10;
            case "n" -> 1;  case "s" -> 2;  case "w" -> 4;  case "e" -> 8;
            default -> 0;
        };
    }

    private static void playClickSound() {
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_47978(class_3417.field_15015, 1.0F));
    }

    // ── Input ────────────────────────────────────────────────

    @Override
    public boolean method_25401(double mouseX, double mouseY,
                                  double horizontalAmount, double verticalAmount) {
        // 2nd UI: scroll request list
        if (activeSecondUI == 1) {
            // While the request panel is open the wheel scrolls its list if the pointer, converted
            // to layout units, is over request_list shifted by any drag offset.
            float s = uiScale() * globalScale;
            float displayW = BASE_W * s, displayH = BASE_H * s;
            int uix = Math.round((this.field_22789 - displayW) / 2f);
            int uiy = Math.round((this.field_22790 - displayH) / 2f);
            float cmx = (float) ((mouseX - uix) / s);
            float cmy = (float) ((mouseY - uiy) / s);
            int rlx = LAYOUT.x("request_list") + secondUIDragX;
            int rly = LAYOUT.y("request_list") + secondUIDragY;
            int rlw = LAYOUT.w("request_list");
            int rlh = LAYOUT.h("request_list");
            if (cmx >= rlx && cmx <= rlx + rlw && cmy >= rly && cmy <= rly + rlh) {
                // Wheel up (positive amount) pulls content toward the top; each notch adds 10 to
                // the velocity rather than jumping.
                requestScrollVelocity -= (float) verticalAmount * 10f;
                return true;
            }
        }

        // In the layout editor the partner list does not scroll, so the wheel falls through to the
        // superclass.
        if (!LAYOUT.editing) {
            float s = uiScale() * globalScale;
            float displayW = BASE_W * s, displayH = BASE_H * s;
            int uix = Math.round((this.field_22789 - displayW) / 2f);
            int uiy = Math.round((this.field_22790 - displayH) / 2f);
            float cmx = (float) ((mouseX - uix) / s);
            float cmy = (float) ((mouseY - uiy) / s);
            int flx = LAYOUT.x("friend_list"), fly = LAYOUT.y("friend_list");
            int flw = LAYOUT.w("friend_list"), flh = LAYOUT.h("friend_list");
            if (cmx >= flx && cmx <= flx + flw && cmy >= fly && cmy <= fly + flh) {
                scrollVelocity -= (float) verticalAmount * 10f;
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        mouseHeld = true;
        float totalScale = uiScale() * globalScale;
        float displayW = BASE_W * totalScale, displayH = BASE_H * totalScale;
        int uiX = Math.round((this.field_22789 - displayW) / 2f);
        int uiY = Math.round((this.field_22790 - displayH) / 2f);

        // From here mouseX and mouseY are in layout units, e.g. at scale 0.625 a click 100 units
        // right of the layout edge becomes x 160.
        mouseX = (mouseX - uiX) / totalScale;
        mouseY = (mouseY - uiY) / totalScale;

        // Clicks outside the base rect go straight to the superclass, so none of the hit tests
        // below run there.
        if (mouseX < 0 || mouseY < 0 || mouseX > BASE_W || mouseY > BASE_H) {
            return super.method_25402(mouseX, mouseY, button);
        }

        // Any click inside the layout first saves and closes a note being edited.
        if (editingNote) commitNote();

        // ── 2nd UI click handling ──────────────────────────────
        if (activeSecondUI != 0 && !secondUIOnly) {
            String bgKey = activeSecondUI == 1 ? "request_bg" : "settings_bg";
            int bX = LAYOUT.x(bgKey), bY = LAYOUT.y(bgKey);
            int bW = LAYOUT.w(bgKey), bH = LAYOUT.h(bgKey);
            if (mouseX >= bX && mouseX <= bX + bW && mouseY >= bY && mouseY <= bY + bH) {
                // Click inside 2nd UI bg → handle its logic, don't pass through
                return activeSecondUI == 1 ? requestUIClicked(mouseX, mouseY) : settingsUIClicked(mouseX, mouseY);
            }
        }

        if (LAYOUT.editing) {
            LinkedHashMap<String, int[]> all = LAYOUT.allElements();
            String[] ids = all.keySet().toArray(new String[0]);

            // A selected element keeps priority: its handles start a resize and its body starts a
            // move, even if another element lies on top of it.
            if (LAYOUT.selectedElement != null) {
                String h = detectHandle((int) mouseX, (int) mouseY,
                        LAYOUT.get(LAYOUT.selectedElement));
                if (h != null && !h.isEmpty()) {
                    editHandle = h;
                    wasDragged = false;
                    return true;
                }
                if ("".equals(h)) {
                    editHandle = null;
                    wasDragged = false;
                    return true;
                }
            }

            // Walk backwards so the element drawn last, which is on top, is picked first.
            for (int i = ids.length - 1; i >= 0; i--) {
                if ("background".equals(ids[i])) continue;
                int[] r = all.get(ids[i]);
                if (mouseX >= r[0] && mouseX <= r[0] + r[2]
                        && mouseY >= r[1] && mouseY <= r[1] + r[3]) {
                    LAYOUT.selectedElement = ids[i];
                    editHandle = null;
                    wasDragged = false;
                    return true;
                }
            }

            // Clicking empty space clears the selection; the click is consumed either way.
            LAYOUT.selectedElement = null;
            editHandle = null;
            return true;
        }

        // ── Partner list ──────────────────────────────────────

        var partners = collectPartners();
        int fly = LAYOUT.y("friend_list"), flh = LAYOUT.h("friend_list");
        int fx = LAYOUT.x("friend_1"), fw = LAYOUT.w("friend_1");
        // Hit-testing lays entries out from friend_1's top, minus the same truncated
        // scrollOffset as the renderer. Entries that are not fully inside the list are skipped, so
        // a partly hidden row cannot be clicked.
        int entryBaseY = LAYOUT.y("friend_1");

        for (int i = 0; i < partners.size(); i++) {
            PartnerEntry e = partners.get(i);
            int ey = entryBaseY + i * (ENTRY_H + ENTRY_GAP) - (int) scrollOffset;
            if (ey < fly || ey + ENTRY_H > fly + flh) continue;
            if (mouseX < fx || mouseX > fx + fw || mouseY < ey || mouseY > ey + ENTRY_H) continue;
            // Switching partner resets paging and any armed delete, ends the fast-refresh phase
            // and shows cached data at once; clicking the selected row only re-requests.
            if (i != selectedIndex) {
                recordsPage = 0;
                deleteConfirmPending = false;
                useFastRefresh = false;
                // Pre-fill from cache so UI doesn't flash 0
                var cachedSt = FriendshipClient.STATUS_CACHE.get(e.name);
                if (cachedSt != null) FriendshipClient.CURRENT_STATUS = cachedSt;
                var cachedEv = FriendshipClient.EVENTS_CACHE.get(e.name);
                if (cachedEv != null) FriendshipClient.CURRENT_EVENTS = cachedEv;
            }
            selectedIndex = i;
            FriendshipClient.requestPairStatus(e.name);
            FriendshipClient.requestPairEvents(e.name);
            playClickSound();
            return true;
        }

        // ── "Add friend" button → open 2nd UI ────────────────
        {
            int ax = LAYOUT.x("friend_add"), ay = LAYOUT.y("friend_add");
            int aw = LAYOUT.w("friend_add"), ah = LAYOUT.h("friend_add");
            if (mouseX >= ax && mouseX <= ax + aw && mouseY >= ay && mouseY <= ay + ah) {
                // Opens the request panel and asks for fresh player data so its lists are current.
                activeSecondUI = 1;
                FriendshipClient.requestPlayerData();
                playClickSound();
                return true;
            }
        }

        // ── Fire button (send renew request, only when partners exist) ──
        if (!partners.isEmpty()) {
            PartnerEntry selFire = (selectedIndex >= 0 && selectedIndex < partners.size())
                    ? partners.get(selectedIndex) : null;
            FriendshipClient.PairStatus stFire = FriendshipClient.currentStatus();
            // The fire button is drawn whenever partners exist, but acts only for a paired partner
            // with a matching status.
            if (selFire != null && stFire != null && selFire.name.equals(stFire.target)
                    && stFire.relationState == 3) {
                int sfx = LAYOUT.x("sidebar_fire"), sfy = LAYOUT.y("sidebar_fire");
                int sfw = LAYOUT.w("sidebar_fire"), sfh = LAYOUT.h("sidebar_fire");
                if (mouseX >= sfx && mouseX <= sfx + sfw && mouseY >= sfy && mouseY <= sfy + sfh) {
                    if (this.field_22787 != null
                            && this.field_22787.field_1687 != null) {
                        // The day index is world time divided by 24000, so the extra sound plays
                        // on the first click each in-game day; the request itself is sent on every
                        // click.
                        long currentDay = this.field_22787.field_1687.method_8532() / 24000;
                        if (currentDay != lastRenewClickDay) {
                            this.field_22787.method_1483().method_4873(
                                    class_1109.method_4758(class_3417.field_14627, 1f));
                            lastRenewClickDay = currentDay;
                        }
                    }
                    // Action code 3 is sent with the partner's name, and status and events are
                    // requested right after so the result shows.
                    ClientPlayNetworking.send(new PlayerActionRequest(selFire.name, 3));
                    playClickSound();
                    FriendshipClient.requestPairStatus(selFire.name);
                    FriendshipClient.requestPairEvents(selFire.name);
                    return true;
                }
            }
        }

        // ── Memory tab buttons → switch tab ──────────────────
        {
            int t1x = LAYOUT.x("memory_tab1"), t1y = LAYOUT.y("memory_tab1");
            int t1w = LAYOUT.w("memory_tab1"), t1h = LAYOUT.h("memory_tab1");
            int t2x = LAYOUT.x("memory_tab2"), t2y = LAYOUT.y("memory_tab2");
            int t2w = LAYOUT.w("memory_tab2"), t2h = LAYOUT.h("memory_tab2");
            // Each tab switch also resets to the first records page.
            if (mouseX >= t1x && mouseX <= t1x + t1w && mouseY >= t1y && mouseY <= t1y + t1h) {
                showMemories = false;
                recordsPage = 0;
                playClickSound();
                return true;
            }
            if (mouseX >= t2x && mouseX <= t2x + t2w && mouseY >= t2y && mouseY <= t2y + t2h) {
                showMemories = true;
                recordsPage = 0;
                playClickSound();
                return true;
            }

            // ── memory_left / memory_right → page navigation ──
            var ev = FriendshipClient.currentEvents();
            if (ev != null && !ev.items.isEmpty()) {
                int mlx = LAYOUT.x("memory_left"), mly = LAYOUT.y("memory_left");
                int mlw = LAYOUT.w("memory_left"), mlh = LAYOUT.h("memory_left");
                int mrx = LAYOUT.x("memory_right"), mry = LAYOUT.y("memory_right");
                int mrw = LAYOUT.w("memory_right"), mrh = LAYOUT.h("memory_right");

                // Paging applies only to records; in the memories view the arrows do nothing here
                // and the click falls through.
                if (!showMemories) {
                    int lineH = LAYOUT.val("gains_line_height");
                    // y + h − y reduces to the header height, so this page size matches the one
                    // drawGainsText uses.
                    int maxL = Math.max(0, (LAYOUT.y("gains_header") + LAYOUT.h("gains_header")
                            - LAYOUT.y("gains_header") + lineH - 1) / lineH);
                    int ps = Math.min(LAYOUT.val("max_event_lines"), maxL);
                    if (ps > 0) {
                        int tp = Math.max(1, (int) Math.ceil((double) ev.items.size() / ps));
                        if (mouseX >= mlx && mouseX <= mlx + mlw && mouseY >= mly && mouseY <= mly + mlh) {
                            // Arrow clicks are consumed even on the first or last page, where they
                            // change nothing and play no sound.
                            if (recordsPage > 0) { recordsPage--; playClickSound(); }
                            return true;
                        }
                        if (mouseX >= mrx && mouseX <= mrx + mrw && mouseY >= mry && mouseY <= mry + mrh) {
                            if (recordsPage < tp - 1) { recordsPage++; playClickSound(); }
                            return true;
                        }
                    }
                }
            }
        }

        // ── Skill trigger buttons ─────────────────────────────
        {
            // Status and partners are read again here because the fire block above may not have
            // matched.
            var st2 = FriendshipClient.currentStatus();
            var partners2 = collectPartners();
            var sel2 = (selectedIndex >= 0 && selectedIndex < partners2.size()) ? partners2.get(selectedIndex) : null;
            if (sel2 != null && st2 != null && sel2.name.equals(st2.target) && st2.relationState == 3) {
                String[] triggleIds = {"skill_triggle1", "skill_triggle2", "skill_triggle3"};
                String[] triggleCodes = {"nodamage", "link", "revive"};
                int[] triggleUnlock = {1, 3, 4};
                for (int ti = 0; ti < triggleIds.length; ti++) {
                    // Locked skills are skipped, so a click on one falls through to the buttons
                    // checked later.
                    if (st2.level < triggleUnlock[ti]) continue;
                    int tx = LAYOUT.x(triggleIds[ti]), ty = LAYOUT.y(triggleIds[ti]);
                    int tw = LAYOUT.w(triggleIds[ti]), th = LAYOUT.h(triggleIds[ti]);
                    if (mouseX >= tx && mouseX <= tx + tw && mouseY >= ty && mouseY <= ty + th) {
                        boolean current = FriendshipClient.SKILLS.getOrDefault(triggleCodes[ti], true);
                        // Flips the local SKILLS value first so the next frame draws the new
                        // state, then tells FriendshipClient; a missing entry counts as on and so
                        // turns off.
                        FriendshipClient.SKILLS.put(triggleCodes[ti], !current);
                        FriendshipClient.toggleSkill(triggleCodes[ti], !current);
                        playClickSound();
                        FriendshipClient.requestPairStatus(sel2.name);
                        return true;
                    }
                }
                // TP button
                int tpx = LAYOUT.x("skill_button2"), tpy = LAYOUT.y("skill_button2");
                int tpw = LAYOUT.w("skill_button2"), tph = LAYOUT.h("skill_button2");
                if (mouseX >= tpx && mouseX <= tpx + tpw && mouseY >= tpy && mouseY <= tpy + tph) {
                    // Below level 2 the click only plays the sound; otherwise the screen closes
                    // before the teleport request is sent.
                    if (st2.level >= 2) {
                        class_310.method_1551().method_1507(null);
                        FriendshipClient.requestTeleport(sel2.name);
                    }
                    playClickSound();
                    return true;
                }
            }
        }

        // ── Setting buttons ──────────────────────────────────
        {
            var st3 = FriendshipClient.currentStatus();
            var partners3 = collectPartners();
            var sel3 = (selectedIndex >= 0 && selectedIndex < partners3.size()) ? partners3.get(selectedIndex) : null;
            if (sel3 != null && st3 != null && sel3.name.equals(st3.target) && st3.relationState == 3) {
                for (int si = 1; si <= 6; si++) {
                    int sx = LAYOUT.x("setting_button" + si), sy = LAYOUT.y("setting_button" + si);
                    int sw = LAYOUT.w("setting_button" + si), sh = LAYOUT.h("setting_button" + si);
                    if (mouseX >= sx && mouseX <= sx + sw && mouseY >= sy && mouseY <= sy + sh) {
                        playClickSound();
                        if (si == 1) { // 语音
                            // Whether the entity is loaded is passed as the online flag.
                            handleVoiceButton(sel3.name, sel3.entity != null);
                            return true;
                        }
                        if (si == 2) { // 留言
                            handleDirectMessage(sel3.name);
                            return true;
                        }
                        if (si == 3) { // 日记
                            // Starts note editing prefilled with the stored note; keys and chars
                            // then go to noteBuffer until Enter, Escape or another click.
                            editingNote = true;
                            noteTargetName = sel3.name;
                            noteBuffer = FriendshipClient.PARTNER_NOTES.getOrDefault(noteTargetName, "");
                            return true;
                        }
                        if (si == 4) { // 设置 → open settings panel
                            // Opens the settings panel with the request-list scroll reset.
                            activeSecondUI = 2;
                            requestScrollOffset = 0;
                            requestScrollVelocity = 0;
                            return true;
                        }
                        if (si == 6) { // 删除 (two-step confirm)
                            // The second click confirms only for the same partner it was armed
                            // for; otherwise it arms again for the current one.
                            if (deleteConfirmPending && sel3.name.equals(deleteConfirmName)) {
                                // Relation code 1 is sent for deletion.
                                FriendshipClient.requestFriendRelation(sel3.name, 1);
                                deleteConfirmPending = false;
                            } else {
                                deleteConfirmPending = true;
                                deleteConfirmName = sel3.name;
                            }
                            return true;
                        }
                        // Button 5 has no action but still consumes the click with a sound.
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // 2nd UI dragging
        if (secondUIDragging && button == 0 && activeSecondUI != 0) {
            float s = uiScale() * globalScale;
            // Screen deltas are divided by the scale and rounded, so at scale 0.625 a 1-unit move
            // becomes round(1.6) = 2 and a 0.3 move becomes 0.
            int dx = (int) Math.round(deltaX / s);
            int dy = (int) Math.round(deltaY / s);
            if (dx != 0 || dy != 0) {
                secondUIDragX += dx;
                secondUIDragY += dy;
            }
            return true;
        }
        if (LAYOUT.editing && LAYOUT.selectedElement != null && button == 0) {
            float s = uiScale() * globalScale;
            int dx = (int) Math.round(deltaX / s);
            int dy = (int) Math.round(deltaY / s);
            // A delta that rounds to zero changes nothing, so wasDragged stays false and release
            // will not save.
            if (dx == 0 && dy == 0) return true;
            wasDragged = true;
            if (editHandle != null && !editHandle.isEmpty()) {
                // A grabbed handle resizes the element; otherwise it moves, together with its
                // children in dev-only panel mode.
                LAYOUT.resizeBy(LAYOUT.selectedElement, dx, dy, handleToBits(editHandle));
            } else {
                moveSelectedWithGroup(dx, dy);
            }
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        mouseHeld = false;
        // Ending a panel drag commits the offset to the panel background and each child element,
        // resets it and saves, so the panel reopens where it was dropped.
        if (secondUIDragging) {
            secondUIDragging = false;
            if (activeSecondUI == 1) {
                LAYOUT.moveBy("request_bg", secondUIDragX, secondUIDragY);
                LAYOUT.moveBy("request_list", secondUIDragX, secondUIDragY);
                LAYOUT.moveBy("request_confirm", secondUIDragX, secondUIDragY);
            } else if (activeSecondUI == 2) {
                LAYOUT.moveBy("settings_bg", secondUIDragX, secondUIDragY);
                for (String e : SETTINGS_CHILD_IDS) LAYOUT.moveBy(e, secondUIDragX, secondUIDragY);
            }
            secondUIDragX = 0; secondUIDragY = 0;
            LAYOUT.save();
        }
        if (LAYOUT.editing) {
            // Mouse edits in the editor are saved once per release, and only if something moved.
            if (wasDragged) LAYOUT.save();
            editHandle = null;
            wasDragged = false;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Note editing: intercept keys before anything else
        if (editingNote) {
            // While a note is open, Enter commits, Backspace drops the last char and Escape
            // discards without saving; other keys go on to the checks below.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                commitNote(); return true;
            }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!noteBuffer.isEmpty()) noteBuffer = noteBuffer.substring(0, noteBuffer.length() - 1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                editingNote = false;
                noteBuffer = "";
                noteTargetName = "";
                return true;
            }
        }

        // Escape closes the innermost layer first: dev-only panel mode, then an open panel, then
        // the editor; only with none of these does it reach the superclass.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (secondUIOnly) { exitSecondUIOnly(); return true; }
            if (activeSecondUI != 0) { closeSecondUI(); return true; }
            if (LAYOUT.editing) { LAYOUT.editing = false; LAYOUT.save(); return true; }
        }

        if (FriendshipManager.devMode()) {
            // < (44): open request UI immediately
            if (keyCode == GLFW.GLFW_KEY_COMMA) {
                enterSecondUIOnly(1); return true;
            }
            // > (46): open settings UI immediately
            if (keyCode == GLFW.GLFW_KEY_PERIOD) {
                enterSecondUIOnly(2); return true;
            }

            // I / K: image scale (GUI-specific)
            if (keyCode == GLFW.GLFW_KEY_I) {
                // Steps of 0.05 within 0.1–3.0, stored as a percentage under the current GUI
                // setting's key; e.g. 0.5 becomes 0.45 and 45 is stored, saved later with the rest
                // of LAYOUT.
                globalScale = Math.max(0.1f, globalScale - 0.05f);
                LAYOUT.setVal(imgKey(), Math.round(globalScale * 100));
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_K) {
                globalScale = Math.min(3.0f, globalScale + 0.05f);
                LAYOUT.setVal(imgKey(), Math.round(globalScale * 100));
                return true;
            }

            // B / N: font scale (GUI-specific)
            if (keyCode == GLFW.GLFW_KEY_B) {
                fontScale = Math.max(0.2f, fontScale - 0.05f);
                // The language factor is divided out before storing, so the stored value stays
                // language-neutral; e.g. 0.6935 − 0.05 = 0.6435, / 0.73 ≈ 88.2, stored as 88.
                LAYOUT.setVal(fontKey(), Math.round(fontScale / langFontFactor() * 100));
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_N) {
                fontScale = Math.min(3.0f, fontScale + 0.05f);
                LAYOUT.setVal(fontKey(), Math.round(fontScale / langFontFactor() * 100));
                return true;
            }

            // Y / H: gains line height
            if (keyCode == GLFW.GLFW_KEY_Y) {
                // Line height moves in steps of 2 within 12–60 and is saved at once.
                int v = Math.max(12, LAYOUT.val("gains_line_height") - 2);
                LAYOUT.setVal("gains_line_height", v); LAYOUT.save();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_H) {
                int v = Math.min(60, LAYOUT.val("gains_line_height") + 2);
                LAYOUT.setVal("gains_line_height", v); LAYOUT.save();
                return true;
            }

            if (LAYOUT.editing) {
                // Space: cycle selection (only when editing)
                if (keyCode == GLFW.GLFW_KEY_SPACE) {
                    List<String> ids = LAYOUT.elementIds();
                    int curIdx = -1;
                    if (LAYOUT.selectedElement != null) {
                        for (int i = 0; i < ids.size(); i++) {
                            if (ids.get(i).equals(LAYOUT.selectedElement)) { curIdx = i; break; }
                        }
                    }
                    // With no selection curIdx is −1, so cycling starts at index 0; it wraps after
                    // the last id.
                    int nextIdx = (curIdx + 1) % ids.size();
                    // Skip background
                    int attempts = 0;
                    // Skips background; attempts caps the loop at the list size so it always ends.
                    while (ids.get(nextIdx).equals("background") && attempts < ids.size()) {
                        nextIdx = (nextIdx + 1) % ids.size();
                        attempts++;
                    }
                    LAYOUT.selectedElement = ids.get(nextIdx);
                    editHandle = null;
                    return true;
                }

                // Arrow keys: move/resize selected element (only when editing)
                if (LAYOUT.selectedElement != null) {
                    int dx = 0, dy = 0;
                    boolean shifted = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
                    boolean ctrl  = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
                    // Shift makes steps 10 units; Ctrl turns the same step into a resize from the
                    // bottom-right. Keyboard edits are saved on leaving the editor or closing the
                    // screen.
                    int step = shifted ? 10 : 1;
                    if      (keyCode == GLFW.GLFW_KEY_UP)    dy = -step;
                    else if (keyCode == GLFW.GLFW_KEY_DOWN)  dy = step;
                    else if (keyCode == GLFW.GLFW_KEY_LEFT)  dx = -step;
                    else if (keyCode == GLFW.GLFW_KEY_RIGHT) dx = step;
                    if (dx != 0 || dy != 0) {
                        if (ctrl) {
                            // Ctrl+Arrow = resize by the arrow step
                            LAYOUT.resizeBy(LAYOUT.selectedElement, dx, dy, 0x0A); // se handle
                        } else {
                            moveSelectedWithGroup(dx, dy);
                        }
                        return true;
                    }
                }
            }

            // M: toggle editing mode (exit if in second-UI-only exploration)
            if (keyCode == GLFW.GLFW_KEY_M) {
                // In dev-only panel mode M leaves that mode instead of toggling the editor.
                if (secondUIOnly) { exitSecondUIOnly(); return true; }
                LAYOUT.editing = !LAYOUT.editing;
                if (!LAYOUT.editing) LAYOUT.save();
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Only printable chars are taken while editing: codes below 32 and 127 go to the
        // superclass.
        if (editingNote && chr >= 32 && chr != 127) {
            // Limit the note to 8 width units
            if (noteWidth(noteBuffer + chr) <= 8) {
                noteBuffer += chr;
            }
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    public void method_25432() {
        // On close LAYOUT is always saved, notes only when any exist.
        LAYOUT.save();
        if (!FriendshipClient.PARTNER_NOTES.isEmpty())
            FriendshipClientCache.saveNotes(FriendshipClient.PARTNER_NOTES);
        super.method_25432();
    }

    // ── Helpers ──────────────────────────────────────────────

    /** Localized dimension display name. */
    private class_2561 getDimensionName(class_1297 entity) {
        // A missing entity yields empty text.
        if (entity == null) return class_2561.method_43473();
        class_2960 key = entity.method_37908().method_27983().method_29177();
        // The three vanilla dimension paths get translated names; any other path is shown as its
        // raw path text.
        return switch (key.method_12832()) {
            case "overworld"    -> class_2561.method_43471("screen.friendship.dimension_overworld");
            case "the_nether"   -> class_2561.method_43471("screen.friendship.dimension_nether");
            case "the_end"      -> class_2561.method_43471("screen.friendship.dimension_end");
            default             -> class_2561.method_43470(key.method_12832());
        };
    }

    /** Format offline time as a translatable "X分钟前" / "X小时前" / "X天前". */
    private class_2561 formatOfflineTime(long seconds) {
        if (seconds <= 0) return class_2561.method_43471("screen.friendship.time_just_now");
        // Days carry leftover hours: 90061 s gives 1 day 1 hour, 7300 s gives 2 hours, 150 s gives
        // 2 minutes, and under 60 s is just now.
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        if (days > 0) return class_2561.method_43469("screen.friendship.time_ago_days",
                Long.valueOf(days), Long.valueOf(hours));
        if (hours > 0) return class_2561.method_43469("screen.friendship.time_ago_hours",
                Long.valueOf(hours));
        long mins = (seconds % 3600) / 60;
        if (mins > 0) return class_2561.method_43469("screen.friendship.time_ago_minutes",
                Long.valueOf(mins));
        return class_2561.method_43471("screen.friendship.time_just_now");
    }

    /**
     * Empty until both the world and the local player exist, so no partners show while loading.
     */
    private List<PartnerEntry> collectPartners() {
        var list = new ArrayList<PartnerEntry>();
        if (class_310.method_1551().field_1687 == null
                || class_310.method_1551().field_1724 == null) return list;
        for (var info : FriendshipClient.PARTNER_INFO.values()) {
            // Only relation state 3 counts as a partner here; states 2, 1 and 0 feed the request
            // panel instead.
            if (info.relationState == 3) {
                list.add(new PartnerEntry(info.name, findPlayerInWorld(info.name)));
            }
        }
        // Loaded players come first, by total descending; the rest follow by name, e.g. loaded
        // totals 30 and 50 with Bob and Amy give 50, 30, Amy, Bob. selectedIndex indexes this
        // order, so after a reorder it refers to whoever now holds that position.
        list.sort((a, b) -> {
            var ia = FriendshipClient.PARTNER_INFO.get(a.name);
            var ib = FriendshipClient.PARTNER_INFO.get(b.name);
            boolean aOnline = a.entity != null;
            boolean bOnline = b.entity != null;
            if (aOnline != bOnline) return aOnline ? -1 : 1;
            if (aOnline) {
                int ta = ia != null ? ia.total : 0;
                int tb = ib != null ? ib.total : 0;
                return Integer.compare(tb, ta);
            }
            return a.name.compareTo(b.name);
        });
        return list;
    }

    private class_1657 findPlayerInWorld(String name) {
        if (class_310.method_1551().field_1687 == null) return null;
        // Linear name match over players loaded in the client world; null when not loaded, which
        // the rest of the screen treats as offline.
        for (var p : class_310.method_1551().field_1687.method_18456()) {
            if (p.method_5477().getString().equals(name)) return p;
        }
        return null;
    }

    /** Open private message screen, pre-filled with /msg target. */
    private void handleDirectMessage(String targetName) {
        var client = class_310.method_1551();
        if (client.field_1724 == null) return;
        // Open chat screen with /msg prefix
        client.method_1507(new class_408("/msg " + targetName + " "));
    }

    /** Voice button: tells the player if the target is offline, otherwise sends a voice group action. */
    private void handleVoiceButton(String targetName, boolean online) {
        var client = class_310.method_1551();
        if (client.field_1724 == null) return;
        // Closes this screen before anything else, so the offline notice shows in chat and the
        // payload is sent with the screen gone.
        client.method_1507(null);
        if (!online) {
            client.field_1724.method_7353(class_2561.method_43471("message.friendship.voice_target_offline"), false);
            return;
        }
        // Ask the server for the voice group action
        if (client.method_1562() != null) {
            VoiceGroupActionPayload payload = new VoiceGroupActionPayload(targetName);
            ClientPlayNetworking.send(payload);
        }
    }

    // ── 2nd UI: Friend Request ────────────────────────────────

    /** Collect incoming requests (relation state 2). */
    private List<PartnerEntry> collectIncomingPartners() {
        var list = new ArrayList<PartnerEntry>();
        for (var info : FriendshipClient.PARTNER_INFO.values()) {
            // Relation state 2 entries form the incoming group with accept and reject buttons.
            if (info.relationState == 2) {
                list.add(new PartnerEntry(info.name, findPlayerInWorld(info.name)));
            }
        }
        return list;
    }

    /** Collect applicable players (state 0 + online + total>0, plus state 1 with total>0), excluding self. */
    private List<PartnerEntry> collectApplicablePartners() {
        var list = new ArrayList<PartnerEntry>();
        String self = class_310.method_1551().field_1724 != null
                ? class_310.method_1551().field_1724.method_5477().getString() : "";
        for (var info : FriendshipClient.PARTNER_INFO.values()) {
            // State 0 players must be online with a positive total; state 1 players need only a
            // positive total; the local player is excluded from both.
            if (info.relationState == 0 && info.online && info.total > 0
                    && !info.name.equals(self)) {
                list.add(new PartnerEntry(info.name, findPlayerInWorld(info.name)));
            } else if (info.relationState == 1 && info.total > 0
                    && !info.name.equals(self)) {
                list.add(new PartnerEntry(info.name, findPlayerInWorld(info.name)));
            }
        }
        return list;
    }

    /**
     * Build combined request list entries with group headers.
     * type: 0=header, 1=incoming(agree+reject), 2=applicable(add friend), 3=sent-waiting(disabled)
     */
    private List<RequestEntry> collectRequestEntries() {
        var entries = new ArrayList<RequestEntry>();

        // Group 1: incoming pending requests
        var incoming = collectIncomingPartners();
        // Each group gets a header row only when it has entries; headers carry an empty name and
        // no entity.
        if (!incoming.isEmpty()) {
            entries.add(new RequestEntry(RequestEntry.HEADER,
                    class_2561.method_43471("screen.friendship.request_header_pending").getString(), "", null));
            for (var p : incoming) {
                entries.add(new RequestEntry(RequestEntry.INCOMING, null, p.name, p.entity));
            }
        }

        // Group 2: applicable players
        var applicable = collectApplicablePartners();
        if (!applicable.isEmpty()) {
            entries.add(new RequestEntry(RequestEntry.HEADER,
                    class_2561.method_43471("screen.friendship.request_header_available").getString(), "", null));
            for (var p : applicable) {
                var info = FriendshipClient.PARTNER_INFO.get(p.name);
                // State 1 rows become OUTGOING (pending text, no button); the rest are APPLICABLE
                // with an add button.
                int type = (info != null && info.relationState == 1)
                        ? RequestEntry.OUTGOING : RequestEntry.APPLICABLE;
                entries.add(new RequestEntry(type, null, p.name, p.entity));
            }
        }

        return entries;
    }

    private void closeSecondUI() {
        // Resets all panel state, including any uncommitted drag offset, which is dropped.
        activeSecondUI = 0;
        secondUIDragging = false;
        secondUIDragX = 0; secondUIDragY = 0;
        requestScrollOffset = 0;
        requestScrollVelocity = 0;
    }

    /** Enter dev mode: show only 2nd UI with edit cursor on its bg element. */
    private void enterSecondUIOnly(int ui) {
        // Turns on the editor and selects the panel background, so drags move the whole panel
        // through moveSelectedWithGroup.
        secondUIOnly = true;
        activeSecondUI = ui;
        LAYOUT.editing = true;
        LAYOUT.selectedElement = ui == 1 ? "request_bg" : "settings_bg";
    }

    /** In secondUIOnly mode, moving parent also moves children. */
    private void moveSelectedWithGroup(int dx, int dy) {
        String sel = LAYOUT.selectedElement;
        if (sel == null) return;
        // The selected element always moves; in dev-only panel mode moving a panel background also
        // moves its listed children, keeping the group together.
        LAYOUT.moveBy(sel, dx, dy);
        if (secondUIOnly) {
            if ("request_bg".equals(sel)) {
                LAYOUT.moveBy("request_list", dx, dy);
                LAYOUT.moveBy("request_confirm", dx, dy);
            } else if ("settings_bg".equals(sel)) {
                for (String e : SETTINGS_CHILD_IDS) LAYOUT.moveBy(e, dx, dy);
            }
        }
    }

    /** Exit dev-only mode, return to normal. */
    private void exitSecondUIOnly() {
        // Leaving the mode also leaves the editor, clears the selection, closes the panel and
        // saves.
        secondUIOnly = false;
        LAYOUT.editing = false;
        LAYOUT.selectedElement = null;
        closeSecondUI();
        LAYOUT.save();
    }

    // ── Diary note editing ───────────────────────────────────

    /** Effective width units: CJK = 2, ASCII = 1. Max per line = 8. */
    private static int noteWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            // E.g. "ab字" gives 1 + 1 + 2 = 4 of the 8 allowed units.
            w += s.charAt(i) > 0x4E00 ? 2 : 1;
        }
        return w;
    }

    private void commitNote() {
        if (noteTargetName != null && !noteTargetName.isEmpty()) {
            // Whitespace is trimmed; an empty result removes the note, otherwise it is stored, and
            // the notes are written out either way.
            String trimmed = noteBuffer.trim();
            if (trimmed.isEmpty()) FriendshipClient.PARTNER_NOTES.remove(noteTargetName);
            else FriendshipClient.PARTNER_NOTES.put(noteTargetName, trimmed);
            FriendshipClientCache.saveNotes(FriendshipClient.PARTNER_NOTES);
        }
        // State is cleared even without a target, so commitNote always ends editing.
        editingNote = false; noteBuffer = ""; noteTargetName = "";
    }

    private void updateRequestScroll() {
        var entries = collectRequestEntries();
        int entryH = 56, entryGap = 4, headerH = 24;
        int totalH = 0;
        // Same heights as drawing: 24 per header, 56 per entry, each plus a 4 gap; e.g. one header
        // and two entries give 28 + 60 + 60 = 148.
        for (RequestEntry e : entries) totalH += (e.type == RequestEntry.HEADER ? headerH : entryH) + entryGap;
        int rlh = LAYOUT.h("request_list");
        // Allowed scroll is content minus list height plus gap and 8 padding; 148 in a 100-unit
        // list gives 60.
        float maxScroll = Math.max(0, totalH - rlh + entryGap + 8);
        // The offset is an int, so each step truncates toward zero; decay and spring-back use the
        // same 0.82 and 0.25 factors as updateScroll.
        requestScrollOffset = (int) (requestScrollOffset + requestScrollVelocity);
        requestScrollVelocity *= 0.82f;
        if (Math.abs(requestScrollVelocity) < 0.5f) requestScrollVelocity = 0;
        if (requestScrollOffset < 0) {
            requestScrollOffset = (int) (requestScrollOffset + (0 - requestScrollOffset) * 0.25f);
            if (Math.abs(requestScrollOffset) < 0.5f) requestScrollOffset = 0;
            requestScrollVelocity = 0;
        }
        if (requestScrollOffset > maxScroll) {
            requestScrollOffset = (int) (requestScrollOffset + (maxScroll - requestScrollOffset) * 0.25f);
            if (Math.abs(requestScrollOffset - maxScroll) < 0.5f) requestScrollOffset = (int) maxScroll;
            requestScrollVelocity = 0;
        }
    }

    /**
     * Panel element positions include the live drag offset, so the panel follows the mouse during
     * a drag before LAYOUT is changed.
     */
    private int s2x(String id) { return LAYOUT.x(id) + secondUIDragX; }
    private int s2y(String id) { return LAYOUT.y(id) + secondUIDragY; }

    private void renderSecondUITextures(class_332 ctx) {
        if (activeSecondUI == 1) renderRequestUITextures(ctx);
        else if (activeSecondUI == 2) renderSettingsUITextures(ctx);
    }

    private void renderRequestUITextures(class_332 ctx) {
        int bgX = s2x("request_bg"), bgY = s2y("request_bg");
        int bgW = LAYOUT.w("request_bg"), bgH = LAYOUT.h("request_bg");

        // Dim overlay + panel background
        ctx.method_25294(0, 0, BASE_W, BASE_H, 0x88000000);
        // After a dim fill over the whole base space, the panel image is fitted into request_bg.
        drawTextureFit(ctx, SECOND_UI_TEX, bgX, bgY, bgW, bgH, 632, 529);

        var entries = collectRequestEntries();
        int entryH = 56, entryGap = 4, headerH = 24;
        int rlx = s2x("request_list"), rly = s2y("request_list");
        int rlw = LAYOUT.w("request_list");
        // Rows start 2 units below the list top; cy advances for every entry, visible or not, so
        // positions stay stable while scrolling.
        int cy = rly + 2;

        for (int i = 0; i < entries.size(); i++) {
            RequestEntry re = entries.get(i);
            int itemH = (re.type == RequestEntry.HEADER) ? headerH : entryH;
            int ey = cy - requestScrollOffset;
            cy += itemH + entryGap;
            // Unlike the partner list, rows partly inside the list are drawn, so they can spill
            // past its edges.
            if (ey + itemH < rly || ey > rly + LAYOUT.h("request_list")) continue;

            if (re.type == RequestEntry.HEADER) {
                // Header row — subtle tinted background
                ctx.method_25294(rlx, ey, rlx + rlw, ey + itemH, 0x44000000);
            } else {
                ctx.method_25294(rlx, ey, rlx + rlw, ey + itemH, 0x22FFFFFF);
                // Player avatar
                class_2960 skinTex = FriendshipClient.skinOf(re.name);
                if (skinTex != null) {
                    // A 30×30 head 4 units in from the left, shifted up from the row centre.
                    int avX = rlx + 4, avY = ey + (itemH - 24) / 2 - 6;
                    drawPlayerHead(ctx, skinTex, avX, avY, 30, 30);
                }
                // Buttons — type-specific
                int btnW = 90, btnH = 50, btnY = ey + (itemH - btnH) / 2;
                // Accept sits 6 units from the right edge; reject sits one button plus 4 units
                // further left. The text pass and requestUIClicked compute the same positions.
                int agreeX = rlx + rlw - btnW - 6;
                if (re.type == RequestEntry.INCOMING) {
                    int rejectX = agreeX - btnW - 4;
                    drawTextureFit(ctx, MEMORY_TAB1_TEX, rejectX, btnY, btnW, btnH, 90, 50);
                    drawButtonOverlay(ctx, rejectX, btnY, btnW, btnH);
                    drawTextureFit(ctx, MEMORY_TAB2_TEX, agreeX, btnY, btnW, btnH, 90, 50);
                    drawButtonOverlay(ctx, agreeX, btnY, btnW, btnH);
                } else if (re.type == RequestEntry.APPLICABLE) {
                    drawTextureFit(ctx, MEMORY_TAB1_TEX, agreeX, btnY, btnW, btnH, 90, 50);
                    drawButtonOverlay(ctx, agreeX, btnY, btnW, btnH);
                }
            }
        }

        // Confirm/close button
        int confirmX = s2x("request_confirm"), confirmY = s2y("request_confirm");
        int confirmW = LAYOUT.w("request_confirm"), confirmH = LAYOUT.h("request_confirm");
        drawTextureFit(ctx, MEMORY_TAB1_TEX, confirmX, confirmY, confirmW, confirmH, 90, 50);
        drawButtonOverlay(ctx, confirmX, confirmY, confirmW, confirmH);
    }

    private void renderSettingsUITextures(class_332 ctx) {
        int bgX = s2x("settings_bg"), bgY = s2y("settings_bg");
        int bgW = LAYOUT.w("settings_bg"), bgH = LAYOUT.h("settings_bg");

        ctx.method_25294(0, 0, BASE_W, BASE_H, 0x88000000);
        drawTextureFit(ctx, SECOND_UI_TEX, bgX, bgY, bgW, bgH, 632, 529);

        // Each option is highlighted when the stored setting equals its index; unset settings
        // default to 0, 1, 0 and 1 for the four rows.
        drawSettingsOption(ctx, "settings_row1_opt1", rowVal("setting_tutorial", 0) == 0);
        drawSettingsOption(ctx, "settings_row1_opt2", rowVal("setting_tutorial", 0) == 1);
        drawSettingsOption(ctx, "settings_row2_opt1", rowVal("setting_voice", 1) == 0);
        drawSettingsOption(ctx, "settings_row2_opt2", rowVal("setting_voice", 1) == 1);
        drawSettingsOption(ctx, "settings_row2_opt3", rowVal("setting_voice", 1) == 2);
        drawSettingsOption(ctx, "settings_row3_opt1", rowVal("setting_interrupt", 0) == 0);
        drawSettingsOption(ctx, "settings_row3_opt2", rowVal("setting_interrupt", 0) == 1);
        drawSettingsOption(ctx, "settings_row3_opt3", rowVal("setting_interrupt", 0) == 2);
        drawSettingsOption(ctx, "settings_row4_opt1", rowVal("setting_ftb", 1) == 0);
        drawSettingsOption(ctx, "settings_row4_opt2", rowVal("setting_ftb", 1) == 1);

        drawTextureFit(ctx, MEMORY_TAB1_TEX, s2x("settings_confirm"), s2y("settings_confirm"),
                LAYOUT.w("settings_confirm"), LAYOUT.h("settings_confirm"), 90, 50);
        drawButtonOverlay(ctx, s2x("settings_confirm"), s2y("settings_confirm"),
                LAYOUT.w("settings_confirm"), LAYOUT.h("settings_confirm"));
    }

    /** Draw an option button highlighting the selected state. */
    private void drawSettingsOption(class_332 ctx, String elemId, boolean selected) {
        int x = s2x(elemId), y = s2y(elemId);
        int w = LAYOUT.w(elemId), h = LAYOUT.h(elemId);
        drawTextureFit(ctx, selected ? MEMORY_TAB2_TEX : MEMORY_TAB1_TEX, x, y, w, h, 90, 50);
        drawButtonOverlay(ctx, x, y, w, h);
    }

    /** Player setting value, or the given default. */
    private static int settingOrDefault(String key, int def) {
        return FriendshipClient.PLAYER_SETTINGS.getOrDefault(key, def);
    }

    /** Settings value helper with player defaults. */
    private int rowVal(String key, int def) {
        return settingOrDefault(key, def);
    }
    /** Set a player setting with network sync. */
    private void setSetting(String key, int val) {
        // Updates the local map first so the highlight changes on the next frame, then sends the
        // new value over the network.
        FriendshipClient.PLAYER_SETTINGS.put(key, val);
        ClientPlayNetworking.send(new PlayerSettingsRequest(key, val));
    }

    private void renderSecondUIText(class_332 ctx) {
        if (activeSecondUI == 1) renderRequestUIText(ctx);
        else if (activeSecondUI == 2) renderSettingsUIText(ctx);
    }

    private void renderRequestUIText(class_332 ctx) {
        int bgX = s2x("request_bg"), bgY = s2y("request_bg");
        int bgW = LAYOUT.w("request_bg");
        // Title
        class_2561 title = class_2561.method_43471("screen.friendship.request_title");
        int titleW = textWidth(title);
        int nr = -(bgW / 10) - 2;
        drawColoredT(ctx, bgX + (bgW - titleW) / 2 + nr, bgY + 24, title, 0xFFFFFFFF);

        var entries = collectRequestEntries();
        int entryH = 56, entryGap = 4, headerH = 24;
        int listX = s2x("request_list");
        // Text starts 34 units in, past the avatar; names go 30 units further right.
        int rlx = listX + 34, rly = s2y("request_list");
        int rlw = LAYOUT.w("request_list");
        int cy = rly + 2;

        for (int i = 0; i < entries.size(); i++) {
            RequestEntry re = entries.get(i);
            int itemH = (re.type == RequestEntry.HEADER) ? headerH : entryH;
            int ey = cy - requestScrollOffset;
            cy += itemH + entryGap;
            if (ey + itemH < rly || ey > rly + LAYOUT.h("request_list")) continue;

            if (re.type == RequestEntry.HEADER) {
                // Header — colored group label
                int hfh = fontR().field_2000;
                drawColoredT(ctx, rlx, ey + (itemH - hfh) / 2 + 1,
                        class_2561.method_43470(re.headerText), 0xFFFFFFAA);
            } else {
                int namefh = fontR().field_2000;
                drawColoredT(ctx, rlx + 30, ey + (itemH - namefh) / 2 + 1,
                        class_2561.method_43470(re.name), 0xFF000000);
                int btnW = 90, btnH = 50, btnY = ey + (itemH - btnH) / 2;

                if (re.type == RequestEntry.INCOMING) {
                    // Accept and reject labels are centred on the same rects the textures use:
                    // list right edge minus 96 and minus 190.
                    int i1 = listX + rlw - btnW - 6 + (btnW - textWidth(class_2561.method_43471("screen.friendship.accept_button"))) / 2 - btnW / 10 - 2; int bfh = fontR().field_2000; drawColoredT(ctx, i1, btnY + (btnH - bfh) / 2 - btnH / 15, class_2561.method_43471("screen.friendship.accept_button"), 0xFFFFFFFF);
                    int rejectX = listX + rlw - btnW * 2 - 10;
                    int i2 = rejectX + (btnW - textWidth(class_2561.method_43471("screen.friendship.reject_button"))) / 2 - btnW / 10 - 2; int rfh = fontR().field_2000; drawColoredT(ctx, i2, btnY + (btnH - rfh) / 2 - btnH / 15, class_2561.method_43471("screen.friendship.reject_button"), 0xFFFFFFFF);
                } else if (re.type == RequestEntry.APPLICABLE) {
                    int i1 = listX + rlw - btnW - 6 + (btnW - textWidth(class_2561.method_43471("screen.friendship.add_button"))) / 2 - btnW / 10 - 2; int afh = fontR().field_2000; drawColoredT(ctx, i1, btnY + (btnH - afh) / 2 - btnH / 15, class_2561.method_43471("screen.friendship.add_button"), 0xFFFFFFFF);
                } else if (re.type == RequestEntry.OUTGOING) {
                    // Info-only: pending text, not clickable
                    class_2561 pendingText = class_2561.method_43471("screen.friendship.pending_button");
                    // Outgoing rows show only a pending label in the accept slot, with no button
                    // texture and no click handling.
                    int i1 = listX + rlw - btnW - 6 + (btnW - textWidth(pendingText)) / 2 - btnW / 10 - 2; int pfh = fontR().field_2000; drawColoredT(ctx, i1, btnY + (btnH - pfh) / 2 - btnH / 15, pendingText, 0xFFAA7700);
                }
            }
        }

        // Confirm button
        int confirmX = s2x("request_confirm"), confirmY = s2y("request_confirm");
        int confirmW = LAYOUT.w("request_confirm"), confirmH = LAYOUT.h("request_confirm");
        int i = confirmX + (confirmW - textWidth(class_2561.method_43471("screen.friendship.confirm_button"))) / 2 - confirmW / 10 - 2; int cfh = fontR().field_2000; drawColoredT(ctx, i, confirmY + (confirmH - cfh) / 2 - confirmH / 15, class_2561.method_43471("screen.friendship.confirm_button"), 0xFFFFFFFF);
    }

    private void renderSettingsUIText(class_332 ctx) {
        // Row labels (black)
        String[] rowIds = {"settings_row1_label", "settings_row2_label", "settings_row3_label", "settings_row4_label"};
        for (String rid : rowIds) {
            int lx = s2x(rid), ly = s2y(rid), lh = LAYOUT.h(rid);
            int lhh = fontR().field_2000;
            drawColoredT(ctx, lx, ly + (lh - lhh) / 2, class_2561.method_43471("screen.friendship." + rid), 0xFF000000);
        }
        // Option labels (white)
        var optKeys = new HashMap<String, String>(16);
        optKeys.put("settings_row1_opt1", "screen.friendship.settings_opt1_on");
        optKeys.put("settings_row1_opt2", "screen.friendship.settings_opt1_off");
        optKeys.put("settings_row2_opt1", "screen.friendship.settings_opt2_public");
        optKeys.put("settings_row2_opt2", "screen.friendship.settings_opt2_friends");
        optKeys.put("settings_row2_opt3", "screen.friendship.settings_opt2_blocked");
        optKeys.put("settings_row3_opt1", "screen.friendship.settings_opt3_sneak");
        optKeys.put("settings_row3_opt2", "screen.friendship.settings_opt3_walk");
        optKeys.put("settings_row3_opt3", "screen.friendship.settings_opt3_stay");
        optKeys.put("settings_row4_opt1", "screen.friendship.settings_opt4_default");
        optKeys.put("settings_row4_opt2", "screen.friendship.settings_opt4_sync");
        for (var entry : optKeys.entrySet()) {
            String eid = entry.getKey();
            // Each label is placed from its own element, so the map's iteration order does not
            // matter.
            int ox = s2x(eid), oy = s2y(eid), ow = LAYOUT.w(eid), oh = LAYOUT.h(eid);
            class_2561 optText = class_2561.method_43471(entry.getValue());
            int tw2 = textWidth(optText);
            // Option labels use a −4 nudge instead of −2, and row 2 option 2 gets −17.
            int dx = "settings_row2_opt2".equals(eid) ? -17 : -4;
            int i = ox + (ow - tw2) / 2 - ow / 10 + dx; int ofh = fontR().field_2000; drawColoredT(ctx, i, oy + (oh - ofh) / 2 - oh / 15, optText, 0xFFFFFFFF);
        }
        // Title — shifted right by 48
        int bgX = s2x("settings_bg"), bgY = s2y("settings_bg"), bgW = LAYOUT.w("settings_bg");
        class_2561 title = class_2561.method_43471("screen.friendship.settings_title");
        int titleW = textWidth(title);
        int nr = -(bgW / 10);
        // The title omits the usual −2 and shifts 48 units right.
        drawColoredT(ctx, bgX + (bgW - titleW) / 2 + nr + 48, bgY + 24, title, 0xFFFFFFFF);
        // Confirm button
        int confirmX = s2x("settings_confirm"), confirmY = s2y("settings_confirm");
        int confirmW = LAYOUT.w("settings_confirm"), confirmH = LAYOUT.h("settings_confirm");
        int i = confirmX + (confirmW - textWidth(class_2561.method_43471("screen.friendship.confirm_button"))) / 2 - confirmW / 10 - 2; int cfh = fontR().field_2000; drawColoredT(ctx, i, confirmY + (confirmH - cfh) / 2 - confirmH / 15, class_2561.method_43471("screen.friendship.confirm_button"), 0xFFFFFFFF);
    }

    private boolean requestUIClicked(double mx, double my) {
        int bgX = s2x("request_bg"), bgY = s2y("request_bg");
        int bgW = LAYOUT.w("request_bg"), bgH = LAYOUT.h("request_bg");
        // A click outside the panel background closes it with a sound.
        if (mx < bgX || mx > bgX + bgW || my < bgY || my > bgY + bgH) {
            playClickSound();
            closeSecondUI();
            return true;
        }
        // The top 40 units of the panel act as its drag bar, starting a drag that method_25403
        // then moves.
        if (my >= bgY && my < bgY + 40) { secondUIDragging = true; return true; }

        var entries = collectRequestEntries();
        int entryH = 56, entryGap = 4, headerH = 24;
        int rlx = s2x("request_list"), rly = s2y("request_list");
        int rlw = LAYOUT.w("request_list");
        int btnW = 90, btnH = 50;

        int cy = rly + 2;
        for (int i = 0; i < entries.size(); i++) {
            RequestEntry re = entries.get(i);
            int itemH = (re.type == RequestEntry.HEADER) ? headerH : entryH;
            int ey = cy - requestScrollOffset;
            cy += itemH + entryGap;
            // Hit-testing walks rows exactly as drawing does, so buttons in partly visible rows
            // still respond.
            if (ey + itemH < rly || ey > rly + LAYOUT.h("request_list")) continue;
            if (re.type == RequestEntry.HEADER) continue; // skip header

            int btnY = ey + (itemH - btnH) / 2;
            int agreeX = rlx + rlw - btnW - 6;

            if (re.type == RequestEntry.INCOMING) {
                int rejectX = agreeX - btnW - 4;
                if (mx >= agreeX && mx <= agreeX + btnW && my >= btnY && my <= btnY + btnH) {
                    playClickSound();
                    // Accepting an incoming request and adding an applicable player both send
                    // relation code 0; rejecting sends 3. Each asks for fresh player data so the
                    // lists update.
                    FriendshipClient.requestFriendRelation(re.name, 0); // ACCEPT
                    FriendshipClient.requestPlayerData();
                    return true;
                }
                if (mx >= rejectX && mx <= rejectX + btnW && my >= btnY && my <= btnY + btnH) {
                    playClickSound();
                    FriendshipClient.requestFriendRelation(re.name, 3); // REJECT
                    FriendshipClient.requestPlayerData();
                    return true;
                }
            } else if (re.type == RequestEntry.APPLICABLE) {
                if (mx >= agreeX && mx <= agreeX + btnW && my >= btnY && my <= btnY + btnH) {
                    playClickSound();
                    FriendshipClient.requestFriendRelation(re.name, 0);
                    FriendshipClient.requestPlayerData();
                    return true;
                }
            }
        }

        // Confirm button click
        int confirmX = s2x("request_confirm"), confirmY = s2y("request_confirm");
        int confirmW = LAYOUT.w("request_confirm"), confirmH = LAYOUT.h("request_confirm");
        if (mx >= confirmX && mx <= confirmX + confirmW
                && my >= confirmY && my <= confirmY + confirmH) {
            playClickSound();
            closeSecondUI();
            return true;
        }

        // Any other click inside the panel is consumed so it cannot reach the main view.
        return true;
    }

    private boolean settingsUIClicked(double mx, double my) {
        int bgX = s2x("settings_bg"), bgY = s2y("settings_bg");
        int bgW = LAYOUT.w("settings_bg"), bgH = LAYOUT.h("settings_bg");
        if (mx < bgX || mx > bgX + bgW || my < bgY || my > bgY + bgH) {
            playClickSound();
            closeSecondUI();
            return true;
        }
        if (my >= bgY && my < bgY + 40) { secondUIDragging = true; return true; }

        // Each row maps an option element to its settings row and value, parsed as ints when hit.
        String[][] optMap = {
            {"settings_row1_opt1", "1", "0"},
            {"settings_row1_opt2", "1", "1"},
            {"settings_row2_opt1", "2", "0"},
            {"settings_row2_opt2", "2", "1"},
            {"settings_row2_opt3", "2", "2"},
            {"settings_row3_opt1", "3", "0"},
            {"settings_row3_opt2", "3", "1"},
            {"settings_row3_opt3", "3", "2"},
            {"settings_row4_opt1", "4", "0"},
            {"settings_row4_opt2", "4", "1"},
        };
        for (String[] opt : optMap) {
            int ox = s2x(opt[0]), oy = s2y(opt[0]), ow = LAYOUT.w(opt[0]), oh = LAYOUT.h(opt[0]);
            if (mx >= ox && mx <= ox + ow && my >= oy && my <= oy + oh) {
                playClickSound();
                int row = Integer.parseInt(opt[1]), val = Integer.parseInt(opt[2]);
                switch (row) {
                    // Row 1 also updates showTutorials, true only for value 0.
                    case 1 -> { setSetting("setting_tutorial", val); FriendshipClient.showTutorials = (val == 0); }
                    case 2 -> setSetting("setting_voice", val);
                    case 3 -> setSetting("setting_interrupt", val);
                    case 4 -> setSetting("setting_ftb", val);
                }
                return true;
            }
        }

        // Confirm button
        int confirmX = s2x("settings_confirm"), confirmY = s2y("settings_confirm");
        int confirmW = LAYOUT.w("settings_confirm"), confirmH = LAYOUT.h("settings_confirm");
        if (mx >= confirmX && mx <= confirmX + confirmW
                && my >= confirmY && my <= confirmY + confirmH) {
            playClickSound();
            closeSecondUI();
            return true;
        }

        return true;
    }

    // ── Private types ────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    private static final class PartnerEntry {
        /**
         * Partner name and loaded player entity, or null when the player is not loaded in the
         * client world.
         */
        final String name;
        final class_1657 entity;
        PartnerEntry(String n, class_1657 e) { name = n; entity = e; }
    }

    @Environment(EnvType.CLIENT)
    private static final class RequestEntry {
        /**
         * Row kinds: headers carry headerText, the others a player name and an optional entity.
         */
        static final int HEADER     = 0;
        static final int INCOMING   = 1;
        static final int APPLICABLE = 2;
        static final int OUTGOING   = 3;
        final int type;
        final String headerText;
        final String name;
        final class_1657 entity;
        RequestEntry(int type, String headerText, String name, class_1657 entity) {
            this.type = type; this.headerText = headerText;
            this.name = name; this.entity = entity;
        }
    }
}

/*
 * Draws the client screen for the player's close partners and handles its input. The screen shows
 * a scrollable partner sidebar and a detail panel for the selected partner: status, health, level
 * and progress, records or memories, skill toggles and action buttons. It also has two draggable
 * overlays, one for friend requests and one for personal settings. All layout is authored in a
 * fixed 1440x864 design space. render maps that space onto the window with one pose translate and
 * scale, and stores the mouse in the same units so drawing and hit tests agree. Partner data is
 * read each frame from the shared FriendshipNeoForgeClientState, which is filled by server replies
 * to the request packets this screen sends on init, on selection or click, and on a timed refresh
 * from tick.
 */
package cn.dalsatia.friendship.neoforge.client;

import cn.dalsatia.friendship.common.FriendshipLevels;
import cn.dalsatia.friendship.common.FriendshipTimeMilestones;
import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeClient;
import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeConfig;
import cn.dalsatia.friendship.neoforge.client.integration.IMBlockerCompat;
import cn.dalsatia.friendship.neoforge.network.NeoForgeFriendRelationRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairEventsRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePairStatusRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerSettingsRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeRenewSparkRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeSkillToggleRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeTeleportRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeVoiceGroupActionPayload;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

public final class FriendshipNeoForgeUIScreen extends Screen {


    /**
     * Every texture and the font id below are built through this, so they all live under the
     * "friendship" namespace.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("friendship", path);
    }

    private static final ResourceLocation BG_TEX = rl("textures/ui/main_background.png");
    private static final ResourceLocation FRIEND_TEX = rl("textures/ui/siderbar_button_friend.png");
    private static final ResourceLocation FRIEND_AFK_TEX = rl("textures/ui/siderbar_button_friend_afk.png");
    private static final ResourceLocation FRIEND_DISS_TEX = rl("textures/ui/siderbar_button_friend_diss.png");
    private static final ResourceLocation FRIEND_ADD_TEX = rl("textures/ui/siderbar_button_friendadd.png");
    private static final ResourceLocation FIRE_TEX = rl("textures/ui/siderbar_fire.png");
    private static final ResourceLocation HEADBOARD_TEX = rl("textures/ui/main_headboard.png");
    private static final ResourceLocation STATUS_ON_TEX = rl("textures/ui/main_status_on.png");
    private static final ResourceLocation STATUS_AFK_TEX = rl("textures/ui/main_status_afk.png");
    private static final ResourceLocation STATUS_OFF_TEX = rl("textures/ui/main_status_off.png");
    private static final ResourceLocation HEARTBOARD_TEX = rl("textures/ui/main_heartboard.png");
    private static final ResourceLocation HEARTNUMBER_TEX = rl("textures/ui/main_heartnumber.png");
    private static final ResourceLocation MEMORY_TAB1_TEX = rl("textures/ui/memory_button1.png");
    private static final ResourceLocation MEMORY_TAB2_TEX = rl("textures/ui/memory_button2.png");
    private static final ResourceLocation MEMORY_LEFT_TEX = rl("textures/ui/memory_buttonleft.png");
    private static final ResourceLocation MEMORY_RIGHT_TEX = rl("textures/ui/memory_buttonright.png");
    private static final ResourceLocation FIRE_BOARD_TEX = rl("textures/ui/fire_friendship_board.png");
    private static final ResourceLocation FIRE_LOGO_TEX = rl("textures/ui/fire_logo.png");
    private static final ResourceLocation FIRE_NUM_TEX = rl("textures/ui/fire_number.png");
    private static final ResourceLocation SKILL_BTN_TEX = rl("textures/ui/skill_button.png");
    private static final ResourceLocation SKILL_ON_TEX = rl("textures/ui/skill_triggle_on.png");
    private static final ResourceLocation SKILL_OFF_TEX = rl("textures/ui/skill_triggle_off.png");
    private static final ResourceLocation SETTING_BTN_TEX = rl("textures/ui/memory_button1.png");
    private static final ResourceLocation SETTING_BTN6_TEX = rl("textures/ui/setting_button6.png"); // 删除好友按钮
    private static final ResourceLocation LINK_LOGO_TEX = rl("textures/ui/link_logo.png");
    private static final ResourceLocation PVE_LOGO_TEX = rl("textures/ui/pve_logo.png");
    private static final ResourceLocation TOTEM_LOGO_TEX = rl("textures/ui/totem_logo.png");
    private static final ResourceLocation TP_LOGO_TEX = rl("textures/ui/tp_logo.png");
    private static final ResourceLocation SECOND_UI_TEX = rl("textures/ui/2nd_ui.png");

    /**
     * Font id that customFont and applyFont attach to text, so textWidth measures the same glyphs
     * that drawColoredT draws.
     */
    private static final ResourceLocation CUSTOM_FONT = rl("default");

    /**
     * Design-space size. Every coordinate constant below is in these units, and uiScale fits this
     * rectangle into the real window.
     */
    private static final int BASE_W = 1440;
    private static final int BASE_H = 864;

    /**
     * Clamps the level to 0..6 and adds the "b" suffix only for levels 1..6 when black is set. For
     * example, level 9 with black gives fire_level6b.png, and level 0 with black gives
     * fire_level0.png. These textures are not in ALL_UI_TEX, so initNearestFilter does not touch
     * them.
     */
    private static ResourceLocation fireLevelTexture(int level, boolean black) {
        int clamped = Math.max(0, Math.min(6, level));
        String suffix = black && clamped >= 1 && clamped <= 6 ? "b" : "";
        return rl("textures/fire/fire_level" + clamped + suffix + ".png");
    }

    // 需要就近采样的 UI 纹理列表
    private static final ResourceLocation[] ALL_UI_TEX = {
            BG_TEX, FRIEND_TEX, FRIEND_AFK_TEX, FRIEND_DISS_TEX, FRIEND_ADD_TEX, FIRE_TEX,
            HEADBOARD_TEX, STATUS_ON_TEX, STATUS_AFK_TEX, STATUS_OFF_TEX, HEARTBOARD_TEX, HEARTNUMBER_TEX,
            MEMORY_TAB1_TEX, MEMORY_TAB2_TEX, MEMORY_LEFT_TEX, MEMORY_RIGHT_TEX, FIRE_BOARD_TEX,
            FIRE_LOGO_TEX, FIRE_NUM_TEX, SKILL_BTN_TEX, SKILL_ON_TEX, SKILL_OFF_TEX,
            SETTING_BTN_TEX, SETTING_BTN6_TEX, LINK_LOGO_TEX, PVE_LOGO_TEX, TOTEM_LOGO_TEX, TP_LOGO_TEX,
            SECOND_UI_TEX,
    };
    /**
     * Static, so the nearest-filter pass runs once for all instances of this screen. It is set
     * even when some textures threw while being configured.
     */
    private static boolean nearestFilterInit;

    /**
     * Sidebar rows are stepped by a literal 78, which equals ENTRY_H plus ENTRY_GAP, in
     * drawSidebar, drawSidebarText, mouseClicked and updateScroll. Changing these constants alone
     * does not move the rows.
     */
    private static final int ENTRY_H = 70;
    private static final int ENTRY_GAP = 8;

    /**
     * FL_* is the sidebar clip area: a row is drawn and clickable only when it lies fully between
     * FL_Y and FL_Y+FL_H, and wheel scrolling is caught inside it. F1_* gives the row x and width,
     * and the literal row base 134 equals F1_Y.
     */
    private static final int FL_X=24,FL_Y=125,FL_W=230,FL_H=407;
    private static final int F1_X=20,F1_Y=134,F1_W=232;
    /**
     * ADD opens the request overlay. FIRE is the spark-renew button, drawn only while the partner
     * list is non-empty.
     */
    private static final int ADD_X=30,ADD_Y=759,ADD_W=190,ADD_H=74;
    private static final int FIRE_X=101,FIRE_Y=607,FIRE_W=80,FIRE_H=60;

    /**
     * Header block of the detail panel: head frame, name box, status icon and text, and the heart
     * bar. HNUM_W is the bar's full width at 20 of 20 health steps.
     */
    private static final int HB_X=339,HB_Y=107,HB_W=124,HB_H=124;
    private static final int NAME_X=542,NAME_Y=46,NAME_W=95,NAME_H=37;
    private static final int STATUS_IX=494,STATUS_IY=119,STATUS_IW=44,STATUS_IH=24;
    private static final int STATUS_TX=528,STATUS_TY=119,STATUS_TW=60,STATUS_TH=20;
    private static final int HEART_X=482,HEART_Y=207,HEART_W=222,HEART_H=34;
    private static final int HNUM_X=534,HNUM_Y=218,HNUM_W=160,HNUM_H=11;
    /**
     * Text area for records or memories. drawGainsText and mouseClicked derive the records page
     * size from GAINS_H and GAINS_LINE_H.
     */
    private static final int GAINS_X=356,GAINS_Y=379,GAINS_W=300,GAINS_H=297;
    /**
     * Record and memory tabs share MEM_T1_Y and size. The page arrows share MEM_L_Y, and the page
     * label is centered in MEM_PG_W.
     */
    private static final int MEM_T1_X=418,MEM_T1_Y=282,MEM_T_W=90,MEM_T_H=50;
    private static final int MEM_T2_X=519;
    private static final int MEM_L_X=395,MEM_L_Y=677,MEM_N_W=54,MEM_N_H=54;
    private static final int MEM_R_X=584,MEM_R_Y=677;
    private static final int MEM_PG_X=499,MEM_PG_Y=698,MEM_PG_W=46;

    /**
     * Location line. Callers center text with DIM_X+(NUW-w)/2, and NUW is 1, so text is centered
     * on DIM_X itself.
     */
    private static final int DIM_X =521,DIM_Y = 168;
    private static final int LVL_X=820,LVL_Y=105,LVL_W=140,LVL_H=28;
    /**
     * Progress bar. FN_W is the fill width at 46 of 46 steps, and the logo sits at the bar's left
     * end.
     */
    private static final int FB_X=798,FB_Y=310,FB_W=523,FB_H=34;
    private static final int FIRE_LOGO_X=796,FIRE_LOGO_Y=303,FIRE_LOGO_W=38,FIRE_LOGO_H=36;
    private static final int FN_X=848,FN_Y=322,FN_W=459,FN_H=10;
    /**
     * Current spark image box, and a smaller box for the next level's darkened image.
     */
    private static final int SPARK_CUR_X=848,SPARK_CUR_Y=131,SPARK_CUR_W=139,SPARK_CUR_H=162;
    private static final int SPARK_NXT_X=1236,SPARK_NXT_Y=181,SPARK_NXT_W=95,SPARK_NXT_H=98;
    private static final int TODAY_X=956,TODAY_Y=286;
    private static final int GAINS_LINE_H=44;
    /**
     * A 1x1 box used only as a center point for the next-level or max-level label.
     */
    private static final int NUX=1196,NUY=172,NUW=1,NUH=1;
    /**
     * Row y values from top to bottom are: damage-immunity toggle Y1, teleport button SK_B2_Y,
     * link toggle Y2, revive toggle Y3. The PV, TP, LK and TV icons sit beside those same rows.
     */
    private static final int SK_TG_X=950, SK_TG_Y1=435, SK_TG_Y2=535, SK_TG_Y3=584, SK_TG_W=82, SK_TG_H=44;
    private static final int SK_B2_X=950, SK_B2_Y=485, SK_B_W=82, SK_B_H=44;
    private static final int SK_NAME_X=817, SK_NAME_W=83;
    private static final int TP_LOGO_X=797, TP_LOGO_Y=493, TP_LOGO_W=22, TP_LOGO_H=28;
    private static final int LK_X=797, LK_Y=540, LK_W=23, LK_H=31;
    private static final int TV_X=787, TV_Y=594, TV_W=44, TV_H=23;
    private static final int PV_X=792, PV_Y=441, PV_W=33, PV_H=35;
    /**
     * Six setting buttons, with the sixth used for deleting the partner. The same positions are
     * repeated in SETTING_BTN_XY, which the label and tooltip loops use, so both sets must move
     * together.
     */
    private static final int SET1_X=1101, SET1_Y=445, SET2_X=1222, SET2_Y=446;
    private static final int SET3_X=1102, SET3_Y=510, SET4_X=1222, SET4_Y=510;
    private static final int SET5_X=1101, SET5_Y=575, SET6_X=1221, SET6_Y=575;
    private static final int SET_W=90, SET_H=50;
    // ── 无好友提示 ──
    private static final int NOF_X=349, NOF_Y=135, NOF_W=460, NOF_H=70;
    /**
     * Request overlay rectangles at their undragged positions. Every use passes them through
     * s2x/s2y to add the drag offset.
     */
    private static final int REQ_BG_X=127, REQ_BG_Y=195, REQ_BG_W=632, REQ_BG_H=529;
    private static final int REQ_LIST_X=153, REQ_LIST_Y=250, REQ_LIST_W=568, REQ_LIST_H=360;
    private static final int REQ_CONFIRM_X=568, REQ_CONFIRM_Y=600, REQ_CONFIRM_W=90, REQ_CONFIRM_H=50;
    /**
     * Settings overlay, the same size as the request overlay but placed further right.
     */
    private static final int SET_BG_X=568, SET_BG_Y=197, SET_BG_W=632, SET_BG_H=529;
    /**
     * Row label and option positions. Row 4 is drawn and clickable only while the row-4 config
     * flag is on.
     */
    private static final int SET_R1L_X=632, SET_R1L_Y=311;
    private static final int SET_R1O1_X=915, SET_R1O1_Y=300, SET_R1O2_X=1025, SET_R1O2_Y=300;
    private static final int SET_R2L_X=631, SET_R2L_Y=365;
    private static final int SET_R2O1_X=877, SET_R2O1_Y=352, SET_R2O2_X=970, SET_R2O2_Y=352, SET_R2O3_X=1063, SET_R2O3_Y=352;
    private static final int SET_R3L_X=632, SET_R3L_Y=417;
    private static final int SET_R3O1_X=877, SET_R3O1_Y=404, SET_R3O2_X=970, SET_R3O2_Y=404, SET_R3O3_X=1063, SET_R3O3_Y=404;
    private static final int SET_R4L_X=631, SET_R4L_Y=470, SET_R4O1_X=911, SET_R4O1_Y=456, SET_R4O2_X=1022, SET_R4O2_Y=456;
    private static final int SET_CONFIRM_X=994, SET_CONFIRM_Y=606;
    /**
     * Width and height used both to draw and to hit-test every settings option and the settings
     * confirm button.
     */
    private static final int SET_OPT_W=90, SET_OPT_H=50;
    // 每行按钮尺寸
    private static final int SET_ROW1_OPT_W=90, SET_ROW1_OPT_H=50;
    private static final int SET_ROW2_OPT_W=90, SET_ROW2_OPT_H=50;
    private static final int SET_ROW3_OPT_W=90, SET_ROW3_OPT_H=50;
    private static final int SET_ROW4_OPT_W=90, SET_ROW4_OPT_H=50;


    /**
     * selectedIndex is a position in the sorted partners list, not a name, so a resort can point
     * it at another partner. mx and my are the mouse in design units from the last render, used by
     * hover outlines and tooltips. Clicks recompute their own coordinates.
     */
    private int selectedIndex=0, mx=0, my=0;
    /**
     * firstRequested makes the first render with a selection use cached data and send one request.
     * deleteConfirmPending arms the two-click delete and is cleared when the selection changes or
     * no longer matches deleteConfirmName.
     */
    private boolean firstRequested=false, showMemories=false, deleteConfirmPending=false;
    // 待确认删除的好友名
    private String deleteConfirmName="";
    // 当前页码
    private int recordsPage=0;

    /**
     * Rebuilt from client state at the start of every render, so entries are snapshots for that
     * frame only.
     */
    private final List<PartnerEntry> partners=new ArrayList<>();
    /**
     * Sidebar scroll position in design units. Wheel events add velocity, and updateScroll
     * integrates it from both render and tick.
     */
    private float scrollOffset=0, scrollVelocity=0;

    /**
     * These defaults are replaced in init by loadGuiScales. globalScale scales the whole layout,
     * and fontScale scales text relative to it.
     */
    private float globalScale=0.5f, fontScale=0.95f;


    /**
     * Queued during drawing, with the last writer in a frame winning. render draws it after
     * popping the pose, at screen coordinates, then clears it.
     */
    private List<Component> pendingTooltip=null;
    private int pendingTooltipScreenX,pendingTooltipScreenY,screenMouseX,screenMouseY;


    /**
     * noteTargetName pins which partner is being edited, so the edit box appears only while that
     * partner is selected.
     */
    private boolean editingNote=false;
    private String noteBuffer="", noteTargetName="";

    // ── 二级UI ──
    // 0=关闭 1=请求 2=设置
    private int activeSecondUI=0;
    // 二级UI拖动状态
    private boolean secondUIDragging=false;
    /**
     * These offsets survive closeSecondUI, which resets only the live drag delta, so an overlay
     * reopens where it was last left.
     */
    private int secondUIOffsetX=0, secondUIOffsetY=0; // 二级UI的偏移（相对初始居中位置）
    private int secondUIDragX=0, secondUIDragY=0;     // 当前拖动增量
    // 二级UI请求列表滚动状态
    private float requestScrollOffset=0, requestScrollVelocity=0;

    // 记录上次点击火花的游戏日
    private long lastRenewClickDay=-1;

    // 鼠标状态追踪
    private boolean mouseHeld=false, wasDragged=false;
    // GUI打开时间
    private long screenOpenTime=Long.MAX_VALUE;
    // 上次自动刷新时间
    private long lastAutoRefreshMs=0;

    /**
     * The title comes from a translation key. The screen draws its own heading text and does not
     * show this title.
     */
    public FriendshipNeoForgeUIScreen() { super(Component.translatable("screen.friendship.title")); }

    /**
     * Screen calls init again when the window resizes, so a resize also closes any open overlay
     * and resends the player data request. The nearest filter is set before the first frame draws
     * the textures.
     */
    @Override protected void init() {
        initNearestFilter(); // 就近采样，防止等比缩放时边缘模糊
        IMBlockerCompat.registerFriendshipScreenWhitelist();
        closeSecondUI();
        loadGuiScales();
        // 请求好友列表数据（请求/设置界面需要）
        PacketDistributor.sendToServer(new NeoForgePlayerDataRequest());
    }
    /**
     * Returning false keeps the game running underneath while this screen is open.
     */
    @Override public boolean isPauseScreen(){return false;}

    /**
     * Clamps the GUI scale option to 0..4, so it can safely select a case in loadGuiScales.
     */
    private int guiScaleIndex(){int gs=Minecraft.getInstance().options.guiScale().get();return Math.max(0,Math.min(4,gs));}
    private String imgKey(){return "image_scale_gui_"+guiScaleIndex();}
    private String fontKey(){return "font_scale_gui_"+guiScaleIndex();}
    /**
     * Picks per-GUI-scale defaults. For example, index 2 gives a layout scale of 0.35 and a font
     * scale of 0.75. When the selected language code does not start with "zh_", the font scale is
     * multiplied by 0.73, giving 0.5475 for index 2.
     */
    private void loadGuiScales(){
        float defGlobal;switch(guiScaleIndex()){case 0->defGlobal=0.15f;case 1->defGlobal=0.6f;case 2->defGlobal=0.35f;case 3->defGlobal=0.25f;case 4->defGlobal=0.15f;default->defGlobal=0.5f;}
        globalScale=defGlobal;
        float defFont;switch(guiScaleIndex()){case 0->defFont=0.35f;case 1->defFont=1.1f;case 2->defFont=0.75f;case 3->defFont=0.55f;case 4->defFont=0.35f;default->defFont=0.95f;}
        fontScale=defFont;
        // 非中文语言下字号乘以 0.73
        var lang = Minecraft.getInstance().getLanguageManager().getSelected();
        // A null language code leaves the font scale unchanged.
        if (lang != null && !lang.startsWith("zh_")) fontScale *= 0.73f;
    }
    /**
     * Reads the raw GLFW window size in pixels, not the GUI-scaled width and height, and fits the
     * design rectangle inside it. For example, 1920x1080 gives min(1.333, 1.25) = 1.25. The result
     * is clamped to 0.3..2.5 and then multiplied by globalScale before use.
     */
    private float uiScale(){
        long handle = Minecraft.getInstance().getWindow().getWindow();
        int[] rawW = new int[1], rawH = new int[1];
        GLFW.glfwGetWindowSize(handle, rawW, rawH);
        float fit = Math.min(rawW[0] / (float) BASE_W, rawH[0] / (float) BASE_H);
        // 限制在合理范围内
        return Math.max(0.3f, Math.min(2.5f, fit));
    }
    /**
     * Design units to GUI units. At 1920x1080 with GUI scale index 2, this is 1.25 * 0.35 =
     * 0.4375.
     */
    private float totalScale(){return uiScale()*globalScale;}
    /**
     * Top-left offset that centers the scaled design rectangle. For a 960-unit-wide GUI at scale
     * 0.4375, ox = round((960 - 630) / 2) = 165.
     */
    private int ox(float s){return Math.round((width-BASE_W*s)/2);}
    private int oy(float s){return Math.round((height-BASE_H*s)/2);}

    /**
     * Order matters here. The partner list is rebuilt first so selected() is current, the world
     * layer is drawn inside the scaled pose, the tooltip is drawn after the pose pop in screen
     * space, and the HUD is drawn last on top.
     */
    @Override public void render(GuiGraphics g,int mouseX,int mouseY,float delta){
        rebuildPartners();
        PartnerEntry sel=selected();
        // Cancels an armed delete when the selected row now holds a different partner, for example
        // after the list resorted or the partner left it.
        if(deleteConfirmPending&&(sel==null||!sel.name.equals(deleteConfirmName)))deleteConfirmPending=false;
        FriendshipNeoForgeClientState.PairStatus st=FriendshipNeoForgeClientState.currentStatus;

        // 动态背景色
        int lvlBg=0;
        // The background takes the partner's level only when the current status belongs to the
        // selected partner. Otherwise it uses level 0.
        if(st!=null&&sel!=null&&sel.name.equals(st.target()))lvlBg=st.level();
        // Fills the whole screen, not only the design rectangle, so the area around a letterboxed
        // layout is tinted too.
        g.fill(0,0,width,height,dynamicBgColor(lvlBg));

        float baseScale=uiScale();
        float totalS=baseScale*globalScale;
        float displayW=BASE_W*totalS, displayH=BASE_H*totalS;
        int uiX=Math.round((width-displayW)/2);
        int uiY=Math.round((height-displayH)/2);
        // Inverse of the translate and scale below. At ox 165 and scale 0.4375, mouse x 300 maps
        // to round(135 / 0.4375) = 309 design units.
        mx=Math.round((mouseX-uiX)/totalS); my=Math.round((mouseY-uiY)/totalS);
        screenMouseX=mouseX; screenMouseY=mouseY;
        // Also runs in tick, so scrolling advances on both frames and ticks.
        updateScroll();
        FriendshipNeoForgeClientState.updateSkinCache();

        // From here until popPose, every coordinate is in design units.
        g.pose().pushPose();
        g.pose().translate(uiX, uiY, 0);
        g.pose().scale(totalS,totalS,1.0f);
        // 背景偏移绘制
        drawTexFit(g,BG_TEX,-19,-11,BASE_W,BASE_H,BASE_W,BASE_H);

        // One-shot step. If a selection exists, cached status and events are shown at once and
        // fresh ones are requested. The flag is set even when nothing is selected, and later
        // updates then come from autoRefresh and clicks.
        if(!firstRequested){
            if(sel!=null){
                // 优先从缓存读取
                var cachedSt=FriendshipNeoForgeClientState.STATUS_CACHE.get(sel.name);
                if(cachedSt!=null)FriendshipNeoForgeClientState.currentStatus=cachedSt;
                var cachedEv=FriendshipNeoForgeClientState.EVENTS_CACHE.get(sel.name);
                if(cachedEv!=null)FriendshipNeoForgeClientState.currentEvents=cachedEv;
                requestSelected();
            }
            firstRequested=true;
        }

        // Textures are drawn before their text so labels sit on top. Detail textures need a
        // selection, while drawDetailText handles the no-selection hint itself.
        drawSidebar(g);
        if(sel!=null)drawDetailTex(g,sel,st);
        drawSidebarText(g,sel);
        drawDetailText(g,sel,st);

        // ── 二级UI覆盖层 ──
        if(activeSecondUI!=0){
            // Dims only the design rectangle, under whichever overlay is open.
            g.fill(0,0,BASE_W,BASE_H,0x88000000);
            if(activeSecondUI==1)renderRequestUI(g);
            else if(activeSecondUI==2)renderSettingsUI(g);
        }

        g.pose().popPose();
        // Drawn outside the pose so the tooltip keeps its normal size. It uses the stored screen
        // mouse position.
        if(pendingTooltip!=null){
            g.renderTooltip(font,pendingTooltip,Optional.empty(),pendingTooltipScreenX,pendingTooltipScreenY);
            pendingTooltip=null;
        }

        // 在 GUI Screen 内部调用 HUD 渲染
        FriendshipNeoForgeClient.renderFriendshipHud(g);
    }

    // ── 通用绘制辅助 ──
    private static void drawTexFit(GuiGraphics g,ResourceLocation tex,int x,int y,int w,int h,int tw,int th){
        // Fits a tw x th texture inside a w x h box while keeping its aspect ratio, and centers
        // it. For example, the 780x1028 fire logo in a 38x36 box gives fit = 0.035, a 27x36 image,
        // and an x inset of 5. A box with zero or negative size draws nothing.
        if(w<=0||h<=0)return;
        float fit=Math.min((float)w/tw,(float)h/th);
        int dw=Math.round(tw*fit), dh=Math.round(th*fit);
        g.blit(tex,x+(w-dw)/2,y+(h-dh)/2,dw,dh,0,0,tw,th,tw,th);
    }

    /**
     * Same fit as drawTexFit, but the source starts at the far corner (tw, th) with negative
     * region sizes. The texture is sampled backwards on both axes, so it appears rotated 180
     * degrees.
     */
    private static void drawTexFit180(GuiGraphics g,ResourceLocation tex,int x,int y,int w,int h,int tw,int th){
        if(w<=0||h<=0)return;
        float fit=Math.min((float)w/tw,(float)h/th);
        int dw=Math.round(tw*fit), dh=Math.round(th*fit);
        g.blit(tex,x+(w-dw)/2,y+(h-dh)/2,dw,dh,tw,th,-tw,-th,tw,th);
    }

    /**
     * Samples the 8x8 face at (8,8) of a 64x64 skin and then the hat layer at (40,8), both
     * stretched to w x h. A null skin draws nothing.
     */
    private static void drawPlayerHead(GuiGraphics g,ResourceLocation skin,int x,int y,int w,int h){
        if(skin==null||w<=0||h<=0)return;
        g.blit(skin,x,y,w,h,8.0f,8.0f,8,8,64,64);        // 底层头部
        g.blit(skin,x,y,w,h,40.0f,8.0f,8,8,64,64);       // 叠加帽子层
    }

    // 按钮 hover 时描边
    private void drawButtonOverlay(GuiGraphics g,int x,int y,int w,int h){
        // Uses mx and my from the current render with inclusive edges, so the outline shows on
        // exact border pixels as well.
        if(mx>=x&&mx<=x+w&&my>=y&&my<=y+h) fillBorder(g,x,y,x+w,y+h,0xFFFFFFFF,1,totalScale());
    }
    /**
     * Divides the thickness by the scale so the outline stays close to t screen pixels. The scale
     * is floored at 0.5, so thickness is at most 2t. For t=1: scale 0.4375 gives 2 design units,
     * and scale 1.25 gives round(0.8) = 1.
     */
    private static void fillBorder(GuiGraphics g,int x0,int y0,int x1,int y1,int color,int t,float scale){
        int st=Math.max(1,Math.round(t/Math.max(0.5f,scale)));
        g.fill(x0,y0,x1,y0+st,color);g.fill(x0,y1-st,x1,y1,color);
        g.fill(x0,y0,x0+st,y1,color);g.fill(x1-st,y0,x1,y1,color);
    }

    // ── 自定义字体 ──
    private Component customFont(Component c){return c.copy().setStyle(c.getStyle().withFont(CUSTOM_FONT));}
    /**
     * Returns the width in unscaled font units. drawColoredT renders text fontScale/globalScale
     * times larger in design units, so centering formulas that subtract this width work in font
     * units.
     */
    private int textWidth(Component c){return font.width(customFont(c));}

    // ── 文本缩放辅助 ──
    private Component applyFont(Component c) {
        // Same as customFont: copies the component and keeps its style with only the font
        // replaced, so the caller's component is not changed.
        return c.copy().setStyle(c.getStyle().withFont(CUSTOM_FONT));
    }

    /**
     * Scales the pose by fontScale/globalScale and divides the position by the same factor, so the
     * text's top-left lands at design (x, y). For example, with 0.35 and 0.75 the factor is 2.143,
     * and x=100 draws at 47 in scaled space, about 100.7 design units. Rounding can shift text by
     * up to one factor. No shadow is drawn.
     */
    private void drawColoredT(GuiGraphics g,int x,int y,Component t,int color){
        g.pose().pushPose();
        float fs = fontScale / globalScale;
        g.pose().scale(fs, fs, 1.0f);
        g.drawString(font, applyFont(t),
                Math.round(x * globalScale / fontScale),
                Math.round(y * globalScale / fontScale), color, false);
        g.pose().popPose();
    }

    // ── 动态背景 ──
    private int dynamicBgColor(int level){
        // Blends from cool to warm as level/6, capped at 1, while alpha rises from 0x66 to 0x88.
        // Level 3 gives t=0.5, channels 0x2A, 0x22, 0x2A (truncated), and alpha 0x77, which is
        // 0x772A222A.
        int[] cool={0x11,0x11,0x33},warm={0x44,0x33,0x22};
        float t=Math.min(level/6.0f,1.0f);
        int r=(int)(cool[0]+(warm[0]-cool[0])*t), g=(int)(cool[1]+(warm[1]-cool[1])*t), b=(int)(cool[2]+(warm[2]-cool[2])*t);
        int alpha=0x66+(int)(0x22*t);
        return (alpha<<24)|(r<<16)|(g<<8)|b;
    }

    /**
     * Uses the shared per-level ARGB palette, so the level name here matches colors used
     * elsewhere.
     */
    private static int levelColor(int level){
        return FriendshipLevels.argbColor(level);
    }

    // ══════════════════════════════════════════════════════════════
    //  渲染
    // ══════════════════════════════════════════════════════════════

    // ── 侧边栏背景 + 按钮 ──
    private void drawSidebar(GuiGraphics g){
        // Row i sits at 134 + i*78 - scrollOffset. A row is drawn only when fully inside the list
        // area, which ends at 532. With no scroll, row 4 (446..516) is drawn and row 5 (524..594)
        // is hidden.
        int flx=FL_X, fly=FL_Y;
        g.fill(flx,fly,flx+FL_W,fly+FL_H,0x22FFFFFF);
        int fx=F1_X,fw=F1_W,entryBaseY=134;
        for(int i=0;i<partners.size();i++){
            PartnerEntry e=partners.get(i);
            int ey=Math.round(entryBaseY+i*78-scrollOffset);
            if(ey>=fly&&ey+ENTRY_H<=fly+FL_H){
                ResourceLocation btnTex;
                // An online partner whose info says afk gets the afk texture, and any other online
                // partner gets the normal one. Offline partners, or partners with no info entry,
                // get the "diss" texture.
                if(isPartnerOnline(e.name)){FriendshipNeoForgeClientState.PartnerInfo info=FriendshipNeoForgeClientState.partnerInfo.get(e.name);btnTex=(info!=null&&info.afk())?FRIEND_AFK_TEX:FRIEND_TEX;}
                else btnTex=FRIEND_DISS_TEX;
                drawTexFit(g,btnTex,fx,ey,fw,ENTRY_H,230,70);
                drawButtonOverlay(g,fx,ey,fw,ENTRY_H);
                // 选中时高亮边框，否则淡色边框
                int bc=i==selectedIndex?0x88FFFFFF:0x44FFFFFF;
                // A fixed 2-unit border drawn with four fills. It does not use fillBorder, so it
                // scales with the layout.
                g.fill(fx,ey,fx+fw,ey+2,bc);g.fill(fx,ey+ENTRY_H-2,fx+fw,ey+ENTRY_H,bc);
                g.fill(fx,ey,fx+2,ey+ENTRY_H,bc);g.fill(fx+fw-2,ey,fx+fw,ey+ENTRY_H,bc);
            }
        }
        // The add button is always shown. The fire button also needs a selection with relation
        // state 3 before a click on it does anything.
        drawTexFit(g,FRIEND_ADD_TEX,ADD_X,ADD_Y,ADD_W,ADD_H,190,74);
        drawButtonOverlay(g,ADD_X,ADD_Y,ADD_W,ADD_H);
        if(!partners.isEmpty()){
            drawTexFit(g,FIRE_TEX,FIRE_X,FIRE_Y,FIRE_W,FIRE_H,80,60);
            drawButtonOverlay(g,FIRE_X,FIRE_Y,FIRE_W,FIRE_H);
        }
    }

    // ── 侧边栏文字 ──
    private void drawSidebarText(GuiGraphics g,PartnerEntry sel){
        // Must use the same row geometry and clip test as drawSidebar so labels line up with their
        // buttons. Names longer than 13 characters are cut to 13 plus "...", and the selected
        // row's label is tinted yellow.
        int fx=F1_X,fw=F1_W,entryBaseY=134;
        for(int i=0;i<partners.size();i++){
            PartnerEntry e=partners.get(i);
            int ey=Math.round(entryBaseY+i*78-scrollOffset);
            if(ey<FL_Y||ey+ENTRY_H>FL_Y+FL_H)continue;
            String dn=FriendshipNeoForgeClientState.displayName(e.name);
            if(dn.length()>13)dn=dn.substring(0,13)+"...";
            int tw=textWidth(Component.literal(dn));
            int fh=font.lineHeight;
            drawColoredT(g,fx+(fw-tw)/2-fw/10-2,ey+(ENTRY_H-fh)/2-4,Component.literal(dn),i==selectedIndex?0xFFFFFFAA:0xFFFFFFFF);
        }
        Component addText=Component.translatable("screen.friendship.friend_add");
        int atw=textWidth(addText);
        // The add label is pulled 21 units left of center to line up with the button artwork.
        drawColoredT(g,ADD_X+(ADD_W-atw)/2-19-2,ADD_Y+(ADD_H-font.lineHeight)/2-4,addText,0xFFFFFFFF);
    }

    // ── 右面板纹理 ──
    private void drawDetailTex(GuiGraphics g,PartnerEntry sel,FriendshipNeoForgeClientState.PairStatus st){
        // ── 伴侣头像 ──
        Minecraft mc=Minecraft.getInstance();
        // The head is drawn first at a 4-unit inset (343,111 with size 116), and the 124-unit
        // frame is drawn over it.
        ResourceLocation skin=findSkin(sel.name);
        if(skin!=null)drawPlayerHead(g,skin,343,111,116,116);
        drawTexFit(g,HEADBOARD_TEX,HB_X,HB_Y,HB_W,HB_H,124,124);

        ResourceLocation stTex;
        // Uses the same online, afk and offline rule as the sidebar texture.
        if(isPartnerOnline(sel.name)){FriendshipNeoForgeClientState.PartnerInfo info=FriendshipNeoForgeClientState.partnerInfo.get(sel.name);stTex=(info!=null&&info.afk())?STATUS_AFK_TEX:STATUS_ON_TEX;}
        else stTex=STATUS_OFF_TEX;
        drawTexFit(g,stTex,STATUS_IX,STATUS_IY,STATUS_IW,STATUS_IH,44,24);

        // Everything below needs the current status to belong to the selected partner. A status
        // still held for another partner is not drawn.
        boolean hs=st!=null&&sel.name.equals(st.target());
        if(!hs)return;

        // The heart bar needs the partner to be loaded in the client world. For example, health 13
        // of 20 gives 13 steps, a bar 104 units wide, and 104 texels sampled from the 160-wide
        // texture. Max health is floored at 1 before dividing.
        if(sel.entity!=null){
            drawTexFit(g,HEARTBOARD_TEX,HEART_X,HEART_Y,HEART_W,HEART_H,222,34);
            float pct=Math.min(1.0f,sel.entity.getHealth()/Math.max(1.0f,sel.entity.getMaxHealth()));
            int filled=Math.min(20,Math.max(0,(int)(pct*20)));
            if(filled>0)g.blit(HEARTNUMBER_TEX,HNUM_X,HNUM_Y,HNUM_W*filled/20,HNUM_H,
                0,0,HNUM_W*filled/20,10,HNUM_W,10);
        }

        // 好感度
        drawTexFit(g,FIRE_BOARD_TEX,FB_X,FB_Y,FB_W,FB_H,523,34);
        // The logo texture is 780x1028, so drawTexFit letterboxes it into the narrower box.
        drawTexFit(g,FIRE_LOGO_TEX,FIRE_LOGO_X,FIRE_LOGO_Y,FIRE_LOGO_W,FIRE_LOGO_H,780,1028);
        int fireLevel=st.level();
        // The current level's image is always drawn. The darkened next-level image is drawn only
        // below level 6.
        drawTexFit(g,fireLevelTexture(fireLevel,false),SPARK_CUR_X,SPARK_CUR_Y,SPARK_CUR_W,SPARK_CUR_H,480,480);
        if(fireLevel<6)drawTexFit(g,fireLevelTexture(fireLevel+1,true),SPARK_NXT_X,SPARK_NXT_Y,SPARK_NXT_W,SPARK_NXT_H,480,480);
        // Fills the bar in 46 steps between the current and next entry of
        // FriendshipLevels.THRESHOLDS, and fills it fully at or past the last index. With
        // thresholds 100 and 250 and total 175, ff = 23, drawn 229 units wide from 230 texels.
        int ml=FriendshipLevels.THRESHOLDS.length-1,ff;
        if(st.level()>=ml)ff=46;
        else{int ct=FriendshipLevels.THRESHOLDS[st.level()],nt=FriendshipLevels.THRESHOLDS[Math.min(st.level()+1,ml)];ff=Math.min(46,Math.max(0,(int)((float)(st.total()-ct)/Math.max(1,nt-ct)*46)));}
        if(ff>0)g.blit(FIRE_NUM_TEX,FN_X,FN_Y,FN_W*ff/46,FN_H,0,0,460*ff/46,FN_H,460,FN_H);

        // 记忆
        drawTexFit(g,showMemories?MEMORY_TAB1_TEX:MEMORY_TAB2_TEX,MEM_T1_X,MEM_T1_Y,MEM_T_W,MEM_T_H,90,50);
        drawTexFit(g,showMemories?MEMORY_TAB2_TEX:MEMORY_TAB1_TEX,MEM_T2_X,MEM_T1_Y,MEM_T_W,MEM_T_H,90,50);
        drawTexFit(g,MEMORY_LEFT_TEX,MEM_L_X,MEM_L_Y,MEM_N_W,MEM_N_H,54,54);
        drawTexFit(g,MEMORY_RIGHT_TEX,MEM_R_X,MEM_R_Y,MEM_N_W,MEM_N_H,54,54);
        drawButtonOverlay(g,MEM_T1_X,MEM_T1_Y,MEM_T_W,MEM_T_H);
        drawButtonOverlay(g,MEM_T2_X,MEM_T1_Y,MEM_T_W,MEM_T_H);
        drawButtonOverlay(g,MEM_L_X,MEM_L_Y,MEM_N_W,MEM_N_H);
        drawButtonOverlay(g,MEM_R_X,MEM_R_Y,MEM_N_W,MEM_N_H);

        // 功能（仅挚友）
        if(st.relationState()!=3)return;
        // Parallel arrays give each toggle's skill code, unlock level and row y. A toggle shows as
        // on only when it is unlocked and its stored flag is true. A missing flag counts as true.
        String[] tCodes={"nodamage","link","revive"};int[] tUnl={1,3,4};int[] tYs={SK_TG_Y1,SK_TG_Y2,SK_TG_Y3};
        for(int ti=0;ti<3;ti++){
            boolean unl=st.level()>=tUnl[ti];
            boolean on=unl&&FriendshipNeoForgeClientState.skills.getOrDefault(tCodes[ti],true);
            // 旋转 180° 绘制
            drawTexFit180(g,on?SKILL_ON_TEX:SKILL_OFF_TEX,SK_TG_X,tYs[ti],SK_TG_W,SK_TG_H,82,44);
            drawButtonOverlay(g,SK_TG_X,tYs[ti],SK_TG_W,SK_TG_H);
        }
        // [TP] 传送按钮
        drawTexFit(g,SKILL_BTN_TEX,SK_B2_X,SK_B2_Y,SK_B_W,SK_B_H,83,44);
        drawTexFit(g,TP_LOGO_TEX,TP_LOGO_X,TP_LOGO_Y,TP_LOGO_W,TP_LOGO_H,16,16);
        drawButtonOverlay(g,SK_B2_X,SK_B2_Y,SK_B_W,SK_B_H);
        // 设置按钮（6个，第6个为删除）
        int[][] sb={{SET1_X,SET1_Y},{SET2_X,SET2_Y},{SET3_X,SET3_Y},{SET4_X,SET4_Y},{SET5_X,SET5_Y},{SET6_X,SET6_Y}};
        for(int si=0;si<sb.length;si++){drawTexFit(g,si==5?SETTING_BTN6_TEX:SETTING_BTN_TEX,sb[si][0],sb[si][1],SET_W,SET_H,90,50);drawButtonOverlay(g,sb[si][0],sb[si][1],SET_W,SET_H);}
        // [LINK] 连接图标
        drawTexFit(g,LINK_LOGO_TEX,LK_X,LK_Y,LK_W,LK_H,584,572);
        // [PVE] 免伤图标
        drawTexFit(g,PVE_LOGO_TEX,PV_X,PV_Y,PV_W,PV_H,756,488);
        // [TOTEM] 复活图标
        drawTexFit(g,TOTEM_LOGO_TEX,TV_X,TV_Y,TV_W,TV_H,16,16);
    }

    // ── 详情文字 ──
    private void drawDetailText(GuiGraphics g,PartnerEntry sel,FriendshipNeoForgeClientState.PairStatus st){
        // With nothing selected, the two-line hint is drawn only when the partner list is empty.
        // Otherwise the panel text stays blank.
        if(sel==null){
            // ── 无好友提示 ──
            if(partners.isEmpty()){
                Component line1 = Component.translatable("screen.friendship.no_friends_line1");
                Component line2 = Component.translatable("screen.friendship.no_friends_line2");
                int l1w = textWidth(line1);
                int l2w = textWidth(line2);
                int lh = font.lineHeight;
                // The two lines are centered in the upper and lower 35-unit halves of the hint
                // box.
                drawColoredT(g, NOF_X + (NOF_W - l1w) / 2 - 46 - 2, NOF_Y + (35 - lh) / 2, line1, 0xFF000000);
                drawColoredT(g, NOF_X + (NOF_W - l2w) / 2 - 46 - 2, NOF_Y + 35 + (35 - lh) / 2, line2, 0xFF000000);
            }
            return;
        }

        // ── 名字/备注 ──
        String dn=FriendshipNeoForgeClientState.displayName(sel.name);
        // In the edit box, widths are converted from font units to design units with txtScale, so
        // the box is at least as wide as four CJK characters, grows with typed text, and adds 100
        // units of padding. The text itself is centered with the raw font width.
        if(editingNote&&sel.name.equals(noteTargetName)){
            int th=font.lineHeight;
            // 最大宽度参照 4 个中文字符
            float txtScale = fontScale / globalScale;
            int maxTW = textWidth(Component.literal("字字字字"));
            int uiMaxW = Math.round(maxTW * txtScale);
            // 构建带光标的缓冲区
            String displayTxt = noteBuffer + "|";
            int curTW = textWidth(Component.literal(displayTxt));
            int uiCurW = Math.round(curTW * txtScale);
            // 取宽者加内边距，居中显示
            int boxW = Math.max(uiMaxW, uiCurW) + 100;
            int boxX = NAME_X + (NAME_W - boxW) / 2 + 20;
            // 背景框
            g.fill(boxX - 4, NAME_Y - 2, boxX + boxW + 4, NAME_Y + NAME_H + 2, 0x88000000);
            // 文字 + 光标 + 边框
            drawColoredT(g, NAME_X + (NAME_W - curTW) / 2 - font.lineHeight - 2, NAME_Y + (NAME_H - th) / 2 - 2, Component.literal(displayTxt), 0xFFFFFFFF);
            int borderCol=0xFFFFFF00; int bt=2;
            g.fill(boxX-4,NAME_Y-2,boxX-4+bt,NAME_Y+NAME_H+2,borderCol); // left
            g.fill(boxX+boxW+4-bt,NAME_Y-2,boxX+boxW+4,NAME_Y+NAME_H+2,borderCol); // right
            g.fill(boxX-4,NAME_Y-2,boxX+boxW+4,NAME_Y-2+bt,borderCol); // top
            g.fill(boxX-4,NAME_Y+NAME_H+2-bt,boxX+boxW+4,NAME_Y+NAME_H+2,borderCol); // bottom
        }else{
            int ntw=textWidth(Component.literal(dn));
            int nth=font.lineHeight;
            // The name is white when no note replaces it. When a note replaces it, the name is
            // yellow and hovering the name box queues a gray tooltip with the real name, using the
            // § color code.
            drawColoredT(g,NAME_X+(NAME_W-ntw)/2-font.lineHeight-2,NAME_Y+(NAME_H-nth)/2-2,Component.literal(dn),dn.equals(sel.name)?0xFFFFFFFF:0xFFFFFFAA);
            if(!dn.equals(sel.name)&&mx>=NAME_X&&mx<=NAME_X+NAME_W&&my>=NAME_Y&&my<=NAME_Y+NAME_H) {
                pendingTooltip=List.of(Component.literal("§7"+sel.name));
                pendingTooltipScreenX=screenMouseX;pendingTooltipScreenY=screenMouseY;
            }
        }

        // ── 在线状态 ──
        FriendshipNeoForgeClientState.PartnerInfo sinfo=FriendshipNeoForgeClientState.partnerInfo.get(sel.name);
        Component sStr; int sCol;
        if(sinfo!=null&&sinfo.afk()){sStr=Component.translatable("screen.friendship.status_afk");sCol=0xFFFFFF55;}
        else if(sinfo!=null&&!sinfo.online()){sStr=Component.translatable("screen.friendship.status_offline");sCol=0xFFFF5555;}
        else{sStr=Component.translatable("screen.friendship.status_online");sCol=0xFF55FF55;}
        int sTxtW=textWidth(sStr);
        drawColoredT(g,STATUS_TX+(STATUS_TW-sTxtW)/2-6-2,STATUS_TY+(STATUS_TH-font.lineHeight)/2-1,sStr,sCol);

        // ── 伴侣位置（维度简称 / 离线时间，合并到同一行） ──
        if(sel.entity!=null){
            Component dimText = getDimensionName(sel.entity);
            int dTw = textWidth(dimText);
            drawColoredT(g,DIM_X + (NUW - dTw)/2 - 1, DIM_Y, dimText, 0xFF55FF55);
        } else {
            FriendshipNeoForgeClientState.PartnerInfo dinfo = FriendshipNeoForgeClientState.partnerInfo.get(sel.name);
            if(dinfo!=null){
                Component offText; int offCol;
                if(dinfo.afk()){offText= Component.translatable("screen.friendship.status_afk");offCol=0xFFFFFF55;}
                else if(!dinfo.online()&&dinfo.offlineSeconds()>0){offText=formatOfflineTime(dinfo.offlineSeconds());offCol=0xFFFF5555;}
                else if(dinfo.online()){offText= Component.translatable("screen.friendship.status_online");offCol=0xFF55FF55;}
                else{offText=Component.literal("");offCol=0;}
                if(!offText.getString().isEmpty()){
                    int dTw=textWidth(offText);
                    drawColoredT(g,DIM_X+(NUW-dTw)/2-1,DIM_Y,offText,offCol);
                }
            }
        }

        // ── 亲密度 ──
        if(st!=null&&sel.name.equals(st.target())){
            Component lvlLine=Component.empty()
                    .append(Component.translatable("screen.friendship.level_label").setStyle(Style.EMPTY.withColor(0xFF000000)))
                    .append(Component.translatable(st.levelName()).setStyle(Style.EMPTY.withColor(levelColor(st.level()))));
            int lw=textWidth(lvlLine);
            drawColoredT(g,LVL_X+(LVL_W-lw)/2-14-2,LVL_Y+(LVL_H-font.lineHeight)/2-1,lvlLine,0xFFFFFFFF);

            // ── 今日获得 ──
            int cap=st.cap()>0?st.cap():45;
            Component desc;int descColor;
            if(st.today()>=cap){desc= Component.translatable("screen.friendship.today_desc_max");descColor=0xFFFFAA00;}
            else if(st.today()>=15){desc= Component.translatable("screen.friendship.today_desc_good");descColor=0xFF55FF55;}
            else if(st.today()>0){desc= Component.translatable("screen.friendship.today_desc_some");descColor=0xFF88DDFF;}
            else{desc= Component.translatable("screen.friendship.today_desc_none");descColor=0xFF888888;}
            drawColoredT(g,TODAY_X,TODAY_Y,desc,descColor);

            // ── 亲密事件 ──
            Component mt1= Component.translatable("screen.friendship.records"),mt2= Component.translatable("screen.friendship.memories");
            int w1=textWidth(mt1),w2=textWidth(mt2);
            int c1=showMemories?0xFFFFFFFF:0xFFFFFF00,c2=showMemories?0xFFFFFF00:0xFFFFFFFF;
            drawColoredT(g,MEM_T1_X+(MEM_T_W-w1)/2-font.lineHeight-2,MEM_T1_Y+(MEM_T_H-font.lineHeight)/2-3,mt1,c1);
            drawColoredT(g,MEM_T2_X+(MEM_T_W-w2)/2-font.lineHeight-2,MEM_T1_Y+(MEM_T_H-font.lineHeight)/2-3,mt2,c2);
            drawGainsText(g,sel,st);

            // ── 功能 ──
            if(st.relationState()==3){
                // Only the translation key column is drawn. Each label is centered on the name
                // column center and shifted 10 units left, in the same row order as the toggles.
                String[][] skills={{"skill_triggle1","screen.friendship.feature_nodamage_name"},{"skill_triggle2","screen.friendship.feature_link_name"},{"skill_triggle3","screen.friendship.feature_revive_name"},{"skill_button2","screen.friendship.feature_teleport_name"}};
                int[] sYs={SK_TG_Y1,SK_TG_Y2,SK_TG_Y3,SK_B2_Y};
                int btnCenterX=SK_NAME_X+SK_NAME_W/2;
                for(int si=0;si<skills.length;si++){
                    Component skText= Component.translatable(skills[si][1]);
                    int tw=textWidth(skText);
                    int ty=sYs[si]+(SK_TG_H-font.lineHeight)/2-2;
                    drawColoredT(g,btnCenterX-tw/2-8-2,ty,skText,0xFF000000);
                }
                // ── MAX 等级显示（两行，无下划线） ──
                if(st.level()>=6){
                    Component[] lines={Component.translatable("screen.friendship.max_level_line1"),Component.translatable("screen.friendship.max_level_line2")};
                    int lineH=font.lineHeight+8;
                    int totalH=lineH*lines.length;
                    for(int li=0;li<lines.length;li++){int lw2=textWidth(lines[li]);drawColoredT(g,NUX+(NUW-lw2)/2-0-2,NUY+(NUH-totalH)/2+li*lineH-0,lines[li],0xFF000000);}
                }else{Component nuText= Component.translatable("screen.friendship.next_level_label");int nuTw=textWidth(nuText);drawColoredT(g,NUX+(NUW-nuTw)/2-0-2,NUY+(NUH-font.lineHeight)/2-0,nuText,0xFF000000);}
                // ── 设置按钮文字（删除按钮特殊处理） ──
                for(int si=1;si<=6;si++){int sx=sbX(si),sy=sbY(si);Component sl=(si==6&&deleteConfirmPending)
                    ? Component.translatable("screen.friendship.confirm_delete")
                    : Component.translatable("screen.friendship.setting_button"+si);int stw=textWidth(sl);int color=(si==6&&deleteConfirmPending)?0xFFFF5555:0xFFFFFFFF;drawColoredT(g,sx+(SET_W-stw)/2-font.lineHeight-2,sy+(SET_H-font.lineHeight)/2-3,sl,color);}
                // ── 设置按钮悬停 tooltip ──
                for(int si=1;si<=6;si++){int sx=sbX(si),sy=sbY(si);if(mx>=sx&&mx<=sx+SET_W&&my>=sy&&my<=sy+SET_H){String raw=Component.translatable("screen.friendship.tooltip_setting_button"+si).getString();String[] lines=raw.split("\n");ArrayList<Component> list=new ArrayList<>(lines.length);for(String l:lines)list.add(Component.literal(l));pendingTooltip=list;pendingTooltipScreenX=screenMouseX;pendingTooltipScreenY=screenMouseY;}}
                // ── 功能按钮悬停 tooltip ──
                // 同时检测按钮矩形和文字实际位置
                String[][] skillTooltips={{"skill_triggle1","screen.friendship.tooltip_nodamage","1"},{"skill_triggle2","screen.friendship.tooltip_link","3"},{"skill_triggle3","screen.friendship.tooltip_revive","4"},{"skill_button2","screen.friendship.tooltip_teleport","2"}};
                // A skill tooltip shows when the cursor is over the button box or over its drawn
                // label. The label box is rebuilt with the same formula used to draw it. Unlocked
                // skills show their description split on newlines, and locked ones show lock_text
                // with the unlock level. The levels 1, 3, 4 and 2 match the click gates in
                // mouseClicked.
                String[][] skillLabelTexts={{"skill_triggle1","screen.friendship.feature_nodamage_name"},{"skill_triggle2","screen.friendship.feature_link_name"},{"skill_triggle3","screen.friendship.feature_revive_name"},{"skill_button2","screen.friendship.feature_teleport_name"}};
                int tipBtnCenterX=SK_NAME_X+SK_NAME_W/2;
                for(int sti=0;sti<skillTooltips.length;sti++){
                    String[]stt=skillTooltips[sti];boolean hit=false;
                    // 1) 按钮矩形命中
                    int stx,sty,stw,sth;
                    // The first three entries are toggles that use the toggle box. The fourth is
                    // the teleport button box.
                    if(sti<3){stx=SK_TG_X;sty=new int[]{SK_TG_Y1,SK_TG_Y2,SK_TG_Y3}[sti];stw=SK_TG_W;sth=SK_TG_H;}
                    else{stx=SK_B2_X;sty=SK_B2_Y;stw=SK_B_W;sth=SK_B_H;}
                    if(mx>=stx&&mx<=stx+stw&&my>=sty&&my<=sty+sth)hit=true;
                    // 2) 文字实际位置命中
                    if(!hit&&sti<skillLabelTexts.length){
                        Component sltText= Component.translatable(skillLabelTexts[sti][1]);
                        int tw=textWidth(sltText);
                        int tlx=tipBtnCenterX-tw/2-8-2;
                        // The teleport label uses SK_TG_H, which equals SK_B_H, so this matches
                        // the drawn label row.
                        int tly=(sti<3)?new int[]{SK_TG_Y1,SK_TG_Y2,SK_TG_Y3}[sti]+(SK_TG_H-font.lineHeight)/2-2:SK_B2_Y+(SK_TG_H-font.lineHeight)/2-2;
                        if(mx>=tlx&&mx<=tlx+tw&&my>=tly&&my<=tly+font.lineHeight)hit=true;
                    }
                    // The unlock level is parsed from the string column. A hit replaces any
                    // tooltip queued earlier this frame, such as the setting button tooltip.
                    if(hit){int minLevel=Integer.parseInt(stt[2]);if(st.level()>=minLevel){String raw= Component.translatable(stt[1]).getString();String[] lines=raw.split("\n");ArrayList<Component> list=new ArrayList<>(lines.length);for(String l:lines)list.add(Component.literal(l));pendingTooltip=list;}else pendingTooltip=List.of(Component.translatable("screen.friendship.lock_text",minLevel));pendingTooltipScreenX=screenMouseX;pendingTooltipScreenY=screenMouseY;}
                }
            }
        }
    }

    /**
     * Same coordinates as SET1..SET6, indexed for the label and tooltip loops.
     */
    private static final int[][] SETTING_BTN_XY={{1101,445},{1222,446},{1102,510},{1222,510},{1101,575},{1221,575}};
    /**
     * Takes a 1-based button number, so 1 maps to row 0. An index of 0 or 7 would throw.
     */
    private static int sbX(int i){return SETTING_BTN_XY[i-1][0];}private static int sbY(int i){return SETTING_BTN_XY[i-1][1];}

    /**
     * Needs the current events to belong to the selected partner. Otherwise it shows the
     * no-records text and a "1/1" page label.
     */
    private void drawGainsText(GuiGraphics g,PartnerEntry sel,FriendshipNeoForgeClientState.PairStatus st){
        FriendshipNeoForgeClientState.PairEvents ev=FriendshipNeoForgeClientState.currentEvents;
        if(ev==null||!sel.name.equals(ev.target())){drawColoredT(g,GAINS_X,GAINS_Y, Component.translatable("screen.friendship.no_records"),0xFF000000);drawColoredT(g,MEM_PG_X+(MEM_PG_W-textWidth(Component.literal("1/1")))/2,MEM_PG_Y,Component.literal("1/1"),0xFF000000);return;}
        int cy=GAINS_Y,lh=GAINS_LINE_H;
        // The memories tab shows days since first contact, then at most 5 memories. Keys that
        // parseMemoryKey recognizes use the shared milestone text with their threshold, and other
        // keys are translated with the event's day.
        if(showMemories){
            drawColoredT(g,GAINS_X,cy,Component.translatable("screen.friendship.day_since",st.daysSince()),0xFF000000);cy+=lh;
            for(int i=0;i<Math.min(5,ev.memories().size());i++){
                FriendshipNeoForgeClientState.EventItem m=ev.memories().get(i);
                FriendshipTimeMilestones.MemoryDisplay milestone=FriendshipTimeMilestones.parseMemoryKey(m.key());
                Component memoryText=milestone==null
                        ? Component.translatable(m.key(),m.day())
                        : Component.translatable("memory.friendship.time_milestone_day",milestone.threshold());
                drawColoredT(g,GAINS_X,cy,memoryText,0xFF000000);cy+=lh;}
        }else{
            // Page size is ceil(297/44) = 7, clamped to 1..7. For example, 15 items make 3 pages.
            // recordsPage is pulled back when the list shrinks below the current page.
            int ps=Math.min(7,Math.max(1,(GAINS_H+lh-1)/lh));
            int tp=Math.max(1,(int)Math.ceil((double)ev.items().size()/ps));
            if(recordsPage>=tp)recordsPage=tp-1;
            int si=recordsPage*ps,ei=Math.min(si+ps,ev.items().size());

            if(ev.items().isEmpty()){
                drawColoredT(g,GAINS_X,cy, Component.translatable("screen.friendship.no_records"),0xFF000000);
            }else{
                // Values are right-aligned at GAINS_X+296 by subtracting each value's width.
                int vw=296;
                int valueRightX = GAINS_X + vw;  // 652 固定右对齐
                // A key ending in "_zero" shows a red "0" and has 5 characters cut off. Otherwise
                // a numeric suffix after the last colon becomes the value, so "a.b:3" shows "+3"
                // for key "a.b". A non-numeric suffix keeps the whole key and shows "+1".
                for(int i=si;i<ei;i++){FriendshipNeoForgeClientState.EventItem it=ev.items().get(i);int value=1;String dk=it.key();boolean z=false;
                    if(it.key()!=null){if(it.key().endsWith("_zero")){z=true;value=0;dk=it.key().substring(0,it.key().length()-5);}else{int lastColon=it.key().lastIndexOf(':');if(lastColon>0){try{value=Integer.parseInt(it.key().substring(lastColon+1));dk=it.key().substring(0,lastColon);}catch(NumberFormatException e){}}}}
                    int col=z?0xFFFF4444:0xFF000000;
                    drawColoredT(g,GAINS_X,cy, Component.translatable(dk,it.day()),col);
                    String vs=z?"0":"+"+value;
                    drawColoredT(g,valueRightX-textWidth(Component.literal(vs)),cy,Component.literal(vs),z?0xFFFF4444:0xFFAA7700);
                    cy+=lh;}
            }
            // The page label is 1-based and centered between the arrows.
            String pg=(recordsPage+1)+"/"+tp;
            drawColoredT(g,MEM_PG_X+(MEM_PG_W-textWidth(Component.literal(pg)))/2,MEM_PG_Y,Component.literal(pg),0xFF000000);
        }
    }

    // ══════════════════════════════════════════════════════════════
    //  二级UI渲染
    // ══════════════════════════════════════════════════════════════

    // 二级UI拖动：计算 secondUI 内容的真实坐标
    private int s2x(int baseX){return baseX + secondUIOffsetX + secondUIDragX;}
    /**
     * Adds the committed offset and the live drag delta. Drawing and every overlay hit test go
     * through s2x/s2y, so they stay aligned while dragging.
     */
    private int s2y(int baseY){return baseY + secondUIOffsetY + secondUIDragY;}

    /**
     * Lays out headers 24 units tall and entries 56 tall with 4-unit gaps. cy advances even for
     * skipped rows, so positions do not depend on visibility. Rows that only partly overlap the
     * list are drawn whole, because nothing clips them.
     */
    private void renderRequestUI(GuiGraphics g){
        // 背景
        int bgX=s2x(REQ_BG_X), bgY=s2y(REQ_BG_Y);
        drawTexFit(g,SECOND_UI_TEX,bgX,bgY,REQ_BG_W,REQ_BG_H,632,529);
        // 标题
        Component title= Component.translatable("screen.friendship.request_title");
        int titleW=textWidth(title);
        drawColoredT(g,bgX+(REQ_BG_W-titleW)/2-63-2,bgY+24,title,0xFFFFFFFF);

        // 请求列表（带滚动）
        List<RequestEntry> entries=collectRequestEntries();
        int entryH=56, entryGap=4, headerH=24;
        int rlx=s2x(REQ_LIST_X), rly=s2y(REQ_LIST_Y), rlw=REQ_LIST_W;
        int cy=rly+2;
        for(RequestEntry re:entries){
            int itemH=(re.type==RequestEntry.HEADER)?headerH:entryH;
            int ey=Math.round(cy-requestScrollOffset);
            cy+=itemH+entryGap;
            // A row is skipped only when it is entirely above or below the list area.
            if(ey+itemH<rly||ey>rly+REQ_LIST_H)continue;
            if(re.type==RequestEntry.HEADER){
                g.fill(rlx,ey,rlx+rlw,ey+itemH,0x44000000);
                drawColoredT(g,rlx+34,ey+(itemH-font.lineHeight)/2+1,Component.literal(re.headerText),0xFFFFFFAA);
            }else{
                g.fill(rlx,ey,rlx+rlw,ey+itemH,0x22FFFFFF);
                ResourceLocation skin=findSkin(re.name);
                if(skin!=null)drawPlayerHead(g,skin,rlx+4,ey+(itemH-24)/2-6,30,30);
                drawColoredT(g,rlx+34+30,ey+(itemH-font.lineHeight)/2+1,Component.literal(re.name),0xFF000000);
                // Buttons are right-aligned 6 units from the list edge. Incoming entries get
                // accept with reject to its left, applicable entries get add, and outgoing entries
                // get only a pending label with no button art.
                int btnW=90, btnH=50, btnY=ey+(itemH-btnH)/2;
                int agreeX=rlx+rlw-btnW-6;
                if(re.type==RequestEntry.INCOMING){
                    int rejectX=agreeX-btnW-4;
                    // Reject uses TAB1 and accept uses TAB2 art, which is the same pair the memory
                    // tabs use.
                    drawTexFit(g,MEMORY_TAB1_TEX,rejectX,btnY,btnW,btnH,90,50);
                    drawTexFit(g,MEMORY_TAB2_TEX,agreeX,btnY,btnW,btnH,90,50);
                    Component acceptText=Component.translatable("screen.friendship.accept_button");
                    drawColoredT(g,agreeX+(btnW-textWidth(acceptText))/2-btnW/10-2,btnY+(btnH-font.lineHeight)/2-btnH/15,acceptText,0xFFFFFFFF);
                    Component rejectText=Component.translatable("screen.friendship.reject_button");
                    drawColoredT(g,rejectX+(btnW-textWidth(rejectText))/2-btnW/10-2,btnY+(btnH-font.lineHeight)/2-btnH/15,rejectText,0xFFFFFFFF);
                }else if(re.type==RequestEntry.APPLICABLE){
                    drawTexFit(g,MEMORY_TAB1_TEX,agreeX,btnY,btnW,btnH,90,50);
                    Component addText=Component.translatable("screen.friendship.add_button");
                    drawColoredT(g,agreeX+(btnW-textWidth(addText))/2-btnW/10-2,btnY+(btnH-font.lineHeight)/2-btnH/15,addText,0xFFFFFFFF);
                }else if(re.type==RequestEntry.OUTGOING){
                    Component pendingText=Component.translatable("screen.friendship.pending_button");
                    drawColoredT(g,agreeX+(btnW-textWidth(pendingText))/2-btnW/10-2,btnY+(btnH-font.lineHeight)/2-btnH/15,pendingText,0xFFAA7700);
                }
            }
        }
        // Also true for an empty list, so the hint shows whenever there is no actionable or
        // pending entry.
        if(entries.stream().noneMatch(e->e.type!=RequestEntry.HEADER)){
            drawColoredT(g,rlx+34,rly+82,Component.translatable("screen.friendship.request_empty_hint"),0xFF000000);
        }

        // 确认按钮
        int confirmX=s2x(REQ_CONFIRM_X), confirmY=s2y(REQ_CONFIRM_Y);
        drawTexFit(g,MEMORY_TAB1_TEX,confirmX,confirmY,REQ_CONFIRM_W,REQ_CONFIRM_H,90,50);
        Component confirmText=Component.translatable("screen.friendship.confirm_button");
        int ctw=textWidth(confirmText);
        drawColoredT(g,confirmX+(REQ_CONFIRM_W-ctw)/2-font.lineHeight-2,confirmY+(REQ_CONFIRM_H-font.lineHeight)/2-3,confirmText,0xFFFFFFFF);
    }

    /**
     * Each option is highlighted when the stored value equals its index. The defaults when a key
     * is missing are 0 for tutorial, 1 for voice, 0 for interrupt and 1 for row 4. Row 4 and its
     * label appear only while the config flag is on.
     */
    private void renderSettingsUI(GuiGraphics g){
        int bgX=s2x(SET_BG_X), bgY=s2y(SET_BG_Y);
        drawTexFit(g,SECOND_UI_TEX,bgX,bgY,SET_BG_W,SET_BG_H,632,529);
        Component title=Component.translatable("screen.friendship.settings_title");
        int titleW=textWidth(title);
        drawColoredT(g,bgX+(SET_BG_W-titleW)/2-63+48,bgY+24,title,0xFFFFFFFF);

        // 标签
        drawSettingsLabel(g,SET_R1L_X,SET_R1L_Y,"screen.friendship.settings_row1_label");
        drawSettingsLabel(g,SET_R2L_X,SET_R2L_Y,"screen.friendship.settings_row2_label");
        drawSettingsLabel(g,SET_R3L_X,SET_R3L_Y,"screen.friendship.settings_row3_label");
        if(FriendshipNeoForgeConfig.enableFtbQuestIndependentMode()){
            drawSettingsLabel(g,SET_R4L_X,SET_R4L_Y,"screen.friendship.settings_row4_label");
        }

        // Row1
        drawSettingsOption(g,SET_R1O1_X,SET_R1O1_Y,rowVal("setting_tutorial",0)==0,"screen.friendship.settings_opt1_on");
        drawSettingsOption(g,SET_R1O2_X,SET_R1O2_Y,rowVal("setting_tutorial",0)==1,"screen.friendship.settings_opt1_off");
        // Row2
        drawSettingsOption(g,SET_R2O1_X,SET_R2O1_Y,rowVal("setting_voice",1)==0,"screen.friendship.settings_opt2_public");
        // This option's text is nudged 3 units left, as the textDx argument.
        drawSettingsOption(g,SET_R2O2_X,SET_R2O2_Y,rowVal("setting_voice",1)==1,"screen.friendship.settings_opt2_friends",-3);
        drawSettingsOption(g,SET_R2O3_X,SET_R2O3_Y,rowVal("setting_voice",1)==2,"screen.friendship.settings_opt2_blocked");
        // Row3
        drawSettingsOption(g,SET_R3O1_X,SET_R3O1_Y,rowVal("setting_interrupt",0)==0,"screen.friendship.settings_opt3_sneak");
        drawSettingsOption(g,SET_R3O2_X,SET_R3O2_Y,rowVal("setting_interrupt",0)==1,"screen.friendship.settings_opt3_walk");
        drawSettingsOption(g,SET_R3O3_X,SET_R3O3_Y,rowVal("setting_interrupt",0)==2,"screen.friendship.settings_opt3_stay");
        // Row4
        if(FriendshipNeoForgeConfig.enableFtbQuestIndependentMode()){
            drawSettingsOption(g,SET_R4O1_X,SET_R4O1_Y,rowVal("setting_ftb",1)==0,"screen.friendship.settings_opt4_default");
            drawSettingsOption(g,SET_R4O2_X,SET_R4O2_Y,rowVal("setting_ftb",1)==1,"screen.friendship.settings_opt4_sync");
        }

        // 确认按钮
        drawTexFit(g,MEMORY_TAB1_TEX,s2x(SET_CONFIRM_X),s2y(SET_CONFIRM_Y),SET_OPT_W,SET_OPT_H,90,50);
        Component confirmText=Component.translatable("screen.friendship.confirm_button");
        int ctw=textWidth(confirmText);
        drawColoredT(g,s2x(SET_CONFIRM_X)+(SET_OPT_W-ctw)/2-font.lineHeight-2,s2y(SET_CONFIRM_Y)+(SET_OPT_H-font.lineHeight)/2-3,confirmText,0xFFFFFFFF);
    }

    /**
     * Centers the label vertically in a 24-unit band at the dragged position.
     */
    private void drawSettingsLabel(GuiGraphics g,int x,int y,String key){
        int s2x=s2x(x), s2y=s2y(y);
        drawColoredT(g,s2x,s2y+(24-font.lineHeight)/2,Component.translatable(key),0xFF000000);
    }
    private void drawSettingsOption(GuiGraphics g,int x,int y,boolean selected,String textKey){drawSettingsOption(g,x,y,selected,textKey,0);}
    /**
     * Highlighted options use TAB2 art. The text is centered, pulled left by font.lineHeight, then
     * shifted by textDx.
     */
    private void drawSettingsOption(GuiGraphics g,int x,int y,boolean selected,String textKey,int textDx){
        int ox=s2x(x), oy=s2y(y);
        drawTexFit(g,selected?MEMORY_TAB2_TEX:MEMORY_TAB1_TEX,ox,oy,SET_OPT_W,SET_OPT_H,90,50);
        Component optText=Component.translatable(textKey);
        int tw=textWidth(optText);
        drawColoredT(g,ox+(SET_OPT_W-tw)/2-font.lineHeight+textDx,oy+(SET_OPT_H-font.lineHeight)/2-3,optText,0xFFFFFFFF);
    }

    // 读取 playerSettings 中的设置值
    private int rowVal(String key,int def){return FriendshipNeoForgeClientState.playerSettings.getOrDefault(key,def);}

    /**
     * Writes the local map first, so the highlight changes on the next frame without waiting for
     * the server. A tutorial value of 0 also turns the client tutorial flag on. Then the change is
     * sent to the server.
     */
    private void setSetting(String key,int val){
        FriendshipNeoForgeClientState.playerSettings.put(key,val);
        // setting_tutorial 同步客户端教程提示开关
        if("setting_tutorial".equals(key)) FriendshipNeoForgeClient.showTutorials = (val==0);
        PacketDistributor.sendToServer(new NeoForgePlayerSettingsRequest(key,val));
    }

    // ══════════════════════════════════════════════════════════════
    //  输入处理
    // ══════════════════════════════════════════════════════════════

    @Override public boolean mouseScrolled(double mouseX,double mouseY,double hAmt,double vAmt){
        // Converts the mouse to design units as floats. While the request overlay is open, the
        // wheel scrolls its list when over it. Otherwise it scrolls the sidebar when over the
        // sidebar. One notch up (vAmt 1) adds -10 to the velocity.
        float totalS=totalScale();
        float cmx=(float)((mouseX-ox(totalS))/totalS), cmy=(float)((mouseY-oy(totalS))/totalS);
        // 二级UI请求列表滚动
        if(activeSecondUI==1){
            int rlx=s2x(REQ_LIST_X), rly=s2y(REQ_LIST_Y);
            if(cmx>=rlx&&cmx<=rlx+REQ_LIST_W&&cmy>=rly&&cmy<=rly+REQ_LIST_H){
                requestScrollVelocity -= (float)vAmt * 10.0f;
                return true;
            }
        } else if(cmx>=FL_X&&cmx<=FL_X+FL_W&&cmy>=FL_Y&&cmy<=FL_Y+FL_H){
            scrollVelocity -= (float)vAmt * 10.0f;
            return true;
        }
        return super.mouseScrolled(mouseX,mouseY,hAmt,vAmt);
    }

    /**
     * Only left clicks are handled, and clicks outside the design rectangle go to super. A note
     * being edited is saved before anything else. An open overlay is modal: clicking outside it
     * closes it, the top 40 units start a drag, and other clicks go to its handler. After that
     * come sidebar, add, fire, tabs, paging and state-3 actions, with the first hit consuming the
     * click.
     */
    @Override public boolean mouseClicked(double mouseX,double mouseY,int button){
        if(button==0){
            // 记录左键按下
            mouseHeld=true;
            // 超出 UI 范围的点击交给父类处理
            float totalS=totalScale();
            int cmx=Math.round((float)((mouseX-ox(totalS))/totalS)), cmy=Math.round((float)((mouseY-oy(totalS))/totalS));
            if(cmx<0||cmx>=BASE_W||cmy<0||cmy>=BASE_H)return super.mouseClicked(mouseX,mouseY,button);

            // ── 点击时先提交正在编辑的备注 ──
            if(editingNote){commitNote();}

            // ── 二级UI命中检测 ──
            if(activeSecondUI!=0){
                int bgX,bgY,bgW,bgH;
                if(activeSecondUI==1){bgX=s2x(REQ_BG_X);bgY=s2y(REQ_BG_Y);bgW=REQ_BG_W;bgH=REQ_BG_H;}
                else{bgX=s2x(SET_BG_X);bgY=s2y(SET_BG_Y);bgW=SET_BG_W;bgH=SET_BG_H;}

                // 点击在背景区域外 → 关闭
                if(cmx<bgX||cmx>bgX+bgW||cmy<bgY||cmy>bgY+bgH){
                    // Closing uses the close helper, so drag and list scroll state are reset too.
                    playClick(); closeSecondUI();
                    return true;
                } else {
                    // 在背景内：拖动区域 (顶部40px) vs 内容点击
                    if(cmy>=bgY&&cmy<bgY+40) {
                        // The drag starts here. mouseDragged moves the overlay and mouseReleased
                        // commits the offset.
                        secondUIDragging=true;
                        return true;
                    }
                    // Both handlers return true on every path, so clicks inside an overlay never
                    // reach the panels under it.
                    return activeSecondUI==1?requestUIClicked(cmx,cmy):settingsUIClicked(cmx,cmy);
                }
            }

            PartnerEntry sel=selected();

            // 侧边栏按钮
            for(int i=0;i<partners.size();i++){
                // Must match the row geometry and clip used in drawSidebar.
                int ey=Math.round(134+i*78-scrollOffset);
                if(ey<FL_Y||ey+ENTRY_H>FL_Y+FL_H)continue;
                if(cmx>=F1_X&&cmx<=F1_X+F1_W&&cmy>=ey&&cmy<=ey+ENTRY_H){
                    // The page and delete confirmation reset only when a different row is chosen.
                    // Clicking the selected row keeps them.
                    if(i!=selectedIndex){recordsPage=0;deleteConfirmPending=false;}
                    selectedIndex=i;
                    // 切换伴侣 → 先读缓存再请求
                    PartnerEntry newSel=selected();
                    if(newSel!=null){
                        var cachedSt=FriendshipNeoForgeClientState.STATUS_CACHE.get(newSel.name);
                        if(cachedSt!=null)FriendshipNeoForgeClientState.currentStatus=cachedSt;
                        var cachedEv=FriendshipNeoForgeClientState.EVENTS_CACHE.get(newSel.name);
                        if(cachedEv!=null)FriendshipNeoForgeClientState.currentEvents=cachedEv;
                        requestSelected();
                    }
                    playClick();return true;
                }
            }
            // 添加好友 → 请求UI
            if(cmx>=ADD_X&&cmx<=ADD_X+ADD_W&&cmy>=ADD_Y&&cmy<=ADD_Y+ADD_H){
                // Opening the overlay also requests player data, so the request lists reflect the
                // server's latest relations.
                activeSecondUI=1;
                PacketDistributor.sendToServer(new NeoForgePlayerDataRequest());
                playClick();return true;
            }
            FriendshipNeoForgeClientState.PairStatus st=FriendshipNeoForgeClientState.currentStatus;
            // True only when the held status belongs to the selected partner. Every action below
            // depends on it.
            boolean hs=sel!=null&&st!=null&&sel.name.equals(st.target());

            // 火花续期（每游戏日首次点击播放经验音效）
            if(!partners.isEmpty()&&hs&&st.relationState()==3){
                // Game time divided by 24000 gives the day, so gameTime 50000 is day 2. The
                // experience sound plays on the first click per day for this screen instance,
                // while the renew request and a status refresh are sent on every click.
                if(cmx>=FIRE_X&&cmx<=FIRE_X+FIRE_W&&cmy>=FIRE_Y&&cmy<=FIRE_Y+FIRE_H){
                    if(Minecraft.getInstance().level!=null){
                        long currentDay=Minecraft.getInstance().level.getGameTime()/24000L;
                        if(currentDay!=lastRenewClickDay){
                            playExperiencePickup();
                            lastRenewClickDay=currentDay;
                        }
                    }
                    PacketDistributor.sendToServer(new NeoForgeRenewSparkRequest(sel.name));
                    requestSelected();playClick();return true;
                }
            }
            // 记录/回忆
            if(cmx>=MEM_T1_X&&cmx<=MEM_T1_X+MEM_T_W&&cmy>=MEM_T1_Y&&cmy<=MEM_T1_Y+MEM_T_H){
                // Switching tabs always returns to the first page.
                showMemories=false;recordsPage=0;playClick();return true;
            }
            if(cmx>=MEM_T2_X&&cmx<=MEM_T2_X+MEM_T_W&&cmy>=MEM_T1_Y&&cmy<=MEM_T1_Y+MEM_T_H){
                showMemories=true;recordsPage=0;playClick();return true;
            }
            // 记录翻页
            FriendshipNeoForgeClientState.PairEvents ev=FriendshipNeoForgeClientState.currentEvents;
            // Paging works only on the records tab with at least one item. The page count uses the
            // same page size of 7 as drawGainsText. Arrow clicks at the first or last page are
            // consumed silently.
            if(ev!=null&&!showMemories&&!ev.items().isEmpty()){
                int ps=Math.min(7,Math.max(1,(GAINS_H+GAINS_LINE_H-1)/GAINS_LINE_H));
                int tp=Math.max(1,(int)Math.ceil((double)ev.items().size()/ps));
                if(cmx>=MEM_L_X&&cmx<=MEM_L_X+MEM_N_W&&cmy>=MEM_L_Y&&cmy<=MEM_L_Y+MEM_N_H){if(recordsPage>0){recordsPage--;playClick();}return true;}
                if(cmx>=MEM_R_X&&cmx<=MEM_R_X+MEM_N_W&&cmy>=MEM_L_Y&&cmy<=MEM_L_Y+MEM_N_H){if(recordsPage<tp-1){recordsPage++;playClick();}return true;}
            }
            // 功能开关 + 传送（仅挚友）
            if(sel!=null&&hs&&st.relationState()==3){String[] tc={"nodamage","link","revive"};int[] tu={1,3,4};int[] ty={SK_TG_Y1,SK_TG_Y2,SK_TG_Y3};
                // A locked toggle ignores the click, and the click falls through to the later
                // checks. An unlocked one flips the local flag at once, sends the new value and
                // requests a status refresh.
                for(int ti=0;ti<3;ti++){if(st.level()>=tu[ti]&&cmx>=SK_TG_X&&cmx<=SK_TG_X+SK_TG_W&&cmy>=ty[ti]&&cmy<=ty[ti]+SK_TG_H){boolean cur=FriendshipNeoForgeClientState.skills.getOrDefault(tc[ti],true);FriendshipNeoForgeClientState.skills.put(tc[ti],!cur);PacketDistributor.sendToServer(new NeoForgeSkillToggleRequest(tc[ti],!cur));playClick();requestSelected();return true;}}
                // [TP] 传送按钮
                if(cmx>=SK_B2_X&&cmx<=SK_B2_X+SK_B_W&&cmy>=SK_B2_Y&&cmy<=SK_B2_Y+SK_B_H){if(st.level()>=2){Minecraft.getInstance().setScreen(null);PacketDistributor.sendToServer(new NeoForgeTeleportRequest(sel.name));}playClick();return true;}
                // Setting button 1 closes the screen first. For an offline partner it prints a
                // local chat message, and otherwise it sends the voice-group packet. The teleport
                // button above also closes the screen, but only when level 2 is reached.
                if(cmx>=SET1_X&&cmx<=SET1_X+SET_W&&cmy>=SET1_Y&&cmy<=SET1_Y+SET_H){Minecraft.getInstance().setScreen(null);if(!isPartnerOnline(sel.name)){Minecraft.getInstance().player.displayClientMessage(Component.translatable("message.friendship.voice_target_offline"),false);}else{PacketDistributor.sendToServer(new NeoForgeVoiceGroupActionPayload(sel.name));}playClick();return true;}
                // Opens chat with "/msg <name> " already typed.
                if(cmx>=SET2_X&&cmx<=SET2_X+SET_W&&cmy>=SET2_Y&&cmy<=SET2_Y+SET_H){playClick();Minecraft.getInstance().setScreen(new ChatScreen("/msg "+sel.name+" "));return true;}
                // Starts note editing for this partner, seeded with any saved note. Typed
                // characters then go through charTyped.
                if(cmx>=SET3_X&&cmx<=SET3_X+SET_W&&cmy>=SET3_Y&&cmy<=SET3_Y+SET_H){playClick();editingNote=true;noteTargetName=sel.name;noteBuffer=FriendshipNeoForgeClientState.partnerNotes.getOrDefault(noteTargetName,"");return true;}
                // Opens the settings overlay with the shared list scroll state cleared.
                if(cmx>=SET4_X&&cmx<=SET4_X+SET_W&&cmy>=SET4_Y&&cmy<=SET4_Y+SET_H){playClick();activeSecondUI=2;requestScrollOffset=0;requestScrollVelocity=0;return true;}
                // Button 5 is consumed with a click sound and has no other action.
                if(cmx>=SET5_X&&cmx<=SET5_X+SET_W&&cmy>=SET5_Y&&cmy<=SET5_Y+SET_H){playClick();return true;}
                // 删除好友按钮：二次确认（点击两次才执行）
                if(cmx>=SET6_X&&cmx<=SET6_X+SET_W&&cmy>=SET6_Y&&cmy<=SET6_Y+SET_H){playClick();if(deleteConfirmPending){PacketDistributor.sendToServer(new NeoForgeFriendRelationRequest(sel.name,1));deleteConfirmPending=false;}else{deleteConfirmPending=true;deleteConfirmName=sel.name;}return true;}
            }
            // A left click on nothing above goes to the default handling.
            return super.mouseClicked(mouseX,mouseY,button);
        }
        return super.mouseClicked(mouseX,mouseY,button);
    }

    // ── 二级UI点击处理 ──

    private boolean requestUIClicked(int cmx,int cmy){
        // 检测列表项中的同意/拒绝按钮
        List<RequestEntry> entries=collectRequestEntries();
        // Rebuilds the same layout as renderRequestUI, so these sizes must stay equal to the ones
        // there and in updateRequestScroll. Accept and add send relation action 0 and reject sends
        // 3. Each one then asks for fresh player data.
        int entryH=56, entryGap=4, headerH=24;
        int rlx=s2x(REQ_LIST_X), rly=s2y(REQ_LIST_Y), rlw=REQ_LIST_W;
        int btnW=90, btnH=50;
        int cy=rly+2;
        for(RequestEntry re:entries){
            int itemH=(re.type==RequestEntry.HEADER)?headerH:entryH;
            int ey=Math.round(cy-requestScrollOffset);
            cy+=itemH+entryGap;
            // Headers and rows entirely out of view are skipped. Outgoing rows have no buttons, so
            // they fall through.
            if(ey+itemH<rly||ey>rly+REQ_LIST_H||re.type==RequestEntry.HEADER)continue;
            int btnY=ey+(itemH-btnH)/2;
            int agreeX=rlx+rlw-btnW-6;
            if(re.type==RequestEntry.INCOMING){
                int rejectX=agreeX-btnW-4;
                if(cmx>=agreeX&&cmx<=agreeX+btnW&&cmy>=btnY&&cmy<=btnY+btnH){
                    playClick();
                    PacketDistributor.sendToServer(new NeoForgeFriendRelationRequest(re.name,0));
                    PacketDistributor.sendToServer(new NeoForgePlayerDataRequest());
                    return true;
                }
                if(cmx>=rejectX&&cmx<=rejectX+btnW&&cmy>=btnY&&cmy<=btnY+btnH){
                    playClick();
                    PacketDistributor.sendToServer(new NeoForgeFriendRelationRequest(re.name,3));
                    PacketDistributor.sendToServer(new NeoForgePlayerDataRequest());
                    return true;
                }
            }else if(re.type==RequestEntry.APPLICABLE){
                if(cmx>=agreeX&&cmx<=agreeX+btnW&&cmy>=btnY&&cmy<=btnY+btnH){
                    playClick();
                    PacketDistributor.sendToServer(new NeoForgeFriendRelationRequest(re.name,0));
                    PacketDistributor.sendToServer(new NeoForgePlayerDataRequest());
                    return true;
                }
            }
        }
        // 确认按钮 → 关闭
        if(cmx>=s2x(REQ_CONFIRM_X)&&cmx<=s2x(REQ_CONFIRM_X)+REQ_CONFIRM_W&&cmy>=s2y(REQ_CONFIRM_Y)&&cmy<=s2y(REQ_CONFIRM_Y)+REQ_CONFIRM_H){playClick();closeSecondUI();return true;}
        // Returns true even when nothing was hit, so the overlay swallows the click.
        return true;
    }

    /**
     * Each option writes its value through setSetting. Row-4 options are hit-tested only while the
     * config flag is on, so hidden buttons cannot be clicked.
     */
    private boolean settingsUIClicked(int cmx,int cmy){
        // Row1(y=300): 开启/关闭
        if(optHit(cmx,cmy,SET_R1O1_X,SET_R1O1_Y)){setSetting("setting_tutorial",0);playClick();return true;}
        if(optHit(cmx,cmy,SET_R1O2_X,SET_R1O2_Y)){setSetting("setting_tutorial",1);playClick();return true;}
        // Row2(y=352): 公开/好友/屏蔽
        if(optHit(cmx,cmy,SET_R2O1_X,SET_R2O1_Y)){setSetting("setting_voice",0);playClick();return true;}
        if(optHit(cmx,cmy,SET_R2O2_X,SET_R2O2_Y)){setSetting("setting_voice",1);playClick();return true;}
        if(optHit(cmx,cmy,SET_R2O3_X,SET_R2O3_Y)){setSetting("setting_voice",2);playClick();return true;}
        // Row3(y=404): 潜行/行走/停留
        if(optHit(cmx,cmy,SET_R3O1_X,SET_R3O1_Y)){setSetting("setting_interrupt",0);playClick();return true;}
        if(optHit(cmx,cmy,SET_R3O2_X,SET_R3O2_Y)){setSetting("setting_interrupt",1);playClick();return true;}
        if(optHit(cmx,cmy,SET_R3O3_X,SET_R3O3_Y)){setSetting("setting_interrupt",2);playClick();return true;}
        if(FriendshipNeoForgeConfig.enableFtbQuestIndependentMode()){
            // Row4(y=456): 默认/同步
            if(optHit(cmx,cmy,SET_R4O1_X,SET_R4O1_Y)){setSetting("setting_ftb",0);playClick();return true;}
            if(optHit(cmx,cmy,SET_R4O2_X,SET_R4O2_Y)){setSetting("setting_ftb",1);playClick();return true;}
        }
        // 确认按钮
        if(cmx>=s2x(SET_CONFIRM_X)&&cmx<=s2x(SET_CONFIRM_X)+SET_OPT_W&&cmy>=s2y(SET_CONFIRM_Y)&&cmy<=s2y(SET_CONFIRM_Y)+SET_OPT_H){playClick();closeSecondUI();return true;}
        // Like the request overlay, consumes every click inside the panel.
        return true;
    }
    // 设置选项命中检测 — 基于 SET_OPT_W/H + s2x/s2y 拖动偏移
    private boolean optHit(int cmx,int cmy,int baseX,int baseY){int ox=s2x(baseX), oy=s2y(baseY); return cmx>=ox&&cmx<=ox+SET_OPT_W&&cmy>=oy&&cmy<=oy+SET_OPT_H;}

    /**
     * Both helpers play a UI sound at pitch 1.0, which is not positioned in the world.
     */
    private static void playClick(){Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK,1.0f));}
    private static void playExperiencePickup(){Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP,1.0f));}

    // ── 拖动 ──
    @Override public boolean mouseDragged(double mouseX,double mouseY,int button,double deltaX,double deltaY){
        // Converts the screen-pixel delta to design units. A 10-pixel move at scale 0.4375 becomes
        // 23 units. The delta goes into the live drag offset until release.
        if(secondUIDragging&&button==0&&activeSecondUI!=0){
            float s=totalScale();
            int dx=Math.round((float)(deltaX/s)), dy=Math.round((float)(deltaY/s));
            if(dx!=0||dy!=0){secondUIDragX+=dx; secondUIDragY+=dy;} // 累加位移
            return true;
        }
        return super.mouseDragged(mouseX,mouseY,button,deltaX,deltaY);
    }
    @Override public boolean mouseReleased(double mouseX,double mouseY,int button){
        // 鼠标抬起 → 结束拖动并固定偏移
        mouseHeld=false;
        // Folds the live drag into the committed offset and clears the delta, so s2x/s2y give the
        // same position before and after release.
        if(secondUIDragging){
            secondUIDragging=false;
            secondUIOffsetX+=secondUIDragX; secondUIOffsetY+=secondUIDragY;
            secondUIDragX=0; secondUIDragY=0;
        }
        return super.mouseReleased(mouseX,mouseY,button);
    }

    // ── 键盘 ──
    @Override public boolean keyPressed(int keyCode,int scanCode,int modifiers){
        // Uses GLFW key codes: 257 and 335 are Enter and keypad Enter and save the note, 259 is
        // Backspace and drops one char, 256 is Escape and cancels the edit without closing the
        // screen. A second Escape closes an open overlay, and only after that does super close the
        // screen.
        if(editingNote){
            if(keyCode==257||keyCode==335){commitNote();return true;}
            if(keyCode==259){if(!noteBuffer.isEmpty())noteBuffer=noteBuffer.substring(0,noteBuffer.length()-1);return true;}
            if(keyCode==256){editingNote=false;noteBuffer="";noteTargetName="";return true;}
        }
        if(keyCode==256&&activeSecondUI!=0){closeSecondUI();return true;}
        return super.keyPressed(keyCode,scanCode,modifiers);
    }
    @Override public boolean charTyped(char chr,int modifiers){
        // Accepts only printable characters. The weighted width is capped at 8, so a note holds 8
        // ASCII or 4 CJK characters. Characters over the cap are swallowed.
        if(editingNote&&chr>=' '&&chr!=127){
            if(noteWidth(noteBuffer+chr)<=8)noteBuffer=noteBuffer+chr;
            return true;
        }
        return super.charTyped(chr,modifiers);
    }

    /**
     * Scroll physics run here as well as in render. The request list is integrated even while its
     * overlay is closed.
     */
    @Override public void tick(){
        super.tick();updateScroll();updateRequestScroll();
        autoRefresh();
    }

    /**
     * The first tick stamps the open time. Refreshes then go every 3 s during the first minute and
     * every 10 s after. lastAutoRefreshMs starts at 0, so the first tick refreshes at once. The
     * request overlay also refreshes player data.
     */
    private void autoRefresh(){
        long now=System.currentTimeMillis();
        if(screenOpenTime ==Long.MAX_VALUE)screenOpenTime=now;
        long elapsed=now- screenOpenTime;
        int interval=elapsed<60000?3000:10000;
        if(now-lastAutoRefreshMs <interval)return;
        lastAutoRefreshMs=now;
        if(activeSecondUI==1)PacketDistributor.sendToServer(new NeoForgePlayerDataRequest());
        PartnerEntry s=selected();
        if(s!=null){
            PacketDistributor.sendToServer(new NeoForgePairStatusRequest(s.name));
            PacketDistributor.sendToServer(new NeoForgePairEventsRequest(s.name));
        }
    }

    /**
     * The maximum scroll is rows*78 - 407 + 16, so 8 partners give 233. Each step applies
     * velocity, then a 0.82 friction, and velocities under 0.5 stop. Overscroll eases back by 25%
     * per step, snaps within 0.5, and kills the velocity.
     */
    private void updateScroll(){
        int totalH=partners.size()*78;
        float maxScroll=Math.max(0,totalH-FL_H+8+8);
        scrollOffset += scrollVelocity;
        scrollVelocity *= 0.82f;
        if(Math.abs(scrollVelocity)<0.5f)scrollVelocity=0;
        if(scrollOffset<0){scrollOffset += (0-scrollOffset)*0.25f;if(Math.abs(scrollOffset)<0.5f)scrollOffset=0;scrollVelocity=0;}
        if(scrollOffset>maxScroll){scrollOffset += (maxScroll-scrollOffset)*0.25f;if(Math.abs(scrollOffset-maxScroll)<0.5f)scrollOffset=maxScroll;scrollVelocity=0;}
    }

    // 请求UI列表滚动更新
    private void updateRequestScroll(){
        // Uses the same spring and friction as the sidebar. One header and 6 entries total 28 +
        // 360 = 388, so the maximum scroll is 388 - 360 + 12 = 40.
        List<RequestEntry> entries=collectRequestEntries();
        int totalH=0;
        int entryH=56, entryGap=4, headerH=24;
        for(RequestEntry re:entries){totalH+=(re.type==RequestEntry.HEADER?headerH:entryH)+entryGap;}
        float maxScroll=Math.max(0,totalH-REQ_LIST_H+entryGap+8);
        requestScrollOffset += requestScrollVelocity;
        requestScrollVelocity *= 0.82f;
        if(Math.abs(requestScrollVelocity)<0.5f)requestScrollVelocity=0;
        if(requestScrollOffset<0){requestScrollOffset += (0-requestScrollOffset)*0.25f;if(Math.abs(requestScrollOffset)<0.5f)requestScrollOffset=0;requestScrollVelocity=0;}
        if(requestScrollOffset>maxScroll){requestScrollOffset += (maxScroll-requestScrollOffset)*0.25f;if(Math.abs(requestScrollOffset-maxScroll)<0.5f)requestScrollOffset=(int)maxScroll;requestScrollVelocity=0;}
    }

    // ── 备注

    // 中文字符按 2 计宽
    private static int noteWidth(String s){int w=0;for(int i=0;i<s.length();i++)w+=s.charAt(i)>0x4E00?2:1;return w;}
    /**
     * Saves the trimmed buffer as the note, or removes the note when the buffer is blank, then
     * writes all notes to the client cache. The edit state is cleared even when no target name is
     * set.
     */
    private void commitNote(){if(noteTargetName!=null&&!noteTargetName.isEmpty()){String trimmed=noteBuffer.trim();if(trimmed.isEmpty())FriendshipNeoForgeClientState.partnerNotes.remove(noteTargetName);else FriendshipNeoForgeClientState.partnerNotes.put(noteTargetName,trimmed);FriendshipNeoForgeClientCache.saveNotes(FriendshipNeoForgeClientState.partnerNotes);}editingNote=false;noteBuffer="";noteTargetName="";}

    // ── 辅助 ──
    private void closeSecondUI(){activeSecondUI=0; secondUIDragging=false; secondUIDragX=0; secondUIDragY=0; requestScrollOffset=0; requestScrollVelocity=0;}

    /**
     * Keeps visible partners whose info has relation state 3 and attaches each one's loaded player
     * entity, if any. Online partners come first by total descending, and the rest follow by name.
     * selectedIndex is clamped so it stays in range when the list shrinks, and it is 0 when the
     * list is empty.
     */
    private void rebuildPartners(){
        partners.clear();Minecraft mc=Minecraft.getInstance();
        for(String n:FriendshipNeoForgeClientState.visiblePartners){
            FriendshipNeoForgeClientState.PartnerInfo info=FriendshipNeoForgeClientState.partnerInfo.get(n);
            if(info!=null&&info.relationState()==3)partners.add(new PartnerEntry(n,mc.level!=null?findInWorld(n):null));
        }
        // 排序：在线在前并按亲密度降序，离线按名字排序
        partners.sort((a,b)->{
            FriendshipNeoForgeClientState.PartnerInfo ia=FriendshipNeoForgeClientState.partnerInfo.get(a.name);
            FriendshipNeoForgeClientState.PartnerInfo ib=FriendshipNeoForgeClientState.partnerInfo.get(b.name);
            boolean onlineA=ia!=null&&ia.online();
            boolean onlineB=ib!=null&&ib.online();
            if(onlineA!=onlineB)return onlineA?-1:1;
            if(onlineA){
                int ta=ia!=null?ia.total():0;
                int tb=ib!=null?ib.total():0;
                return Integer.compare(tb,ta);
            }
            return a.name.compareTo(b.name);
        });
        if(selectedIndex>=partners.size())selectedIndex=Math.max(0,partners.size()-1);
    }
    /**
     * A partner with no info entry counts as offline.
     */
    private boolean isPartnerOnline(String name) {
        var info = FriendshipNeoForgeClientState.partnerInfo.get(name);
        return info != null && info.online();
    }

    /**
     * Finds the player by exact name in the client world. Returns null when there is no world or
     * the player is not loaded, which hides the heart bar and dimension text.
     */
    private Player findInWorld(String name){
        ClientLevel l=Minecraft.getInstance().level;if(l==null)return null;
        for(Player p:l.players())if(p.getName().getString().equals(name))return p;
        return null;
    }
    /**
     * Null when the list is empty. Every caller checks for this.
     */
    private PartnerEntry selected(){return selectedIndex>=0&&selectedIndex<partners.size()?partners.get(selectedIndex):null;}
    /**
     * Asks for both status and events, which arrive later into currentStatus and currentEvents.
     */
    private void requestSelected(){
        PartnerEntry s=selected();if(s==null)return;
        PacketDistributor.sendToServer(new NeoForgePairStatusRequest(s.name));
        PacketDistributor.sendToServer(new NeoForgePairEventsRequest(s.name));
    }
    /**
     * Delegates to the client state's skin lookup. A null result makes drawPlayerHead draw
     * nothing.
     */
    private ResourceLocation findSkin(String name){return FriendshipNeoForgeClientState.skinOf(name);}

    // ── 请求列表收集 ──
    private static final class RequestEntry{
        /**
         * headerText is set only for HEADER entries. name is the player for the other types and ""
         * for headers.
         */
        static final int HEADER=0, INCOMING=1, APPLICABLE=2, OUTGOING=3;
        final int type;final String headerText;final String name;
        RequestEntry(int type,String ht,String n){this.type=type;this.headerText=ht;this.name=n;}
    }
    /**
     * Incoming requests are the partner infos with relation state 2.
     */
    private List<PartnerEntry> collectIncomingPartners(){
        List<PartnerEntry> list=new ArrayList<>();
        for(var info:FriendshipNeoForgeClientState.partnerInfo.values()){
            if(info.relationState()==2)list.add(new PartnerEntry(info.name(),findInWorld(info.name())));
        }
        return list;
    }
    /**
     * Offers online players with state 0 and a total above 0, plus state-1 players, skipping the
     * local player's name. The name is "" when there is no local player. collectRequestEntries
     * later marks the state-1 players as OUTGOING.
     */
    private List<PartnerEntry> collectApplicablePartners(){
        List<PartnerEntry> list=new ArrayList<>();
        String self=Minecraft.getInstance().player!=null?Minecraft.getInstance().player.getName().getString():"";
        for(var info:FriendshipNeoForgeClientState.partnerInfo.values()){
            if(info.relationState()==0&&info.online()&&info.total()>0&&!info.name().equals(self))list.add(new PartnerEntry(info.name(),findInWorld(info.name())));
            else if(info.relationState()==1&&!info.name().equals(self))list.add(new PartnerEntry(info.name(),findInWorld(info.name())));
        }
        return list;
    }
    /**
     * Each section gets a header only when it has entries, incoming first. The list is rebuilt on
     * each use: every tick, every request overlay frame and every overlay click.
     */
    private List<RequestEntry> collectRequestEntries(){
        List<RequestEntry> entries=new ArrayList<>();
        List<PartnerEntry> incoming=collectIncomingPartners();
        if(!incoming.isEmpty()){entries.add(new RequestEntry(RequestEntry.HEADER, Component.translatable("screen.friendship.request_header_pending").getString(),""));for(PartnerEntry p:incoming)entries.add(new RequestEntry(RequestEntry.INCOMING,null,p.name));}
        List<PartnerEntry> applicable=collectApplicablePartners();
        if(!applicable.isEmpty()){entries.add(new RequestEntry(RequestEntry.HEADER, Component.translatable("screen.friendship.request_header_available").getString(),""));for(PartnerEntry p:applicable){var info=FriendshipNeoForgeClientState.partnerInfo.get(p.name);int type=(info!=null&&info.relationState()==1)?RequestEntry.OUTGOING:RequestEntry.APPLICABLE;entries.add(new RequestEntry(type,null,p.name));}}
        return entries;
    }

    /**
     * Matches on the path alone. Known vanilla paths get translated labels and any other path is
     * shown raw.
     */
    private Component getDimensionName(Entity entity) {
        if (entity == null) return Component.empty();
        var key = entity.level().dimension().location();
        return switch (key.getPath()) {
            case "overworld" -> Component.translatable("screen.friendship.dimension_overworld");
            case "the_nether" -> Component.translatable("screen.friendship.dimension_nether");
            case "the_end" -> Component.translatable("screen.friendship.dimension_end");
            default -> Component.literal(key.getPath());
        };
    }

    /**
     * Uses whole days and hours, or minutes under an hour. For example, 90061 s gives 1 day 1
     * hour, 7200 s gives 2 hours, and 59 s gives just now.
     */
    private Component formatOfflineTime(long seconds) {
        if (seconds <= 0) return Component.translatable("screen.friendship.time_just_now");
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        if (days > 0) return Component.translatable("screen.friendship.time_ago_days",days,hours);
        if (hours > 0) return Component.translatable("screen.friendship.time_ago_hours",hours);
        long mins = (seconds % 3600) / 60;
        if (mins > 0) return Component.translatable("screen.friendship.time_ago_minutes",mins);
        return Component.translatable("screen.friendship.time_just_now");
    }

    // ══════════════════════════════════════════════════════════════
    //  就近采样过滤器 (GL_NEAREST)
    // ══════════════════════════════════════════════════════════════

    private static void initNearestFilter() {
        // getTexture loads each listed texture if needed, and the texture is then bound with
        // nearest min and mag filtering so pixel art stays sharp when scaled. A texture that
        // throws is skipped without stopping the loop.
        if (nearestFilterInit) return;
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        for (ResourceLocation loc : ALL_UI_TEX) {
            try {
                AbstractTexture tex = tm.getTexture(loc);
                int id = tex.getId();
                if (id >= 0) {
                    GlStateManager._bindTexture(id);
                    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                }
            } catch (Exception ignored) {}
        }
        nearestFilterInit = true;
    }

    // ── 内部类 ──
    private record PartnerEntry(String name, Player entity){}

    /**
     * Notes are written again on close when any exist. commitNote already saves on each edit.
     */
    @Override public void removed() {
        if (!FriendshipNeoForgeClientState.partnerNotes.isEmpty())
            FriendshipNeoForgeClientCache.saveNotes(FriendshipNeoForgeClientState.partnerNotes);
        super.removed();
    }
}

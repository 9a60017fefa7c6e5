/*
 * A client options screen that lets the player choose one of three voice modes and, when the
 * config allows it, flip the FTB quest mode. Button labels are built from
 * FriendshipNeoForgeClientState.playerSettings, and a missing key counts as 1. Each click writes
 * the new value into that map, sends a settings packet and then a data request to the server, and
 * rebuilds the widgets so the labels are read again. The back button and onClose both return to
 * the screen that opened this one.
 */
package cn.dalsatia.friendship.neoforge.client;

import cn.dalsatia.friendship.neoforge.FriendshipNeoForgeConfig;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerSettingsRequest;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FriendshipNeoForgeSettingsScreen extends Screen {
    private final Screen parent;

    public FriendshipNeoForgeSettingsScreen(Screen parent) {
        super(Component.translatable("screen.friendship.settings_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        // All rows hang off this anchor so the block stays vertically centred. For example, with
        // height 240, top is 85: the voice row sits at 85 under its label at 73, the FTB button at
        // 127 under its label at 115, and back at 161.
        int top = this.height / 2 - 35;
        // 语音模式：0=公开/1=仅好友/2=屏蔽
        this.addRenderableWidget(Button.builder(voiceText(0, "screen.friendship.settings_opt2_public"), b -> setVoice(0)).bounds(centerX - 140, top, 90, 20).build());
        this.addRenderableWidget(Button.builder(voiceText(1, "screen.friendship.settings_opt2_friends"), b -> setVoice(1)).bounds(centerX - 45, top, 90, 20).build());
        this.addRenderableWidget(Button.builder(voiceText(2, "screen.friendship.settings_opt2_blocked"), b -> setVoice(2)).bounds(centerX + 50, top, 90, 20).build());
        // FTB Quest 独立模式开关（config 开启时才显示）
        if (FriendshipNeoForgeConfig.enableFtbQuestIndependentMode()) {
            // render checks the same config flag before drawing this row's label, so the button
            // and its label appear or vanish together.
            this.addRenderableWidget(Button.builder(ftbText(), b -> toggleFtb()).bounds(centerX - 90, top + 42, 180, 20).build());
        }
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> Minecraft.getInstance().setScreen(parent)).bounds(centerX - 90, top + 76, 180, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        this.renderBackground(g, mouseX, mouseY, delta);
        g.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 62, 0xFFFFFFFF);
        g.drawCenteredString(this.font, Component.translatable("screen.friendship.settings_row2_label"), this.width / 2, this.height / 2 - 47, 0xFFAAAAAA);
        if (FriendshipNeoForgeConfig.enableFtbQuestIndependentMode()) {
            g.drawCenteredString(this.font, Component.translatable("screen.friendship.settings_row4_label"), this.width / 2, this.height / 2 - 5, 0xFFAAAAAA);
        }
        // The super call draws the widgets added in init.
        super.render(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while this screen is open.
        return false;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    /** 构建当前 FTB 模式开关的显示文本 */
    private static Component ftbText() {
        // Only the value 1, or no entry at all, shows the sync label. Any other stored value shows
        // the default label.
        boolean sync = FriendshipNeoForgeClientState.playerSettings.getOrDefault("setting_ftb", 1) == 1;
        return Component.translatable(sync ? "screen.friendship.settings_opt4_sync" : "screen.friendship.settings_opt4_default");
    }

    /** 构建语音模式按钮文本（选中时前缀 *） */
    private static Component voiceText(int value, String key) {
        // With no stored value the mode counts as 1, so the friends-only button carries the "* "
        // marker before any server data arrives.
        int current = FriendshipNeoForgeClientState.playerSettings.getOrDefault("setting_voice", 1);
        return Component.literal(current == value ? "* " : "").append(Component.translatable(key));
    }

    /** 设置语音模式，发送到服务端并请求状态同步 */
    private void setVoice(int value) {
        // The local map is updated before the packets are sent, so rebuildWidgets shows the new
        // choice at once instead of waiting for a reply.
        FriendshipNeoForgeClientState.playerSettings.put("setting_voice", value);
        PacketDistributor.sendToServer(new NeoForgePlayerSettingsRequest("setting_voice", value), new CustomPacketPayload[0]);
        PacketDistributor.sendToServer(new NeoForgePlayerDataRequest(), new CustomPacketPayload[0]);
        // This clears the widgets and runs init again, which recomputes every voiceText and
        // ftbText label from the map.
        this.rebuildWidgets();
    }

    /** 切换 FTB 模式开关，发送到服务端并请求状态同步 */
    private void toggleFtb() {
        int current = FriendshipNeoForgeClientState.playerSettings.getOrDefault("setting_ftb", 1);
        // The value flips between 1 and 0. Any stored value other than 1, including an unexpected
        // one, becomes 1.
        int newVal = current == 1 ? 0 : 1;
        FriendshipNeoForgeClientState.playerSettings.put("setting_ftb", newVal);
        PacketDistributor.sendToServer(new NeoForgePlayerSettingsRequest("setting_ftb", newVal), new CustomPacketPayload[0]);
        PacketDistributor.sendToServer(new NeoForgePlayerDataRequest(), new CustomPacketPayload[0]);
        this.rebuildWidgets();
    }
}

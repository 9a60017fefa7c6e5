// Stand-in for Minecraft's PlayerEntity (class_1657), not the real game: inventory, abilities, experience, chat, screens.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

public class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    /** experienceLevel */
    public int field_7520;
    /** experienceProgress */
    public float field_7510;
    /** totalExperience */
    public int field_7495;
    /** currentScreenHandler: the open container, null when none */
    public class_1703 currentScreenHandler;
    /** the open container's title, which openHandledScreen sends to the client */
    public class_2561 currentScreenTitle;
    /** Everything sent with sendMessage, in order: chat lines and (overlay) action-bar lines. */
    public final List<Message> messages = new ArrayList<>();
    private int nextSyncId;
    private double entityInteractionRange = 3.0;

    public record Message(class_2561 text, boolean overlay) {
    }

    private GameProfile profile;

    public class_1657(class_1937 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.profile = new GameProfile(uuid, name);
    }

    public class_1657(class_1937 world, GameProfile profile) {
        this(world, profile.getId(), profile.getName());
        this.profile = profile;
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return profile;
    }

    /** isCreative */
    public boolean method_7337() {
        return abilities.field_7477;
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getAbilities */
    public class_1656 method_31549() {
        return abilities;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.getMainHandStack();
    }

    @Override
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) inventory.field_7547.set(inventory.field_7545, stack);
        else super.setStackInHand(hand, stack);
    }

    /** sendMessage(text, overlay) */
    public void method_7353(class_2561 text, boolean overlay) {
        messages.add(new Message(text, overlay));
    }

    /** getEntityInteractionRange */
    public double method_55754() {
        return entityInteractionRange;
    }

    /** attack: a plain 1-point hit from this player */
    public void method_7324(class_1297 target) {
        if (target instanceof class_1309 living) {
            living.damage(new class_1282(class_8111.key("player_attack"), this), 1.0F);
        }
    }

    /** openHandledScreen */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        nextSyncId = nextSyncId % 100 + 1;
        currentScreenHandler = factory.createMenu(nextSyncId, inventory, this);
        currentScreenTitle = factory.getDisplayName();
        return currentScreenHandler == null ? OptionalInt.empty() : OptionalInt.of(nextSyncId);
    }
}

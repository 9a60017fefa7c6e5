// Stand-in for Minecraft's Player, not the real game: profile, inventory, abilities, experience, chat lines.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;

    protected Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.gameProfile = profile;
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public String getScoreboardName() { return gameProfile.getName(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public double blockInteractionRange() { return 4.5; }
    public double entityInteractionRange() { return 3.0; }
    public boolean isCreative() { return abilities.instabuild; }

    /** Shows a line in chat (or above the hotbar when overlay is true). */
    public abstract void displayClientMessage(Component message, boolean overlay);

    /**
     * Right-click on an entity with the item in hand: PlayerInteractEvent.EntityInteract goes through
     * NeoForge.EVENT_BUS; a cancelled event answers its cancellation result, else PASS.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** A melee hit: 1 damage with an empty hand, counted by the target's hurt. */
    public void attack(Entity target) {
        if (target instanceof LivingEntity living && target.isAttackable()) {
            living.hurt(damageSources().playerAttack(this), 1.0F);
        }
    }
}

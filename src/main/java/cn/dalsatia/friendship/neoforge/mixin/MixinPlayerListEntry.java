/*
 * Swaps a player's tab-list name for the alias held in client state, after vanilla has computed
 * its result. The RETURN injection reads the profile name and asks for its display name. It only
 * rewrites the result when the display name differs from the profile name.
 */
package cn.dalsatia.friendship.neoforge.mixin;

import cn.dalsatia.friendship.neoforge.client.FriendshipNeoForgeClientState;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerInfo.class)
public abstract class MixinPlayerListEntry {
    @Inject(method = "getTabListDisplayName", at = @At("RETURN"), cancellable = true)
    private void friendship$aliasTabDisplayName(CallbackInfoReturnable<Component> ci) {
        String name = ((PlayerInfo) (Object) this).getProfile().getName();
        if (name == null) {
            return;
        }

        String alias = FriendshipNeoForgeClientState.displayName(name);
        // An unchanged name means there is no alias, so vanilla's component is kept as is.
        if (alias.equals(name)) {
            return;
        }

        // A non-null component is rewritten by name substitution. A null one is replaced by the
        // plain alias text.
        Component original = ci.getReturnValue();
        if (original != null) {
            ci.setReturnValue(FriendshipNeoForgeClientState.replacePlayerNamesInComponent(original));
        } else {
            ci.setReturnValue(Component.literal(alias));
        }
    }
}

/*
 * Changes the tab list display name after the vanilla getter returns. It reads the entry's profile
 * name and asks FriendshipClient.displayName for an alias. The result is replaced only when that
 * alias differs from the name.
 */
package cn.dalsatia.friendship.client.mixin;

import cn.dalsatia.friendship.FriendshipClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tab 列表中按别名替换玩家的显示名。
 */
@Environment(EnvType.CLIENT)
@Mixin(class_640.class)
public abstract class MixinFabricPlayerListEntry {
	@Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true)
	private void friendship$aliasTabDisplayName(CallbackInfoReturnable<class_2561> ci) {
		String name = ((class_640) (Object) this).method_2966().getName();
		if (name == null) {
			return;
		}
		String alias = FriendshipClient.displayName(name);
		// If displayName gives back the name unchanged, the vanilla result stays, including any
		// null.
		if (alias.equals(name)) {
			return;
		}
		// A non-null vanilla text has player names replaced inside it. A null one is replaced by a
		// literal text of the alias.
		class_2561 original = ci.getReturnValue();
		if (original != null) {
			ci.setReturnValue(FriendshipClient.replacePlayerNamesInText(original));
		} else {
			ci.setReturnValue(class_2561.method_43470(alias));
		}
	}
}

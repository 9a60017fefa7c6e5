/*
 * Turns the FTB Quests mixins on or off depending on whether the FTB Quests server quest class can
 * be found on the classpath. The check runs once in a static initializer and looks the class up as
 * a resource instead of loading it. The cached flag drives shouldApplyMixin for every mixin in
 * this config, the log line in onLoad and the public isFtbQuestsPresent accessor. The remaining
 * hooks do nothing or return null.
 */
package cn.dalsatia.friendship.neoforge.mixin.ftbquests;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class FriendshipFtbQuestsMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger("friendship/ftb");
    /**
     * Computed when the class is initialised, before any hook runs, so every decision sees the
     * same value for the life of the JVM.
     */
    private static final boolean FTB_QUESTS_PRESENT = isClassPresent("dev.ftb.mods.ftbquests.quest.ServerQuestFile");

    public static boolean isFtbQuestsPresent() {
        return FTB_QUESTS_PRESENT;
    }

    @Override
    public void onLoad(String mixinPackage) {
        LOGGER.info("FTB Quests {} detected, FTB mixins {}", FTB_QUESTS_PRESENT ? "is" : "not",
                FTB_QUESTS_PRESENT ? "enabled" : "disabled");
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (!FTB_QUESTS_PRESENT) {
            LOGGER.debug("Skipping mixin {} because FTB Quests is not loaded", mixinClassName);
        }
        return FTB_QUESTS_PRESENT;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    private static boolean isClassPresent(String name) {
        // Example: a.b.C becomes a/b/C.class; a resource lookup does not load or initialise the
        // class.
        String resource = name.replace('.', '/') + ".class";
        try {
            return FriendshipFtbQuestsMixinPlugin.class.getClassLoader().getResource(resource) != null;
        } catch (Exception ignored) {
            return false;
        }
    }
}

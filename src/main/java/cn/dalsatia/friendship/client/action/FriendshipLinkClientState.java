/*
 * Mirrors controller-to-target links from server payloads in two maps, one for each lookup
 * direction. accept() removes the payload's controller and target entries and puts them back only
 * when the payload is active, so an inactive payload ends the link. clearAll() empties both maps
 * together.
 */
package cn.dalsatia.friendship.client.action;

import cn.dalsatia.friendship.network.LinkStatePayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class FriendshipLinkClientState {
    private static final Map<UUID, UUID> CONTROLLER_TO_TARGET = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> TARGET_TO_CONTROLLER = new ConcurrentHashMap<>();

    private FriendshipLinkClientState() {
    }

    public static void accept(LinkStatePayload payload) {
        CONTROLLER_TO_TARGET.remove(payload.controller());
        TARGET_TO_CONTROLLER.remove(payload.target());
        if (payload.active()) {
            CONTROLLER_TO_TARGET.put(payload.controller(), payload.target());
            TARGET_TO_CONTROLLER.put(payload.target(), payload.controller());
        }
    }

    /**
     * Null when the controller has no active link recorded; controllerOf behaves the same way for
     * targets.
     */
    public static UUID targetOf(UUID controller) {
        return CONTROLLER_TO_TARGET.get(controller);
    }

    public static UUID controllerOf(UUID target) {
        return TARGET_TO_CONTROLLER.get(target);
    }

    public static boolean isController(UUID player) {
        return CONTROLLER_TO_TARGET.containsKey(player);
    }

    public static boolean isTarget(UUID player) {
        return TARGET_TO_CONTROLLER.containsKey(player);
    }

    /**
     * After this, every lookup returns null or false until new payloads arrive.
     */
    public static void clearAll() {
        CONTROLLER_TO_TARGET.clear();
        TARGET_TO_CONTROLLER.clear();
    }
}

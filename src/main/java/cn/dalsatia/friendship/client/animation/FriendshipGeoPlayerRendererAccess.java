/*
 * Creates the GeckoLib player renderer lazily on the first get() and returns the same instance
 * afterwards, building its context from the running client's managers.
 */
package cn.dalsatia.friendship.client.animation;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_5617;

@Environment(EnvType.CLIENT)
public final class FriendshipGeoPlayerRendererAccess {
    private static FriendshipGeoPlayerRenderer renderer;

    private FriendshipGeoPlayerRendererAccess() {
    }

    public static FriendshipGeoPlayerRenderer get() {
        if (renderer == null) {
            renderer = new FriendshipGeoPlayerRenderer(createContext());
        }
        return renderer;
    }

    private static class_5617.class_5618 createContext() {
        class_310 client = class_310.method_1551();
        // Each component passes through requireNonNull, so calling get() before the client has
        // them set up throws NullPointerException and leaves renderer null, which lets a later
        // call try again.
        return new class_5617.class_5618(
                Objects.requireNonNull(client.method_1561()),
                Objects.requireNonNull(client.method_1480()),
                Objects.requireNonNull(client.method_1541()),
                Objects.requireNonNull(client.method_1561().method_43336()),
                Objects.requireNonNull(client.method_1478()),
                Objects.requireNonNull(client.method_31974()),
                Objects.requireNonNull(client.field_1772)
        );
    }
}

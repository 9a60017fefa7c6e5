// Stand-in for Architectury's NetworkManager, not the real library: FTBQuestsPersonalSync finds sendToPlayer by reflection.
// Messages sent are kept in `sent` so a host can show them.
package dev.architectury.networking;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_3222;

public final class NetworkManager {
    public record Sent(class_3222 player, Object message) {
    }

    public static final List<Sent> sent = new ArrayList<>();

    private NetworkManager() {
    }

    public static void sendToPlayer(class_3222 player, Object message) {
        sent.add(new Sent(player, message));
    }
}

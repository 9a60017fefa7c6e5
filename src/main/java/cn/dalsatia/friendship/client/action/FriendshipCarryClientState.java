/*
 * Mirrors the carry pairings sent by the server, with one map from carrier to passenger and one
 * from passenger to carrier so both directions can be looked up. accept() first clears the
 * payload's carrier and passenger entries and re-adds them only when the payload says carrying, so
 * a payload with carrying false ends that pairing.
 */
package cn.dalsatia.friendship.client.action;

import cn.dalsatia.friendship.network.CarryStatePayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class FriendshipCarryClientState {
    private static final Map<UUID, UUID> CARRIER_TO_PASSENGER = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> PASSENGER_TO_CARRIER = new ConcurrentHashMap<>();

    private FriendshipCarryClientState() {
    }

    public static void accept(CarryStatePayload payload) {
        CARRIER_TO_PASSENGER.remove(payload.carrier());
        PASSENGER_TO_CARRIER.remove(payload.passenger());
        if (payload.carrying()) {
            CARRIER_TO_PASSENGER.put(payload.carrier(), payload.passenger());
            PASSENGER_TO_CARRIER.put(payload.passenger(), payload.carrier());
        }
    }

    public static boolean isCarrier(UUID player) {
        return CARRIER_TO_PASSENGER.containsKey(player);
    }

    public static boolean isCarried(UUID player) {
        return PASSENGER_TO_CARRIER.containsKey(player);
    }

    /**
     * Null when the player is not recorded as carried.
     */
    public static UUID carrierOf(UUID player) {
        return PASSENGER_TO_CARRIER.get(player);
    }
}

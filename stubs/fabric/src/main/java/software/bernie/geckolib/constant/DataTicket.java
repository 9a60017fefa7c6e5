// Stand-in for GeckoLib's DataTicket, not the real library: a typed key for a frame's data.
package software.bernie.geckolib.constant;

public record DataTicket<D>(String id, Class<? extends D> type) {
}

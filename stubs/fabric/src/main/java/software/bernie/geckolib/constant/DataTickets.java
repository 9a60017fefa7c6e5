// Stand-in for GeckoLib's DataTickets, not the real library: the data keys this mod reads.
package software.bernie.geckolib.constant;

import net.minecraft.class_1297;

public final class DataTickets {
    public static final DataTicket<class_1297> ENTITY = new DataTicket<>("entity", class_1297.class);

    private DataTickets() {
    }
}

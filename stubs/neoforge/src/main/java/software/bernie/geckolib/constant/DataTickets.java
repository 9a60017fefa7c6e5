// Stand-in for GeckoLib 4's DataTickets, not the real library: only what this mod reads.
package software.bernie.geckolib.constant;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    public static final DataTicket<Entity> ENTITY = new DataTicket<>("entity");

    private DataTickets() {
    }
}

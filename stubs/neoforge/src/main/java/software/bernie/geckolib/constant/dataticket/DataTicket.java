// Stand-in for GeckoLib 4's DataTicket, not the real library: a typed key for render data.
package software.bernie.geckolib.constant.dataticket;

public final class DataTicket<D> {
    private final String id;

    public DataTicket(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}

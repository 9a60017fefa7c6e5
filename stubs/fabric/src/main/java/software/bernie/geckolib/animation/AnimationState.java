// Stand-in for GeckoLib's AnimationState, not the real library: one frame's data (entity, ...) handed to a controller's handler.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.DataTicket;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final Map<DataTicket<?>, Object> data = new HashMap<>();
    private AnimationController<T> controller;

    public AnimationState(T animatable) {
        this.animatable = animatable;
    }

    public T getAnimatable() {
        return animatable;
    }

    public <D> void setData(DataTicket<D> ticket, D value) {
        data.put(ticket, value);
    }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> ticket) {
        return (D) data.get(ticket);
    }

    public void withController(AnimationController<T> controller) {
        this.controller = controller;
    }

    public AnimationController<T> getController() {
        return controller;
    }

    /** Sets the controller's animation and keeps playing. */
    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}

// Stand-in for GeckoLib's GeoReplacedEntityRenderer, not the real library: renders an animatable in place of an entity (nothing is drawn).
package software.bernie.geckolib.renderer;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

public class GeoReplacedEntityRenderer<E extends class_1297, T extends GeoAnimatable> extends class_897<E> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final T animatable;
    protected E currentEntity;

    public GeoReplacedEntityRenderer(class_5617.class_5618 context, GeoModel<T> model, T animatable) {
        super(context);
        this.model = model;
        this.animatable = animatable;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    /** The entity being rendered, or null outside a render call. */
    public E getCurrentEntity() {
        return currentEntity;
    }

    /** render: with the entity as the current one, each controller of the animatable picks its animation (nothing is drawn). */
    @SuppressWarnings("unchecked")
    public void method_3936(E entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        currentEntity = entity;
        try {
            AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(entity.method_5667().hashCode());
            for (AnimationController<?> c : manager.getAnimationControllers().values()) {
                AnimationState<T> state = new AnimationState<>(animatable);
                state.setData(DataTickets.ENTITY, entity);
                state.withController((AnimationController<T>) c);
                ((AnimationController<T>) c).process(state);
            }
        } finally {
            currentEntity = null;
        }
    }

    /** getTexture: the model's texture for the entity being rendered */
    @Override
    public class_2960 method_3931(E entity) {
        E previous = currentEntity;
        currentEntity = entity;
        try {
            return model.getTextureResource(animatable, this);
        } finally {
            currentEntity = previous;
        }
    }
}

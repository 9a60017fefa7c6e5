// Stand-in for GeckoLib 4's GeoReplacedEntityRenderer, not the real library: runs the animation controllers, draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

/**
 * Renders an entity with a GeckoLib model instead of its own. render sets the current entity,
 * then runs the animatable's controllers for that entity (keyed by its id) with the entity as
 * DataTickets.ENTITY; the model and texture are resolved but nothing is drawn.
 */
public class GeoReplacedEntityRenderer<E extends Entity, T extends GeoAnimatable> extends EntityRenderer<E> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final T animatable;
    protected E currentEntity;

    public GeoReplacedEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model, T animatable) {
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

    public E getCurrentEntity() {
        return currentEntity;
    }

    @Override
    public ResourceLocation getTextureLocation(E entity) {
        return model.getTextureResource(animatable, this);
    }

    @Override
    public void render(E entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.currentEntity = entity;
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(entity.getId());
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            AnimationState<T> state = new AnimationState<>(animatable).withController(controller);
            state.setData(DataTickets.ENTITY, entity);
            controller.process(state);
        }
        model.getModelResource(animatable, this);
        getTextureLocation(entity);
    }
}

// Stand-in for GeckoLib 4's PlayState, not the real library.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE, STOP
}

// Stand-in for Minecraft's PickaxeItem (class_1810), not the real game: only its type is checked.
package net.minecraft;

public class class_1810 extends class_1792 {
    public class_1810(class_1793 settings) {
        super(settings.method_7889(1));
    }
}

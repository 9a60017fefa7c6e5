// Stand-in for Minecraft's SkinTextures (class_8685), not the real game: a player's skin texture id and arm model.
package net.minecraft;

public record class_8685(class_2960 comp_1626, class_7920 comp_1629) {
    /** SkinTextures.Model */
    public enum class_7920 {
        /** SLIM */
        field_41122,
        /** WIDE */
        field_41123
    }

    /** The default skin of a profile id: slim or wide by the id's hash, the matching steve texture. */
    public static class_8685 defaultFor(java.util.UUID id) {
        class_7920 model = (id.hashCode() & 1) == 0 ? class_7920.field_41123 : class_7920.field_41122;
        String folder = model == class_7920.field_41122 ? "slim" : "wide";
        return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/" + folder + "/steve.png"), model);
    }
}

// Stand-in for Minecraft's CustomPayload (class_8710), not the real game: a payload that names its type id.
package net.minecraft;

public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the payload type, keyed by its identifier. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}

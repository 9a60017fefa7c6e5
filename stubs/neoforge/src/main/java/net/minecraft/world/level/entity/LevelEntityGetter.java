// Stand-in for Minecraft's LevelEntityGetter, not the real game: the entities of a level.
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface LevelEntityGetter<T> {
    Iterable<T> getAll();

    T get(UUID id);
}

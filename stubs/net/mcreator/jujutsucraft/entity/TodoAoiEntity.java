// Stand-in for JJC's TodoAoiEntity: a mob named "Aoi Todo".
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class TodoAoiEntity extends Mob {
    public static final EntityType<TodoAoiEntity> TYPE = new EntityType<>("Aoi Todo");

    public TodoAoiEntity(Level level) {
        super(TYPE, level);
    }
}

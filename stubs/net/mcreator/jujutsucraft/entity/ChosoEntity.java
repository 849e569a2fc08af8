// Stand-in for JJC's ChosoEntity: a mob named "Choso".
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class ChosoEntity extends Mob {
    public static final EntityType<ChosoEntity> TYPE = new EntityType<>("Choso");

    public ChosoEntity(Level level) {
        super(TYPE, level);
    }
}

// Stand-in for JJC's NueEntity: a mob named "Nue".
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class NueEntity extends Mob {
    public static final EntityType<NueEntity> TYPE = new EntityType<>("Nue");

    public NueEntity(Level level) {
        super(TYPE, level);
    }
}

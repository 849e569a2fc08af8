// Stand-in for JJC's RikaEntity: a mob named "Rika".
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class RikaEntity extends Mob {
    public static final EntityType<RikaEntity> TYPE = new EntityType<>("Rika");

    public RikaEntity(Level level) {
        super(TYPE, level);
    }
}

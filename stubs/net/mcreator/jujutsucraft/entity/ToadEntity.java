// Stand-in for JJC's ToadEntity: a mob named "Toad".
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class ToadEntity extends Mob {
    public static final EntityType<ToadEntity> TYPE = new EntityType<>("Toad");

    public ToadEntity(Level level) {
        super(TYPE, level);
    }
}

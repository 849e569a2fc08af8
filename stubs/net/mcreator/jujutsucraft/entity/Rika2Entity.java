// Stand-in for JJC's Rika2Entity: a mob named "Rika".
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Rika2Entity extends Mob {
    public static final EntityType<Rika2Entity> TYPE = new EntityType<>("Rika");

    public Rika2Entity(Level level) {
        super(TYPE, level);
    }
}

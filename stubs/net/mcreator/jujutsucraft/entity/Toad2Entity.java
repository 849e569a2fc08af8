// Stand-in for JJC's Toad2Entity: a mob named "Toad".
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Toad2Entity extends Mob {
    public static final EntityType<Toad2Entity> TYPE = new EntityType<>("Toad");

    public Toad2Entity(Level level) {
        super(TYPE, level);
    }
}

// Stand-in for JJC's JudgemanEntity: a mob named "Judgeman".
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class JudgemanEntity extends Mob {
    public static final EntityType<JudgemanEntity> TYPE = new EntityType<>("Judgeman");

    public JudgemanEntity(Level level) {
        super(TYPE, level);
    }
}

// Stand-in for JJC's JujutsucraftModVariables: the player variables and map variables the mod reads.
package net.mcreator.jujutsucraft.network;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.capabilities.Capability;

public class JujutsucraftModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>(PlayerVariables.class);

    public static class PlayerVariables {
        public double PlayerCurseTechnique;
        public double PlayerCurseTechnique2;
        public boolean SecondTechnique;
        public double PlayerSelectCurseTechnique = 3;
        public String PlayerSelectCurseTechniqueName = "";
        public double PlayerSelectCurseTechniqueCost;
        public boolean noChangeTechnique;
        public boolean PhysicalAttack;
        public double PlayerCursePower;
        public double PlayerCursePowerMAX = 1000;
        /** How often the variables were synced to the client. */
        public int syncs;

        /**
         * Only counts here, while MCreator's generated method sends the variables to the client.
         */
        public void syncPlayerVariables(Entity entity) {
            syncs++;
        }
    }

    public static class MapVariables {
        private static final MapVariables INSTANCE = new MapVariables();
        public double DomainExpansionRadius = 22;

        /**
         * One instance serves every world, and the world argument is ignored.
         */
        public static MapVariables get(LevelAccessor world) {
            return INSTANCE;
        }
    }
}

// Stand-in for Forge 47's FMLJavaModLoadingContext: the mod's event bus and its configs.
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class FMLJavaModLoadingContext {
    private final IEventBus modBus = new EventBus();
    private final String modId;
    public final List<ForgeConfigSpec> configs = new ArrayList<>();

    /**
     * Forge reaches this through a static get(); here each context is built for one mod id.
     */
    public FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
    }

    public IEventBus getModEventBus() {
        return modBus;
    }

    /** The spec is saved to config/<modid>-<type>.toml. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        spec.file = FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.name().toLowerCase() + ".toml");
        configs.add(spec);
    }
}

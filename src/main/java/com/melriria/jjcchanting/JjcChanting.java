/*
 * Mod entry point that registers the server and client configs, runs Net.register during common
 * setup, adds fresh Incantations and Awakenings listeners on every data reload, and primes English
 * once the server starts.
 */
package com.melriria.jjcchanting;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(JjcChanting.ID)
public final class JjcChanting {

    public static final String ID = "jjcchanting";
    public static final Logger LOG = LogUtils.getLogger();

    public JjcChanting(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.SERVER, Config.SERVER);
        context.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT);
        // enqueueWork defers Net.register to the main thread after the parallel setup phase.
        context.getModEventBus().addListener((FMLCommonSetupEvent event) -> event.enqueueWork(Net::register));
        // New listener instances are made each time the event fires, so each reload parses into
        // its own object.
        MinecraftForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> {
            event.addListener(new Incantations());
            event.addListener(new Awakenings());
        });
        // Prime English's translations once the server has started.
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> English.of(""));
    }
}

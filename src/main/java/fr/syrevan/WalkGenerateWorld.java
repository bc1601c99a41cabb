/*
 * Entry point of the mod. It registers the common config and subscribes its own handlers to the
 * game event bus. It creates a RevealManager when the server starts and forwards tick,
 * dimension-travel and right-click-block events to it. It drops the manager when the server stops.
 * It also declares the dimension keys for the three public levels in the mod namespace.
 */
package fr.syrevan;

import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(WalkGenerateWorld.MOD_ID)
public final class WalkGenerateWorld {

	public static final String MOD_ID = "syrevan";
	public static final Logger LOGGER = LogUtils.getLogger();

	public static final ResourceKey<Level> PUBLIC_LEVEL = ResourceKey.create(Registries.DIMENSION,
			Identifier.fromNamespaceAndPath(MOD_ID, "public"));
	public static final ResourceKey<Level> PUBLIC_NETHER = ResourceKey.create(Registries.DIMENSION,
			Identifier.fromNamespaceAndPath(MOD_ID, "public_nether"));
	public static final ResourceKey<Level> PUBLIC_END = ResourceKey.create(Registries.DIMENSION,
			Identifier.fromNamespaceAndPath(MOD_ID, "public_end"));

	private RevealManager revealManager;

	public WalkGenerateWorld(IEventBus modEventBus, ModContainer modContainer) {
		modContainer.registerConfig(ModConfig.Type.COMMON, WalkGenConfig.SPEC);
		// Registering the instance attaches its @SubscribeEvent methods to the game bus, which
		// delivers the server, tick and player events.
		NeoForge.EVENT_BUS.register(this);
	}

	@SubscribeEvent
	public void onServerStarted(ServerStartedEvent event) {
		this.revealManager = new RevealManager();
		this.revealManager.initialize(event.getServer());
	}

	@SubscribeEvent
	public void onServerTick(ServerTickEvent.Post event) {
		// Gives tick a manager even if a tick arrives before onServerStarted. That handler then
		// replaces this one with a manager that has been initialised for the server.
		if (this.revealManager == null) {
			this.revealManager = new RevealManager();
		}
		this.revealManager.tick(event.getServer());
	}

	@SubscribeEvent
	public void onEntityTravelToDimension(EntityTravelToDimensionEvent event) {
		// Portal travel and block right-clicks are ignored while no manager exists, such as before
		// the server starts or after it stops.
		if (this.revealManager != null) {
			this.revealManager.routePortalTravel(event);
		}
	}

	@SubscribeEvent
	public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (this.revealManager != null) {
			this.revealManager.ignitePublicNetherPortal(event);
		}
	}

	@SubscribeEvent
	public void onServerStopped(ServerStoppedEvent event) {
		// Clearing the manager makes the next server start build a fresh one, so no state carries
		// over from this server.
		this.revealManager = null;
	}
}

/*
 * Copies blocks from the three vanilla dimensions into matching public levels one vertical column
 * at a time, so a public world only holds ground that players have walked near. Each tick, tick()
 * moves players found in a source dimension into the public counterpart, records safe positions,
 * and queues the columns along each player's path. It then copies a budgeted number of queued
 * columns, advances a one-time End cleanup, and teleports players whose box collides with blocks.
 * The portal and right-click handlers reroute Nether and End portals between the public levels and
 * reveal the destination area before the player arrives there. Revealed columns are kept in each
 * public level's RevealedColumnsData, while the queues, last columns, safe positions and last
 * levels are held in memory, keyed by dimension or player UUID.
 */
package fr.syrevan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.BlockUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.PortalProcessor;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndPlatformFeature;
import net.minecraft.world.level.portal.PortalShape;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

final class RevealManager {
    /**
     * Block update flags passed to every setBlock that copies or clears a block in revealColumn,
     * cleanLegacyEndColumn and restoreEndPodiumVolume.
     */
    private static final int COPY_FLAGS = 530;
    /**
     * If a player's column changes by more than this many blocks on either axis between two ticks,
     * queuePlayerArea treats the move as a jump. It reveals only the destination square instead of
     * queueing a line across the gap.
     */
    private static final int MAX_CONTINUOUS_PATH = 64;
    /**
     * findEmergencySafePosition checks rings of columns out to this distance, so at most 17x17 =
     * 289 columns.
     */
    private static final int EMERGENCY_SEARCH_RADIUS = 8;
    /**
     * Blocks above and below the player's feet that are tried in each emergency column, giving
     * offsets 0, +1, -1 and so on up to plus and minus 4.
     */
    private static final int EMERGENCY_VERTICAL_RANGE = 4;
    /**
     * A radius of 2 gives a 5x5 square revealed at portal exits. The same distance decides in
     * isPlayerNearColumn when End cleanup must wait for a player.
     */
    private static final int PORTAL_REVEAL_RADIUS = 2;
    /**
     * A radius of 4 gives the 9x9 square at the End origin. The same radius sizes the podium
     * search and restore boxes.
     */
    private static final int END_CENTER_RADIUS = 4;
    /**
     * Columns with x*x + z*z <= 64*64 are queued for the legacy End cleanup, a disc rather than a
     * square.
     */
    private static final int LEGACY_END_ARENA_RADIUS = 64;
    /**
     * Distance in blocks, along the horizontal velocity, at which queuePlayerArea reveals a column
     * ahead of the player.
     */
    private static final double LOOKAHEAD_DISTANCE = 0.8;
    /**
     * Shrinks a bounding box slightly before flooring, so an edge lying exactly on a block
     * boundary does not count the next column. For example, maxX = 11.0 gives floor(10.9999999) =
     * 10, not 11.
     */
    private static final double BOUNDS_EPSILON = 1.0E-7;

    /**
     * Queue of unrevealed columns for each public dimension, packed with ChunkPos.pack using block
     * x and z. The LinkedHashSet drops duplicates and keeps insertion order, so columns are copied
     * first-queued first. It is not persisted.
     */
    private final Map<ResourceKey<Level>, LinkedHashSet<Long>> pendingColumnsByLevel = new HashMap<>();
    /**
     * Column each player stood in on the previous tick, used as the start of the line queued on
     * the next tick.
     */
    private final Map<UUID, Column> lastPlayerColumns = new HashMap<>();
    /**
     * Last position where the player's box was free and over revealed columns; the target of
     * rescueCollidingPlayers.
     */
    private final Map<UUID, SafePosition> lastSafePositions = new HashMap<>();
    /**
     * Public level each player was last seen in. moveSourcePlayerToPublic uses it to choose a
     * destination for a player found in a source dimension.
     */
    private final Map<UUID, ResourceKey<Level>> lastPublicLevels = new HashMap<>();
    /**
     * UUIDs of entities that routePortalTravel is teleporting right now. The travel event raised
     * by that teleport is ignored while the UUID is here.
     */
    private final Set<UUID> portalReroutes = new HashSet<>();
    /**
     * Packed columns still to be cleared by the legacy End cleanup. While it is non-empty,
     * endCenterReady stays false.
     */
    private final LinkedHashSet<Long> endCleanupColumns = new LinkedHashSet<>();
    /**
     * Dimensions already reported as missing, so each error is logged only once.
     */
    private final Set<ResourceKey<Level>> missingLevelsLogged = new HashSet<>();

    /**
     * Persisted End arena state, loaded in prepareEndCenter. finishEndCenterPreparation calls
     * markPrepared on it.
     */
    private EndArenaData endArenaData;
    /**
     * Blocks travel from the public Overworld to the public End until the End center has been
     * cleaned and rebuilt.
     */
    private boolean endCenterReady;
    /**
     * Set only once initialize finds the Overworld pair, so tick keeps calling initialize every
     * tick until then.
     */
    private boolean initialized;

    /**
     * Needs the Overworld pair; without it, it returns before moving spawn or setting initialized,
     * and the next tick tries again. The End center is prepared first, then the spawn column
     * (radius 0, so one column) is copied. The server respawn point is then moved into the public
     * level at that column's height, keeping the old yaw and pitch.
     */
    void initialize(MinecraftServer server) {
        DimensionContext overworld = createContext(server, Level.OVERWORLD, WalkGenerateWorld.PUBLIC_LEVEL);
        // The result is discarded; the call only logs a missing Nether pair once.
        createContext(server, Level.NETHER, WalkGenerateWorld.PUBLIC_NETHER);
        DimensionContext end = createContext(server, Level.END, WalkGenerateWorld.PUBLIC_END);
        if (overworld == null) {
            return;
        }

        if (end != null) {
            prepareEndCenter(end);
        }

        LevelData.RespawnData previousSpawn = server.getRespawnData();
        BlockPos spawnPos = previousSpawn.pos();
        int spawnX = spawnPos.getX();
        int spawnZ = spawnPos.getZ();
        revealSquareImmediately(overworld, spawnX, spawnZ, 0);

        // The height comes from the source level's heightmap, which matches the column that has
        // just been copied.
        int spawnY = overworld.sourceLevel.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnX, spawnZ);
        server.setRespawnData(LevelData.RespawnData.of(
                WalkGenerateWorld.PUBLIC_LEVEL,
                new BlockPos(spawnX, spawnY, spawnZ),
                previousSpawn.yaw(),
                previousSpawn.pitch()));
        initialized = true;
        WalkGenerateWorld.LOGGER.info(
                "Walk Generate World ready: {} Overworld columns revealed; public spawn at {}, {}, {}",
                overworld.data.size(),
                spawnX,
                spawnY,
                spawnZ);
    }

    /**
     * Order matters: players are moved and their paths queued before the budgeted copy runs. The
     * collision rescue comes last, so blocks copied this tick that land inside a player are dealt
     * with in the same tick.
     */
    void tick(MinecraftServer server) {
        if (!initialized) {
            initialize(server);
        }

        List<DimensionContext> contexts = createAvailableContexts(server);
        if (contexts.isEmpty()) {
            return;
        }

        // Lets a player's current dimension key find its pair directly. Levels that are missing
        // have no entry.
        Map<ResourceKey<Level>, DimensionContext> contextsByPublicLevel = new HashMap<>();
        for (DimensionContext context : contexts) {
            contextsByPublicLevel.put(context.publicLevel.dimension(), context);
        }

        Set<UUID> connectedPlayers = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID playerId = player.getUUID();
            connectedPlayers.add(playerId);

            DimensionContext context = contextsByPublicLevel.get(player.level().dimension());
            // Players in a source dimension get a context only after moveSourcePlayerToPublic
            // teleports them. Players in any other dimension are left alone.
            if (context == null && isSourceDimension(player.level().dimension())) {
                context = moveSourcePlayerToPublic(player, server, contextsByPublicLevel);
            }

            // Checks the dimension again because the move may have ended somewhere else, such as a
            // respawn point outside the public levels.
            if (context != null && player.level().dimension() == context.publicLevel.dimension()) {
                lastPublicLevels.put(playerId, context.publicLevel.dimension());
                rememberSafePosition(player, context);
                queuePlayerArea(player, context);
            }
        }

        // Drops state for players who left. On reconnect, queuePlayerArea finds no previous column
        // and starts from the current one instead of drawing a line from an old spot.
        lastPlayerColumns.keySet().retainAll(connectedPlayers);
        lastSafePositions.keySet().retainAll(connectedPlayers);
        lastPublicLevels.keySet().retainAll(connectedPlayers);
        processPendingColumns(contexts);
        DimensionContext end = contextsByPublicLevel.get(WalkGenerateWorld.PUBLIC_END);
        if (end != null) {
            processLegacyEndCleanup(end);
        }
        rescueCollidingPlayers(server, contextsByPublicLevel);
    }

    /**
     * Only entities in a public level, and not already inside one of our own teleports, are
     * handled. A Nether portal gets a transition built for the public levels, while an End portal
     * is always cancelled. A player in the public End who has not seen the credits is shown them
     * with no teleport. Other portal blocks leave the event alone.
     */
    void routePortalTravel(EntityTravelToDimensionEvent event) {
        Entity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel currentLevel)
                || portalReroutes.contains(entity.getUUID())
                || !isPublicDimension(currentLevel.dimension())) {
            return;
        }

        // Without a portal process there is no entry position to inspect, so the event is left to
        // its normal handling.
        PortalProcessor portalProcess = entity.portalProcess;
        if (portalProcess == null) {
            return;
        }

        BlockPos entryPos = portalProcess.getEntryPosition();
        BlockState entryState = currentLevel.getBlockState(entryPos);
        TeleportTransition transition;
        if (entryState.is(Blocks.NETHER_PORTAL)) {
            transition = createPublicNetherPortalTransition(currentLevel, entity, entryPos);
        } else if (entryState.is(Blocks.END_PORTAL)) {
            event.setCanceled(true);
            if (currentLevel.dimension() == WalkGenerateWorld.PUBLIC_END
                    && entity instanceof ServerPlayer player
                    && !player.seenCredits) {
                player.showEndCredits();
                return;
            }
            transition = createPublicEndPortalTransition(currentLevel, entity);
        } else {
            return;
        }

        // The event is cancelled even when no transition could be built, so the entity never falls
        // back to the vanilla destination.
        event.setCanceled(true);
        if (transition == null) {
            WalkGenerateWorld.LOGGER.error("Could not route portal travel for {} from {}",
                    entity.getName().getString(), currentLevel.dimension().identifier());
            if (entity instanceof ServerPlayer player) {
                player.sendSystemMessage(Component.literal("Walk Generate World : destination du portail indisponible."));
            }
            return;
        }

        // Guards against handling the event fired by our own teleport.
        portalReroutes.add(entity.getUUID());
        // The finally block clears the guard even if the teleport throws, so later portal trips by
        // the same entity are still handled.
        try {
            Entity teleported = entity.teleport(transition);
            // Records the arrival at once. Otherwise the next tick would draw a line from the
            // column the player left in the other dimension.
            if (teleported instanceof ServerPlayer player && isPublicDimension(player.level().dimension())) {
                DimensionContext destination = contextForPublicDimension(player.level().getServer(), player.level().dimension());
                if (destination != null) {
                    rememberPlayerArrival(player, destination);
                }
            }
        } finally {
            portalReroutes.remove(entity.getUUID());
        }
    }

    /**
     * Lights a Nether portal frame in the public Overworld or public Nether by finding an empty
     * frame next to the clicked face. When no frame is found, the event is left alone and normal
     * item use goes on.
     */
    void ignitePublicNetherPortal(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (!isNetherPortalDimension(level.dimension())) {
            return;
        }

        ItemStack heldItem = event.getItemStack();
        boolean flintAndSteel = heldItem.is(Items.FLINT_AND_STEEL);
        boolean fireCharge = heldItem.is(Items.FIRE_CHARGE);
        if (!flintAndSteel && !fireCharge) {
            return;
        }

        BlockPos ignitionPos = event.getPos().relative(event.getFace());
        // The preferred axis comes from the player's facing turned counterclockwise. Facing north
        // gives west, which is axis X.
        Direction.Axis preferredAxis = event.getEntity().getDirection().getCounterClockWise().getAxis();
        Optional<PortalShape> portalShape = PortalShape.findEmptyPortalShape(level, ignitionPos, preferredAxis);
        if (portalShape.isEmpty()) {
            return;
        }

        // Cancelling with SUCCESS on both logical sides keeps client and server agreeing that the
        // click was used. Only the server then places the portal blocks.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (level.isClientSide()) {
            return;
        }

        portalShape.get().createPortalBlocks(level);
        level.gameEvent(event.getEntity(), GameEvent.BLOCK_PLACE, ignitionPos);
        if (flintAndSteel) {
            level.playSound(
                    null,
                    ignitionPos,
                    SoundEvents.FLINTANDSTEEL_USE,
                    SoundSource.BLOCKS,
                    1.0F,
                    level.getRandom().nextFloat() * 0.4F + 0.8F);
            // Flint and steel loses durability, while a fire charge is used up, except in creative mode.
            heldItem.hurtAndBreak(1, event.getEntity(), event.getHand().asEquipmentSlot());
        } else {
            level.playSound(
                    null,
                    ignitionPos,
                    SoundEvents.FIRECHARGE_USE,
                    SoundSource.BLOCKS,
                    1.0F,
                    (level.getRandom().nextFloat() - level.getRandom().nextFloat()) * 0.2F + 1.0F);
            heldItem.consume(1, event.getEntity());
        }
    }

    /**
     * Works only between the public Overworld and public Nether and returns null for any other
     * level. The exit point is the entity's position scaled between the dimension types and
     * clamped to the destination border. For example, the Overworld to Nether scale is 1/8, so x =
     * 800 maps to 100. The 5x5 square there is revealed before the portal search, so the search
     * sees copied terrain.
     */
    private TeleportTransition createPublicNetherPortalTransition(ServerLevel currentLevel, Entity entity, BlockPos entryPos) {
        ResourceKey<Level> destinationKey;
        ResourceKey<Level> destinationSourceKey;
        boolean toNether;
        if (currentLevel.dimension() == WalkGenerateWorld.PUBLIC_LEVEL) {
            destinationKey = WalkGenerateWorld.PUBLIC_NETHER;
            destinationSourceKey = Level.NETHER;
            toNether = true;
        } else if (currentLevel.dimension() == WalkGenerateWorld.PUBLIC_NETHER) {
            destinationKey = WalkGenerateWorld.PUBLIC_LEVEL;
            destinationSourceKey = Level.OVERWORLD;
            toNether = false;
        } else {
            return null;
        }

        DimensionContext destination = createContext(currentLevel.getServer(), destinationSourceKey, destinationKey);
        if (destination == null) {
            return null;
        }

        WorldBorder border = destination.publicLevel.getWorldBorder();
        double scale = DimensionType.getTeleportationScale(
                currentLevel.dimensionType(),
                destination.publicLevel.dimensionType());
        BlockPos approximateExitPos = border.clampToBounds(
                entity.getX() * scale,
                entity.getY(),
                entity.getZ() * scale);
        // Revealing here also copies any portal that already exists in the source world at this
        // spot into the public level, where findClosestPortalPosition can find it.
        revealSquareImmediately(destination, approximateExitPos.getX(), approximateExitPos.getZ(), PORTAL_REVEAL_RADIUS);

        Optional<BlockPos> existingPortal = destination.publicLevel.getPortalForcer()
                .findClosestPortalPosition(approximateExitPos, toNether, border);
        BlockUtil.FoundRectangle exitPortal;
        TeleportTransition.PostTeleportTransition postTransition;
        if (existingPortal.isPresent()) {
            BlockPos portalPos = existingPortal.get();
            BlockState portalState = destination.publicLevel.getBlockState(portalPos);
            // The exit rectangle spans all connected blocks whose state matches the portal block
            // found, along its own axis and upward.
            exitPortal = BlockUtil.getLargestRectangleAround(
                    portalPos,
                    portalState.getValue(BlockStateProperties.HORIZONTAL_AXIS),
                    21,
                    Direction.Axis.Y,
                    21,
                    pos -> destination.publicLevel.getBlockState(pos) == portalState);
            // A found portal gets its ticket at the exact position found. A newly built portal
            // uses the standard ticket step.
            postTransition = TeleportTransition.PLAY_PORTAL_SOUND
                    .then(e -> e.placePortalTicket(portalPos));
        } else {
            // A new portal takes the entry portal's axis, or X when the entry block has none.
            Direction.Axis entryAxis = currentLevel.getBlockState(entryPos)
                    .getOptionalValue(NetherPortalBlock.AXIS)
                    .orElse(Direction.Axis.X);
            Optional<BlockUtil.FoundRectangle> createdPortal = destination.publicLevel.getPortalForcer()
                    .createPortal(approximateExitPos, entryAxis);
            if (createdPortal.isEmpty()) {
                // Returning null makes routePortalTravel log an error and tell a player the
                // destination is unavailable.
                return null;
            }
            exitPortal = createdPortal.get();
            postTransition = TeleportTransition.PLAY_PORTAL_SOUND
                    .then(TeleportTransition.PLACE_PORTAL_TICKET);
        }

        ensureCompleteNetherPortal(destination, exitPortal);
        return createNetherTransition(currentLevel, destination.publicLevel, entity, entryPos, exitPortal, postTransition);
    }

    /**
     * Rebuilds the obsidian frame and portal interior from the rectangle's lower corner. The frame
     * loop runs over width -1..axis1Size and height -1..axis2Size; for a 2x3 interior that is a
     * 4x5 box with 4*5 - 2*3 = 14 frame blocks. Each touched column is marked revealed and removed
     * from the queue. A later copy would place source blocks over the portal, so it must never run
     * on these columns.
     */
    private void ensureCompleteNetherPortal(DimensionContext destination, BlockUtil.FoundRectangle portalRectangle) {
        BlockPos bottomLeft = portalRectangle.minCorner;
        Direction.Axis axis = destination.publicLevel.getBlockState(bottomLeft)
                .getOptionalValue(BlockStateProperties.HORIZONTAL_AXIS)
                .orElse(Direction.Axis.X);
        // The width runs in the positive direction of the portal's axis. For axis X, width steps
        // change x and z stays fixed.
        Direction widthDirection = Direction.get(Direction.AxisDirection.POSITIVE, axis);
        BlockState portalState = Blocks.NETHER_PORTAL.defaultBlockState()
                .setValue(NetherPortalBlock.AXIS, axis);
        BlockPos.MutableBlockPos target = new BlockPos.MutableBlockPos();
        LinkedHashSet<Long> pendingColumns = pendingFor(destination);

        // Obsidian frame around the interior; every touched column counts as revealed.
        for (int width = -1; width <= portalRectangle.axis1Size; width++) {
            for (int height = -1; height <= portalRectangle.axis2Size; height++) {
                target.setWithOffset(
                        bottomLeft,
                        widthDirection.getStepX() * width,
                        height,
                        widthDirection.getStepZ() * width);
                boolean frame = width == -1
                        || width == portalRectangle.axis1Size
                        || height == -1
                        || height == portalRectangle.axis2Size;
                if (frame) {
                    destination.publicLevel.setBlockAndUpdate(target, Blocks.OBSIDIAN.defaultBlockState());
                }

                int x = target.getX();
                int z = target.getZ();
                pendingColumns.remove(ChunkPos.pack(x, z));
                if (!destination.data.isRevealed(x, z)) {
                    destination.data.markRevealed(x, z);
                }
            }
        }

        for (int width = 0; width < portalRectangle.axis1Size; width++) {
            for (int height = 0; height < portalRectangle.axis2Size; height++) {
                target.setWithOffset(
                        bottomLeft,
                        widthDirection.getStepX() * width,
                        height,
                        widthDirection.getStepZ() * width);
                // Interior blocks are set without neighbour shape updates, after the whole frame
                // is in place.
                destination.publicLevel.setBlock(target, portalState, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }

        WalkGenerateWorld.LOGGER.info("Vanilla Nether portal ready in {} at {}, {}, {} ({}x{} interior)",
                destination.publicLevel.dimension().identifier(),
                bottomLeft.getX(),
                bottomLeft.getY(),
                bottomLeft.getZ(),
                portalRectangle.axis1Size,
                portalRectangle.axis2Size);
    }

    /**
     * Keeps the entity at the same relative place inside the exit portal as it held in the entry
     * portal. With entity width 0.6, exit width 2 and relative x 0.5, offsetRight is 0.3 + 1.4 *
     * 0.5 = 1.0, the middle. With exit height 3, entity height 1.8 and relative y 0, offsetUp is
     * 0, the portal floor.
     */
    private TeleportTransition createNetherTransition(
            ServerLevel currentLevel,
            ServerLevel destinationLevel,
            Entity entity,
            BlockPos entryPos,
            BlockUtil.FoundRectangle exitPortal,
            TeleportTransition.PostTeleportTransition postTransition) {
        BlockState entryState = currentLevel.getBlockState(entryPos);
        Direction.Axis entryAxis;
        Vec3 relativePosition;
        if (entryState.hasProperty(BlockStateProperties.HORIZONTAL_AXIS)) {
            entryAxis = entryState.getValue(BlockStateProperties.HORIZONTAL_AXIS);
            BlockUtil.FoundRectangle entryPortal = BlockUtil.getLargestRectangleAround(
                    entryPos,
                    entryAxis,
                    21,
                    Direction.Axis.Y,
                    21,
                    pos -> currentLevel.getBlockState(pos) == entryState);
            relativePosition = entity.getRelativePortalPosition(entryAxis, entryPortal);
        } else {
            // When the entry block is not a portal, the entity is placed as if it came from the
            // middle of an X-axis portal.
            entryAxis = Direction.Axis.X;
            relativePosition = new Vec3(0.5, 0.0, 0.0);
        }

        BlockPos bottomLeft = exitPortal.minCorner;
        Direction.Axis exitAxis = destinationLevel.getBlockState(bottomLeft)
                .getOptionalValue(BlockStateProperties.HORIZONTAL_AXIS)
                .orElse(Direction.Axis.X);
        double width = exitPortal.axis1Size;
        double height = exitPortal.axis2Size;
        EntityDimensions dimensions = entity.getDimensions(entity.getPose());
        // With ROTATION relative, this 0 or 90 is added to the current yaw, turning the entity a
        // quarter when the two portals lie on different axes. DELTA relative with Vec3.ZERO keeps
        // the current velocity.
        int outputRotation = entryAxis == exitAxis ? 0 : 90;
        double offsetRight = dimensions.width() / 2.0 + (width - dimensions.width()) * relativePosition.x();
        double offsetUp = (height - dimensions.height()) * relativePosition.y();
        double offsetForward = 0.5 + relativePosition.z();
        // On an X-axis exit, the right offset runs along x and the forward offset along z; on a
        // Z-axis exit they swap.
        boolean xAligned = exitAxis == Direction.Axis.X;
        Vec3 targetPos = new Vec3(
                bottomLeft.getX() + (xAligned ? offsetRight : offsetForward),
                bottomLeft.getY() + offsetUp,
                bottomLeft.getZ() + (xAligned ? offsetForward : offsetRight));
        Vec3 collisionFreePos = PortalShape.findCollisionFreePosition(targetPos, destinationLevel, entity, dimensions);
        return new TeleportTransition(
                destinationLevel,
                collisionFreePos,
                Vec3.ZERO,
                outputRotation,
                0.0F,
                Relative.union(Relative.DELTA, Relative.ROTATION),
                postTransition);
    }

    /**
     * From the public Overworld, it sends the entity to the End spawn point, but only once the End
     * center is ready; before that, a player is told how many cleanup columns remain. From the
     * public End, a player goes to their respawn position in the public Overworld and other
     * entities go to the world spawn. Any other level returns null.
     */
    private TeleportTransition createPublicEndPortalTransition(ServerLevel currentLevel, Entity entity) {
        MinecraftServer server = currentLevel.getServer();
        if (currentLevel.dimension() == WalkGenerateWorld.PUBLIC_LEVEL) {
            if (!endCenterReady) {
                if (entity instanceof ServerPlayer player) {
                    player.sendSystemMessage(Component.literal("Walk Generate World : nettoyage de l'ancien End ("
                            + endCleanupColumns.size() + " colonnes restantes)."));
                }
                return null;
            }

            DimensionContext destination = createContext(server, Level.END, WalkGenerateWorld.PUBLIC_END);
            if (destination == null) {
                return null;
            }

            BlockPos spawnBlockPos = ServerLevel.END_SPAWN_POINT;
            revealSquareImmediately(
                    destination,
                    spawnBlockPos.getX(),
                    spawnBlockPos.getZ(),
                    PORTAL_REVEAL_RADIUS);
            Vec3 spawnPos = Vec3.atBottomCenterOf(spawnBlockPos);
            // Builds the obsidian spawn platform under the arrival block, as the public End may
            // not have one yet.
            EndPlatformFeature.createEndPlatform(destination.publicLevel, BlockPos.containing(spawnPos).below(), true);
            if (entity instanceof ServerPlayer) {
                // Players are placed one block lower than other entities at the End spawn.
                spawnPos = spawnPos.subtract(0.0, 1.0, 0.0);
            }
            return new TeleportTransition(
                    destination.publicLevel,
                    spawnPos,
                    Vec3.ZERO,
                    Direction.WEST.toYRot(),
                    0.0F,
                    Relative.union(Relative.DELTA, Set.of(Relative.X_ROT)),
                    TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
        }

        if (currentLevel.dimension() != WalkGenerateWorld.PUBLIC_END) {
            return null;
        }

        DimensionContext overworld = createContext(server, Level.OVERWORLD, WalkGenerateWorld.PUBLIC_LEVEL);
        if (overworld == null) {
            return null;
        }

        if (entity instanceof ServerPlayer player) {
            TeleportTransition respawn = player.findRespawnPositionAndUseSpawnBlock(
                    false,
                    TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
            // The trail square around the respawn point is revealed in the public Overworld,
            // whatever level the respawn transition names.
            int x = Mth.floor(respawn.position().x());
            int z = Mth.floor(respawn.position().z());
            revealSquareImmediately(overworld, x, z, WalkGenConfig.TRAIL_HALF_WIDTH.getAsInt());
            // A respawn already in the public Overworld is used unchanged. Otherwise the same
            // position and settings are rebuilt into the public Overworld, so a respawn naming the
            // source Overworld does not leave the public levels.
            if (respawn.newLevel().dimension() == WalkGenerateWorld.PUBLIC_LEVEL) {
                return respawn;
            }
            return new TeleportTransition(
                    overworld.publicLevel,
                    respawn.position(),
                    respawn.deltaMovement(),
                    respawn.yRot(),
                    respawn.xRot(),
                    respawn.missingRespawnBlock(),
                    respawn.asPassenger(),
                    respawn.relatives(),
                    respawn.postTeleportTransition());
        }

        // Entities that are not players go to the server respawn point, with only that single
        // column revealed.
        LevelData.RespawnData respawnData = server.getRespawnData();
        BlockPos spawnPos = respawnData.pos();
        revealSquareImmediately(overworld, spawnPos.getX(), spawnPos.getZ(), 0);
        return new TeleportTransition(
                overworld.publicLevel,
                Vec3.atBottomCenterOf(spawnPos),
                Vec3.ZERO,
                respawnData.yaw(),
                respawnData.pitch(),
                TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
    }

    /**
     * Three cases. A player in the source Nether whose last public level was the public Nether
     * goes to the public Overworld surface at x and z times 8; x = 12.3 gives floor(98.4) = 98. A
     * player in the source End after the public End takes their respawn transition. Anyone else
     * goes to the public counterpart of their source dimension at the same x and z.
     */
    private DimensionContext moveSourcePlayerToPublic(
            ServerPlayer player,
            MinecraftServer server,
            Map<ResourceKey<Level>, DimensionContext> contextsByPublicLevel) {
        ResourceKey<Level> sourceDimension = player.level().dimension();
        ResourceKey<Level> previousPublicDimension = lastPublicLevels.get(player.getUUID());
        if (sourceDimension == Level.NETHER
                && previousPublicDimension == WalkGenerateWorld.PUBLIC_NETHER) {
            DimensionContext overworld = contextsByPublicLevel.get(WalkGenerateWorld.PUBLIC_LEVEL);
            if (overworld == null) {
                return null;
            }
            int x = Mth.floor(player.getX() * 8.0);
            int z = Mth.floor(player.getZ() * 8.0);
            return teleportToPublicSurface(player, overworld, x, z);
        }

        if (sourceDimension == Level.END
                && previousPublicDimension == WalkGenerateWorld.PUBLIC_END) {
            TeleportTransition transition = player.findRespawnPositionAndUseSpawnBlock(false, TeleportTransition.DO_NOTHING);
            DimensionContext destination = contextsByPublicLevel.get(transition.newLevel().dimension());
            if (destination != null) {
                int x = Mth.floor(transition.position().x);
                int z = Mth.floor(transition.position().z);
                revealSquareImmediately(destination, x, z, WalkGenConfig.TRAIL_HALF_WIDTH.getAsInt());
            }
            // The respawn teleport runs even when the destination is not a public level. The
            // context is returned only if the player ended up in a public level that has a pair.
            player.teleport(transition);
            if (destination != null && player.level().dimension() == destination.publicLevel.dimension()) {
                rememberPlayerArrival(player, destination);
                return destination;
            }
            return null;
        }

        ResourceKey<Level> publicDimension = sourceDimension == Level.NETHER
                ? WalkGenerateWorld.PUBLIC_NETHER
                : sourceDimension == Level.END
                ? WalkGenerateWorld.PUBLIC_END
                : WalkGenerateWorld.PUBLIC_LEVEL;
        DimensionContext destination = contextsByPublicLevel.get(publicDimension);
        if (destination == null) {
            return null;
        }

        int x = Mth.floor(player.getX());
        int z = Mth.floor(player.getZ());
        // A source Overworld player is put on the surface. Nether and End players keep their exact
        // position after the trail square is revealed.
        if (sourceDimension == Level.OVERWORLD) {
            return teleportToPublicSurface(player, destination, x, z);
        }

        revealSquareImmediately(destination, x, z, WalkGenConfig.TRAIL_HALF_WIDTH.getAsInt());
        player.teleportTo(destination.publicLevel, player.getX(), player.getY(), player.getZ(),
                Set.of(), player.getYRot(), player.getXRot(), true);
        rememberPlayerArrival(player, destination);
        return destination;
    }

    /**
     * Reveals the trail square, then places the player at the block centre, at the height of the
     * source column's heightmap. Players are told which public dimension they reached.
     */
    private DimensionContext teleportToPublicSurface(ServerPlayer player, DimensionContext destination, int x, int z) {
        revealSquareImmediately(destination, x, z, WalkGenConfig.TRAIL_HALF_WIDTH.getAsInt());
        int y = destination.sourceLevel.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

        player.teleportTo(destination.publicLevel, x + 0.5, y, z + 0.5,
                Set.of(), player.getYRot(), player.getXRot(), true);
        player.sendSystemMessage(Component.literal(
                "Walk Generate World : " + dimensionName(destination.publicLevel.dimension())));
        rememberPlayerArrival(player, destination);
        return destination;
    }

    /**
     * Resets the player's last column, safe spot and level to the arrival point, so the next tick
     * draws no line from the pre-teleport column.
     */
    private void rememberPlayerArrival(ServerPlayer player, DimensionContext destination) {
        int x = Mth.floor(player.getX());
        int z = Mth.floor(player.getZ());
        lastPlayerColumns.put(player.getUUID(), new Column(x, z));
        lastSafePositions.put(player.getUUID(), SafePosition.from(player));
        lastPublicLevels.put(player.getUUID(), destination.publicLevel.dimension());
    }

    /**
     * Queues trail squares along the Bresenham line from last tick's column to the current one,
     * then copies the column just ahead at once. On a player's first tick, previous equals
     * current, so the line is a single square. Moving from (0,0) to (3,1) with radius 2 queues 5x5
     * squares centred on (0,0), (1,0), (2,1) and (3,1).
     */
    private void queuePlayerArea(ServerPlayer player, DimensionContext context) {
        int currentX = Mth.floor(player.getX());
        int currentZ = Mth.floor(player.getZ());
        int radius = WalkGenConfig.TRAIL_HALF_WIDTH.getAsInt();
        Column previous = lastPlayerColumns.put(player.getUUID(), new Column(currentX, currentZ));
        if (previous == null) {
            previous = new Column(currentX, currentZ);
        }

        int deltaX = currentX - previous.x;
        int deltaZ = currentZ - previous.z;
        if (Math.abs(deltaX) > MAX_CONTINUOUS_PATH || Math.abs(deltaZ) > MAX_CONTINUOUS_PATH) {
            // A jump skips the line; otherwise it would queue hundreds of squares across ground
            // the player never crossed.
            revealSquareImmediately(context, currentX, currentZ, radius);
            return;
        }

        queueLine(context, previous.x, previous.z, currentX, currentZ, radius);
        // Reveal the column the player is heading into before they reach it.
        Vec3 movement = player.getDeltaMovement();
        double horizontalSpeed = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        if (horizontalSpeed > 1.0E-4) {
            // Scaling the velocity to length 0.8 gives a point 0.8 blocks ahead. At speed 0.2 the
            // scale is 4. The ahead square is copied at once, not queued, because queued columns
            // may wait several ticks behind the budget.
            double scale = LOOKAHEAD_DISTANCE / horizontalSpeed;
            int aheadX = Mth.floor(player.getX() + movement.x * scale);
            int aheadZ = Mth.floor(player.getZ() + movement.z * scale);
            if (aheadX != currentX || aheadZ != currentZ) {
                revealSquareImmediately(context, aheadX, aheadZ, radius);
            }
        }
    }

    /**
     * Stores a safe spot only when the player's current column is revealed. It tries the exact
     * position first, then the centre of the same block column at the same height. If both
     * collide, the older safe position stays.
     */
    private void rememberSafePosition(ServerPlayer player, DimensionContext context) {
        int x = Mth.floor(player.getX());
        int z = Mth.floor(player.getZ());
        if (!context.data.isRevealed(x, z)) {
            return;
        }

        SafePosition exactPosition = SafePosition.from(player);
        if (isSafePosition(player, context, exactPosition)) {
            lastSafePositions.put(player.getUUID(), exactPosition);
            return;
        }

        SafePosition centeredPosition = new SafePosition(
                player.level().dimension(),
                x + 0.5,
                player.getY(),
                z + 0.5,
                player.getYRot(),
                player.getXRot());
        if (isSafePosition(player, context, centeredPosition)) {
            lastSafePositions.put(player.getUUID(), centeredPosition);
        }
    }

    /**
     * Players in a public level whose bounding box collides, spectators aside, are moved to the last
     * safe position if it is still valid. Otherwise a nearby search is used. If neither works the
     * player is left in place and an error is logged.
     */
    private void rescueCollidingPlayers(MinecraftServer server, Map<ResourceKey<Level>, DimensionContext> contextsByPublicLevel) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            DimensionContext context = contextsByPublicLevel.get(player.level().dimension());
            // Players whose box is free need no rescue. Levels without a pair are skipped.
            if (context == null || player.isSpectator() || context.publicLevel.noCollision(player, player.getBoundingBox())) {
                continue;
            }

            SafePosition safe = lastSafePositions.get(player.getUUID());
            // The stored spot is used only if it is in the player's current dimension and still
            // free and revealed, because copied blocks may have filled it since.
            if (safe == null
                    || safe.dimension != player.level().dimension()
                    || !isSafePosition(player, context, safe)) {
                safe = findEmergencySafePosition(player, context);
            }

            if (safe == null) {
                WalkGenerateWorld.LOGGER.error(
                        "Could not find a collision-free rescue position for {} in {}",
                        player.getGameProfile().name(),
                        player.level().dimension().identifier());
                continue;
            }

            player.teleportTo(context.publicLevel, safe.x, safe.y, safe.z,
                    Set.of(), safe.yaw, safe.pitch, true);
            // Clearing velocity and fall distance stops movement or fall damage carried from the
            // collision spot to the rescue spot.
            player.setDeltaMovement(Vec3.ZERO);
            player.resetFallDistance();
            lastSafePositions.put(player.getUUID(), safe);
            // Moves the line start to the rescue column, so the next queuePlayerArea starts there.
            lastPlayerColumns.put(player.getUUID(), new Column(Mth.floor(safe.x), Mth.floor(safe.z)));
        }
    }

    /**
     * Checks rings of growing radius around the player's column, skipping columns not yet
     * revealed. In each column it tries heights in the order 0, +1, -1, +2, -2 up to plus and
     * minus 4, then the source MOTION_BLOCKING height there. The first spot that is free and
     * revealed wins; null means nothing within 8 columns worked.
     */
    private SafePosition findEmergencySafePosition(ServerPlayer player, DimensionContext context) {
        int originX = Mth.floor(player.getX());
        int originZ = Mth.floor(player.getZ());
        for (int radius = 0; radius <= EMERGENCY_SEARCH_RADIUS; radius++) {
            for (int offsetX = -radius; offsetX <= radius; offsetX++) {
                for (int offsetZ = -radius; offsetZ <= radius; offsetZ++) {
                    // Only the ring at the current radius; inner columns were already checked.
                    if (radius > 0 && Math.abs(offsetX) != radius && Math.abs(offsetZ) != radius) {
                        continue;
                    }

                    int x = originX + offsetX;
                    int z = originZ + offsetZ;
                    if (!context.data.isRevealed(x, z)) {
                        continue;
                    }

                    for (int verticalOffset = 0; verticalOffset <= EMERGENCY_VERTICAL_RANGE; verticalOffset++) {
                        SafePosition above = centeredSafePosition(player, x, player.getY() + verticalOffset, z);
                        if (isSafePosition(player, context, above)) {
                            return above;
                        }

                        if (verticalOffset > 0) {
                            SafePosition below = centeredSafePosition(player, x, player.getY() - verticalOffset, z);
                            if (isSafePosition(player, context, below)) {
                                return below;
                            }
                        }
                    }

                    int surfaceY = context.sourceLevel.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                    SafePosition surface = centeredSafePosition(player, x, surfaceY, z);
                    if (isSafePosition(player, context, surface)) {
                        return surface;
                    }
                }
            }
        }
        return null;
    }

    private SafePosition centeredSafePosition(ServerPlayer player, int x, double y, int z) {
        return new SafePosition(player.level().dimension(), x + 0.5, y, z + 0.5, player.getYRot(), player.getXRot());
    }

    /**
     * Moves the player's current box by the offset to the candidate, so the box is checked at the
     * candidate's position. The candidate must have every column under the box revealed as well as
     * no collision.
     */
    private boolean isSafePosition(ServerPlayer player, DimensionContext context, SafePosition position) {
        AABB candidateBox = player.getBoundingBox().move(
                position.x - player.getX(),
                position.y - player.getY(),
                position.z - player.getZ());
        return footprintIsRevealed(context.data, candidateBox)
                && context.publicLevel.noCollision(player, candidateBox);
    }

    /**
     * Checks every column the box overlaps. A box from x 10.7 to 11.3 needs columns 10 and 11,
     * while one from 10.2 to 10.8 needs only column 10.
     */
    private boolean footprintIsRevealed(RevealedColumnsData data, AABB box) {
        int minX = Mth.floor(box.minX + BOUNDS_EPSILON);
        int maxX = Mth.floor(box.maxX - BOUNDS_EPSILON);
        int minZ = Mth.floor(box.minZ + BOUNDS_EPSILON);
        int maxZ = Mth.floor(box.maxZ - BOUNDS_EPSILON);
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (!data.isRevealed(x, z)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Bresenham walk between the two columns, queueing a square at each step.
    private void queueLine(DimensionContext context, int startX, int startZ, int endX, int endZ, int radius) {
        int x = startX;
        int z = startZ;
        int dx = Math.abs(endX - startX);
        int dz = Math.abs(endZ - startZ);
        int stepX = startX < endX ? 1 : -1;
        int stepZ = startZ < endZ ? 1 : -1;
        // The error term decides at each step whether x, z or both advance. (0,0) to (3,1) starts
        // with error 2 and visits (0,0), (1,0), (2,1), (3,1). Each step moves closer to the end,
        // so the loop always reaches it, and diagonal steps are allowed.
        int error = dx - dz;

        while (true) {
            queueSquare(context, x, z, radius);
            if (x == endX && z == endZ) {
                return;
            }

            int doubledError = error * 2;
            if (doubledError > -dz) {
                error -= dz;
                x += stepX;
            }
            if (doubledError < dx) {
                error += dx;
                z += stepZ;
            }
        }
    }

    /**
     * Only unrevealed columns are added. Overlapping squares from neighbouring line points add
     * each column once, in the order it was first queued.
     */
    private void queueSquare(DimensionContext context, int centerX, int centerZ, int radius) {
        LinkedHashSet<Long> pendingColumns = pendingFor(context);
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                if (!context.data.isRevealed(x, z)) {
                    pendingColumns.add(ChunkPos.pack(x, z));
                }
            }
        }
    }

    /**
     * Round robin: each pass takes at most one column from each dimension, until the budget is
     * spent or a pass finds nothing to copy. With budget 5, 10 Overworld columns and 1 Nether
     * column, the passes take O and N, then O, O, O, so 4 Overworld and 1 Nether. A budget of 0 or
     * less copies nothing.
     */
    private void processPendingColumns(List<DimensionContext> contexts) {
        int budget = WalkGenConfig.COLUMNS_PER_TICK.getAsInt();
        boolean progressed = true;
        while (budget > 0 && progressed) {
            progressed = false;
            for (DimensionContext context : contexts) {
                if (budget == 0) {
                    break;
                }
                if (processOnePendingColumn(context)) {
                    budget--;
                    progressed = true;
                }
            }
        }
    }

    /**
     * Removes entries until it finds an unrevealed column. Entries already revealed in the
     * meantime, for example by revealSquareImmediately, are dropped without using the budget.
     * Returns false once the queue is empty.
     */
    private boolean processOnePendingColumn(DimensionContext context) {
        Iterator<Long> iterator = pendingFor(context).iterator();
        while (iterator.hasNext()) {
            long packed = iterator.next();
            iterator.remove();

            int x = ChunkPos.getX(packed);
            int z = ChunkPos.getZ(packed);
            if (!context.data.isRevealed(x, z)) {
                revealColumn(context.sourceLevel, context.publicLevel, x, z);
                context.data.markRevealed(x, z);
                return true;
            }
        }
        return false;
    }

    /**
     * Copies at once, ignoring the per-tick budget, and takes the square out of the queue. A
     * radius of 0 copies a single column, and revealed columns are not copied again.
     */
    private void revealSquareImmediately(DimensionContext context, int centerX, int centerZ, int radius) {
        LinkedHashSet<Long> pendingColumns = pendingFor(context);
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                pendingColumns.remove(ChunkPos.pack(x, z));
                if (!context.data.isRevealed(x, z)) {
                    revealColumn(context.sourceLevel, context.publicLevel, x, z);
                    context.data.markRevealed(x, z);
                }
            }
        }
    }

    /**
     * If the persisted data says prepared, the center is ready at once. A world that needs the
     * wide arena removed gets the radius-64 disc queued and every End crystal within plus and
     * minus 65 blocks discarded. endCenterReady then stays false until processLegacyEndCleanup
     * empties the queue. Otherwise the 9x9 center is built now.
     */
    private void prepareEndCenter(DimensionContext end) {
        endArenaData = end.publicLevel.getDataStorage().computeIfAbsent(EndArenaData.TYPE);
        if (endArenaData.isPrepared()) {
            endCenterReady = true;
            return;
        }

        if (endArenaData.needsWideArenaCleanup()) {
            int radiusSquared = LEGACY_END_ARENA_RADIUS * LEGACY_END_ARENA_RADIUS;
            for (int x = -LEGACY_END_ARENA_RADIUS; x <= LEGACY_END_ARENA_RADIUS; x++) {
                for (int z = -LEGACY_END_ARENA_RADIUS; z <= LEGACY_END_ARENA_RADIUS; z++) {
                    if (x * x + z * z <= radiusSquared) {
                        endCleanupColumns.add(ChunkPos.pack(x, z));
                    }
                }
            }

            for (EndCrystal crystal : end.publicLevel.getEntitiesOfClass(EndCrystal.class,
                    new AABB(-65.0, end.publicLevel.getMinY(), -65.0, 65.0,
                            end.publicLevel.getMaxY(), 65.0))) {
                crystal.discard();
            }
            WalkGenerateWorld.LOGGER.info("Removing the previous wide End arena: {} columns queued",
                    endCleanupColumns.size());
            return;
        }

        finishEndCenterPreparation(end);
    }

    /**
     * Clears up to COLUMNS_PER_TICK columns per tick, a count separate from the reveal budget.
     * Columns within 2 blocks of a player are put back at the end of the queue without using the
     * budget, so no one has blocks cleared beneath them. When the queue empties, the center is
     * built.
     */
    private void processLegacyEndCleanup(DimensionContext end) {
        if (endCenterReady || endCleanupColumns.isEmpty()) {
            return;
        }

        int budget = WalkGenConfig.COLUMNS_PER_TICK.getAsInt();
        List<Long> deferred = new ArrayList<>();
        Iterator<Long> iterator = endCleanupColumns.iterator();
        while (iterator.hasNext() && budget > 0) {
            long packed = iterator.next();
            iterator.remove();

            int x = ChunkPos.getX(packed);
            int z = ChunkPos.getZ(packed);
            if (isPlayerNearColumn(end.publicLevel, x, z)) {
                deferred.add(packed);
                continue;
            }

            cleanLegacyEndColumn(end, x, z);
            budget--;
        }
        endCleanupColumns.addAll(deferred);
        if (endCleanupColumns.isEmpty()) {
            finishEndCenterPreparation(end);
        }
    }

    private boolean isPlayerNearColumn(ServerLevel level, int x, int z) {
        for (ServerPlayer player : level.players()) {
            if (Math.abs(Mth.floor(player.getX()) - x) <= PORTAL_REVEAL_RADIUS
                    && Math.abs(Mth.floor(player.getZ()) - z) <= PORTAL_REVEAL_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only blocks that still match the source world, so blocks that differ from the source
     * are kept. The column is then unmarked, so walking over it copies it again later.
     */
    private void cleanLegacyEndColumn(DimensionContext end, int x, int z) {
        int minY = Math.max(end.sourceLevel.getMinY(), end.publicLevel.getMinY());
        int maxY = Math.min(end.sourceLevel.getMaxY(), end.publicLevel.getMaxY());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, minY, z);
        for (int y = minY; y <= maxY; y++) {
            pos.setY(y);
            BlockState publicState = end.publicLevel.getBlockState(pos);
            // Only remove blocks that still match the source, i.e. ones that were copied over.
            if (!publicState.isAir() && publicState == end.sourceLevel.getBlockState(pos)) {
                end.publicLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), COPY_FLAGS);
            }
        }
        end.data.unmarkRevealed(x, z);
    }

    /**
     * Copies all 81 columns of the 9x9 center, even ones already revealed, and removes them from
     * the queue. It then repairs the podium and persists the prepared flag, so later starts skip
     * all End preparation.
     */
    private void finishEndCenterPreparation(DimensionContext end) {
        LinkedHashSet<Long> pendingColumns = pendingFor(end);
        for (int x = -END_CENTER_RADIUS; x <= END_CENTER_RADIUS; x++) {
            for (int z = -END_CENTER_RADIUS; z <= END_CENTER_RADIUS; z++) {
                pendingColumns.remove(ChunkPos.pack(x, z));
                revealColumn(end.sourceLevel, end.publicLevel, x, z);
                end.data.markRevealed(x, z);
            }
        }
        repairEndPodium(end);
        endArenaData.markPrepared();
        endCenterReady = true;
        WalkGenerateWorld.LOGGER.info("Public End center ready at natural height (9x9 only)");
    }

    /**
     * Moves the exit podium to the natural ground height at x 0, z 0. The portal stays active if
     * the dragon was killed before or if the old podium held active End portal blocks. Before the
     * podium is built at the new spot, the old spot is restored from the source.
     */
    private void repairEndPodium(DimensionContext end) {
        EnderDragonFight fight = end.publicLevel.getDragonFight();
        if (fight == null) {
            WalkGenerateWorld.LOGGER.error("Public End has no dragon fight; the exit podium cannot be repaired");
            return;
        }

        BlockPos correctLocation = new BlockPos(0, findNaturalEndCenterY(end.sourceLevel), 0);
        BlockPos previousLocation = fight.exitPortalLocation;
        boolean activated = fight.hasPreviouslyKilledDragon()
                || hasActiveEndPortalNear(end.publicLevel, previousLocation);
        if (previousLocation != null && !previousLocation.equals(correctLocation)) {
            restoreEndPodiumVolume(end, previousLocation);
        }

        fight.exitPortalLocation = correctLocation;
        fight.spawnExitPortal(activated);
        // Marks the fight data as changed so the new exit location is saved with the level.
        fight.setDirty();
        WalkGenerateWorld.LOGGER.info("End exit podium repaired: {} -> {} (active={})",
                previousLocation, correctLocation, activated);
    }

    /**
     * Scans from the top of the source End down and returns the highest Y where any of the 9x9
     * center columns holds end stone. Without any end stone, it logs an error and uses one above
     * the minimum height.
     */
    private int findNaturalEndCenterY(ServerLevel sourceEnd) {
        int minY = sourceEnd.getMinY();
        int maxY = sourceEnd.getMaxY();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = maxY; y >= minY; y--) {
            for (int x = -END_CENTER_RADIUS; x <= END_CENTER_RADIUS; x++) {
                for (int z = -END_CENTER_RADIUS; z <= END_CENTER_RADIUS; z++) {
                    pos.set(x, y, z);
                    if (sourceEnd.getBlockState(pos).is(Blocks.END_STONE)) {
                        return y;
                    }
                }
            }
        }

        WalkGenerateWorld.LOGGER.error("Natural End center was not found; using minimum safe height");
        return minY + 1;
    }

    /**
     * Looks for End portal blocks in a 9x9 area one block above and below the given location. A
     * null location means no podium was known, so it counts as inactive.
     */
    private boolean hasActiveEndPortalNear(ServerLevel level, BlockPos center) {
        if (center == null) {
            return false;
        }
        for (int x = center.getX() - END_CENTER_RADIUS; x <= center.getX() + END_CENTER_RADIUS; x++) {
            for (int z = center.getZ() - END_CENTER_RADIUS; z <= center.getZ() + END_CENTER_RADIUS; z++) {
                for (int y = center.getY() - 1; y <= center.getY() + 1; y++) {
                    if (level.getBlockState(new BlockPos(x, y, z)).is(Blocks.END_PORTAL)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Overwrites a 9x9 box from one below the old podium to 32 above with the source blocks, air
     * included. This removes a podium built at the wrong height, while revealColumn never clears
     * blocks.
     */
    private void restoreEndPodiumVolume(DimensionContext end, BlockPos oldLocation) {
        int minY = Math.max(end.publicLevel.getMinY(), oldLocation.getY() - 1);
        int maxY = Math.min(end.publicLevel.getMaxY(), oldLocation.getY() + 32);
        BlockPos.MutableBlockPos sourcePos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos targetPos = new BlockPos.MutableBlockPos();
        for (int x = oldLocation.getX() - END_CENTER_RADIUS;
                x <= oldLocation.getX() + END_CENTER_RADIUS; x++) {
            for (int z = oldLocation.getZ() - END_CENTER_RADIUS;
                    z <= oldLocation.getZ() + END_CENTER_RADIUS; z++) {
                for (int y = minY; y <= maxY; y++) {
                    sourcePos.set(x, y, z);
                    targetPos.set(x, y, z);
                    BlockState sourceState = end.sourceLevel.getBlockState(sourcePos);
                    end.publicLevel.setBlock(targetPos, sourceState, COPY_FLAGS);
                    copyBlockEntity(end.sourceLevel, end.publicLevel, sourcePos, targetPos, sourceState);
                }
            }
        }
    }

    /**
     * Copies only the heights both levels share. Air in the source is skipped, so the public block
     * there stays, while any non-air source block overwrites what the public level holds.
     */
    private void revealColumn(ServerLevel sourceLevel, ServerLevel publicLevel, int x, int z) {
        int minY = Math.max(sourceLevel.getMinY(), publicLevel.getMinY());
        int maxY = Math.min(sourceLevel.getMaxY(), publicLevel.getMaxY());
        BlockPos.MutableBlockPos sourcePos = new BlockPos.MutableBlockPos(x, minY, z);
        BlockPos.MutableBlockPos targetPos = new BlockPos.MutableBlockPos(x, minY, z);

        for (int y = minY; y <= maxY; y++) {
            sourcePos.setY(y);
            targetPos.setY(y);

            BlockState sourceState = sourceLevel.getBlockState(sourcePos);
            if (sourceState.isAir()) {
                continue;
            }

            publicLevel.setBlock(targetPos, sourceState, COPY_FLAGS);
            copyBlockEntity(sourceLevel, publicLevel, sourcePos, targetPos, sourceState);
        }
    }

    /**
     * Copies block entity data, such as container contents, by saving the source entity with full
     * metadata and loading it at the target position. Nothing is copied when the state has no
     * block entity, the source has none, or loading returns null.
     */
    private void copyBlockEntity(
            ServerLevel sourceLevel,
            ServerLevel publicLevel,
            BlockPos sourcePos,
            BlockPos targetPos,
            BlockState state) {
        if (!state.hasBlockEntity()) {
            return;
        }

        BlockEntity sourceEntity = sourceLevel.getBlockEntity(sourcePos);
        if (sourceEntity == null) {
            return;
        }

        CompoundTag tag = sourceEntity.saveWithFullMetadata(sourceLevel.registryAccess());
        BlockEntity copiedEntity = BlockEntity.loadStatic(
                targetPos.immutable(),
                state,
                tag,
                publicLevel.registryAccess());
        if (copiedEntity != null) {
            publicLevel.setBlockEntity(copiedEntity);
            copiedEntity.setChanged();
        }
    }

    /**
     * Includes only pairs whose source and public levels both exist, in Overworld, Nether, End
     * order. That order is the round-robin order in processPendingColumns.
     */
    private List<DimensionContext> createAvailableContexts(MinecraftServer server) {
        List<DimensionContext> contexts = new ArrayList<>(3);
        addIfPresent(contexts, createContext(server, Level.OVERWORLD, WalkGenerateWorld.PUBLIC_LEVEL));
        addIfPresent(contexts, createContext(server, Level.NETHER, WalkGenerateWorld.PUBLIC_NETHER));
        addIfPresent(contexts, createContext(server, Level.END, WalkGenerateWorld.PUBLIC_END));
        return contexts;
    }

    private DimensionContext createContext(
            MinecraftServer server,
            ResourceKey<Level> sourceDimension,
            ResourceKey<Level> publicDimension) {
        ServerLevel sourceLevel = server.getLevel(sourceDimension);
        ServerLevel publicLevel = server.getLevel(publicDimension);
        if (sourceLevel == null || publicLevel == null) {
            // When both levels are missing, only the source dimension is reported.
            logMissingLevel(sourceLevel == null ? sourceDimension : publicDimension);
            return null;
        }
        // A new context is made on each call. The revealed-column data comes from the public
        // level's data storage, created there if absent.
        return new DimensionContext(sourceLevel, publicLevel, getData(publicLevel));
    }

    private static void addIfPresent(List<DimensionContext> contexts, DimensionContext context) {
        if (context != null) {
            contexts.add(context);
        }
    }

    /**
     * Keyed by the public dimension, so each pair of levels has its own queue. The queue is
     * created empty on first use.
     */
    private LinkedHashSet<Long> pendingFor(DimensionContext context) {
        return pendingColumnsByLevel.computeIfAbsent(
                context.publicLevel.dimension(),
                ignored -> new LinkedHashSet<>());
    }

    private RevealedColumnsData getData(ServerLevel publicLevel) {
        return publicLevel.getDataStorage().computeIfAbsent(RevealedColumnsData.TYPE);
    }

    private void logMissingLevel(ResourceKey<Level> dimension) {
        // Set.add returns false for a dimension already logged, so each error appears once.
        if (missingLevelsLogged.add(dimension)) {
            WalkGenerateWorld.LOGGER.error(
                    "Required dimension {} is missing. Create a new world with the mod enabled.",
                    dimension.identifier());
        }
    }

    private static boolean isSourceDimension(ResourceKey<Level> dimension) {
        return dimension == Level.OVERWORLD
                || dimension == Level.NETHER
                || dimension == Level.END;
    }

    private static boolean isPublicDimension(ResourceKey<Level> dimension) {
        return dimension == WalkGenerateWorld.PUBLIC_LEVEL
                || dimension == WalkGenerateWorld.PUBLIC_NETHER
                || dimension == WalkGenerateWorld.PUBLIC_END;
    }

    private static boolean isNetherPortalDimension(ResourceKey<Level> dimension) {
        return dimension == WalkGenerateWorld.PUBLIC_LEVEL
                || dimension == WalkGenerateWorld.PUBLIC_NETHER;
    }

    /**
     * Maps a public dimension back to its source pair. It returns null for any key that is not one
     * of the three public levels.
     */
    private DimensionContext contextForPublicDimension(MinecraftServer server, ResourceKey<Level> publicDimension) {
        if (publicDimension == WalkGenerateWorld.PUBLIC_NETHER) {
            return createContext(server, Level.NETHER, WalkGenerateWorld.PUBLIC_NETHER);
        }
        if (publicDimension == WalkGenerateWorld.PUBLIC_END) {
            return createContext(server, Level.END, WalkGenerateWorld.PUBLIC_END);
        }
        if (publicDimension == WalkGenerateWorld.PUBLIC_LEVEL) {
            return createContext(server, Level.OVERWORLD, WalkGenerateWorld.PUBLIC_LEVEL);
        }
        return null;
    }

    /**
     * Any key that is neither public Nether nor public End gets the Overworld name.
     */
    private static String dimensionName(ResourceKey<Level> dimension) {
        if (dimension == WalkGenerateWorld.PUBLIC_NETHER) {
            return "Nether public";
        }
        if (dimension == WalkGenerateWorld.PUBLIC_END) {
            return "End public";
        }
        return "Overworld public";
    }

    /**
     * Links a vanilla dimension to its public copy and the persisted record of which columns of
     * the copy are revealed.
     */
    private record DimensionContext(ServerLevel sourceLevel, ServerLevel publicLevel, RevealedColumnsData data) {
    }

    private record Column(int x, int z) {
    }

    /**
     * Full position and rotation, together with the dimension, so rescueCollidingPlayers only
     * reuses a spot in the player's current dimension.
     */
    private record SafePosition(ResourceKey<Level> dimension, double x, double y, double z, float yaw, float pitch) {
        private static SafePosition from(ServerPlayer player) {
            return new SafePosition(
                    player.level().dimension(),
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    player.getYRot(),
                    player.getXRot());
        }
    }
}

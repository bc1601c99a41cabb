// Stand-in for the game's enum block property: compared by identity.
package net.minecraft.world.level.block.state.properties;

public final class EnumProperty<T> {
}

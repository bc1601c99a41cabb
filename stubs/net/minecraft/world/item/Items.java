// Stand-in for the game's items: those that the mod and the players use.
package net.minecraft.world.item;

public final class Items {

	public static final Item AIR = new Item(0);
	public static final Item FLINT_AND_STEEL = new Item(64);
	public static final Item FIRE_CHARGE = new Item(0);

	private Items() {
	}
}

// Stand-in for the game's item: how much wear it takes before it breaks (0 for items that don't wear).
package net.minecraft.world.item;

public class Item {

	final int maxDamage;

	public Item(int maxDamage) {
		this.maxDamage = maxDamage;
	}
}

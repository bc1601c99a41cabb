// Stand-in for the game's item stack: an item, a count and its wear.
package net.minecraft.world.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;

public final class ItemStack {

	private final Item item;
	private int count;
	private int damage;

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public boolean is(Item item) {
		return this.item == item;
	}

	public int getCount() {
		return this.count;
	}

	public int getDamageValue() {
		return this.damage;
	}

	public void shrink(int amount) {
		this.count -= amount;
	}

	// The item wears; once worn out it breaks and leaves the stack.
	public void hurtAndBreak(int amount, Entity entity, EquipmentSlot slot) {
		this.damage += amount;
		if (this.damage >= this.item.maxDamage) {
			this.shrink(1);
		}
	}
}

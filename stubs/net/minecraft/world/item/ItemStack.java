// Stand-in for the game's item stack: an item, a count and its wear.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerPlayer;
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

	// Used up, except by a player with infinite materials.
	public void consume(int amount, Entity entity) {
		// A maxDamage of 0 breaks at once here; the game never wears undamageable items.
		if (!(entity instanceof ServerPlayer player && player.hasInfiniteMaterials())) {
			this.shrink(amount);
		}
	}

	// The item wears, except for a player with infinite materials; once worn out it breaks and leaves the stack.
	public void hurtAndBreak(int amount, Entity entity, EquipmentSlot slot) {
		if (entity instanceof ServerPlayer player && player.hasInfiniteMaterials()) {
			return;
		}
		this.damage += amount;
		if (this.damage >= this.item.maxDamage) {
			this.shrink(1);
		}
	}
}

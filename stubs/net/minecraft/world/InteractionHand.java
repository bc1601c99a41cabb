// Stand-in for the game's hands: the main hand.
package net.minecraft.world;

import net.minecraft.world.entity.EquipmentSlot;

public enum InteractionHand {
	MAIN_HAND;

	public EquipmentSlot asEquipmentSlot() {
		return EquipmentSlot.MAINHAND;
	}
}

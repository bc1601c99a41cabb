// Stand-in for the game's equipment slots: the main hand.
package net.minecraft.world.entity;

public enum EquipmentSlot {
	MAINHAND
}

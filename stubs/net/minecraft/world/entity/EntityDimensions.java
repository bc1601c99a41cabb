// Stand-in for the game's entity dimensions: width and height of the box.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height) {
}

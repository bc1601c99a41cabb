// Stand-in for the game's end crystal: an entity two blocks wide and high.
package net.minecraft.world.entity.boss.enderdragon;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;

public class EndCrystal extends Entity {

	public EndCrystal(ServerLevel level, double x, double y, double z) {
		super(level, UUID.randomUUID(), new EntityDimensions(2.0F, 2.0F));
		this.setPos(x, y, z);
	}
}

/* Stand-in for Minecraft 1.18.2: EntitySelector, the few selector forms the stand-in's commands use. */
package net.minecraft.commands.arguments.selector;

import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private final UUID uuid;
    private final boolean self;
    private final ResourceLocation type;
    /** Where "nearest" is measured from (x=, y=, z=); null for the source's position. */
    private final Double[] at;

    private EntitySelector(UUID uuid, boolean self, ResourceLocation type) {
        this(uuid, self, type, new Double[3]);
    }

    private EntitySelector(UUID uuid, boolean self, ResourceLocation type, Double[] at) {
        this.uuid = uuid;
        this.self = self;
        this.type = type;
        this.at = at;
    }

    /**
     * Reads "@s", "@e", "@e[type=<id>]" or a UUID; null when the text is none of them. Inside the
     * brackets x=, y=, z= may move where "nearest" is measured from, and sort=nearest, limit=1 (what
     * a single target means anyway) are taken too, comma-separated as in the game.
     */
    public static EntitySelector of(String text) {
        if (text.equals("@s")) return new EntitySelector(null, true, null);
        // A bare @e names the nearest other entity here; in the game a single-entity argument
        // rejects @e that is not limited to one result.
        if (text.equals("@e")) return new EntitySelector(null, false, null);
        if (text.startsWith("@e[") && text.endsWith("]")) {
            ResourceLocation type = null;
            Double[] at = new Double[3];
            for (String option : text.substring(3, text.length() - 1).split(",")) {
                String[] kv = option.split("=", 2);
                if (kv.length < 2) return null;
                switch (kv[0]) {
                    case "type" -> type = ResourceLocation.m_135820_(kv[1]);
                    case "x", "y", "z" -> {
                        try {
                            at["xyz".indexOf(kv[0])] = Double.parseDouble(kv[1]);
                        } catch (NumberFormatException e) {
                            return null;
                        }
                    }
                    case "sort", "limit" -> {
                        if (!kv[1].equals(kv[0].equals("sort") ? "nearest" : "1")) return null;
                    }
                    // Only sort=nearest and limit=1 are taken here, and any other option, such as
                    // tag, name or distance, makes the text invalid; the game accepts all of
                    // these.
                    default -> {
                        return null;
                    }
                }
                if (type == null && kv[0].equals("type")) return null;
            }
            return new EntitySelector(null, false, type, at);
        }
        try {
            return new EntitySelector(UUID.fromString(text), false, null);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** findSingleEntity */
    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        Entity found = null;
        if (self) {
            found = source.m_81373_();
        } else if (uuid != null) {
            for (ServerLevel level : source.m_81377_().m_129785_()) {
                Entity e = level.m_8791_(uuid);
                if (e != null && e.m_6084_()) found = e;
            }
        } else {
            Vec3 here = source.m_81371_();
            Vec3 from = new Vec3(at[0] != null ? at[0] : here.f_82479_, at[1] != null ? at[1] : here.f_82480_,
                    at[2] != null ? at[2] : here.f_82481_);
            double best = Double.MAX_VALUE;
            for (Entity e : source.m_81372_().m_8583_()) {
                // Without a type, @e skips the command's own entity here, whereas in the game @e
                // includes it.
                if (!e.m_6084_() || (type == null ? e == source.m_81373_() : !type.equals(e.m_6095_().getRegistryName()))) continue;
                double dx = e.m_20185_() - from.f_82479_, dy = e.m_20186_() - from.f_82480_, dz = e.m_20189_() - from.f_82481_;
                double d = dx * dx + dy * dy + dz * dz;
                if (d < best) {
                    best = d;
                    found = e;
                }
            }
        }
        if (found == null) throw new CommandSyntaxException("No entity was found");
        return found;
    }
}

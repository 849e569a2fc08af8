/*
 * Helpers for a player's summoned mobs, where ownership is the OWNER_UUID string in an entity's
 * persistent data. of gathers living owned mobs near the player, and carry, grab, steer, attack
 * and recall act on them; grab also uses aim, which picks the living target nearest the player's
 * crosshair. Orders go both into persistent keys and through the vanilla target and navigation.
 */
package com.melriria.jjcchanting;

import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutsucraft.entity.NueEntity;
import net.mcreator.jujutsucraft.entity.Toad2Entity;
import net.mcreator.jujutsucraft.entity.ToadEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class Summons {

    private static final double REACH = 64;
    private static final double AIM = 48;
    private static final TagKey<EntityType<?>> NOT_LIVING = TagKey.create(
            Registries.ENTITY_TYPE, new ResourceLocation("forge", "not_living"));

    private Summons() {
    }

    /**
     * An entity without OWNER_UUID yields an empty string, so it matches no player.
     */
    public static boolean owned(Entity entity, ServerPlayer player) {
        return player.getStringUUID().equals(entity.getPersistentData().getString("OWNER_UUID"));
    }

    /**
     * The search is a box reaching 64 blocks each way, not a sphere; entity types tagged
     * forge:not_living are left out.
     */
    public static List<Mob> of(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(REACH),
                mob -> mob.isAlive() && owned(mob, player)
                        && !mob.getType().is(NOT_LIVING));
    }

    public static String name(Mob mob) {
        return mob.getType().getDescription().getString();
    }

    /**
     * Candidates must be visible and within 0.2 radians of the view line; the lowest score angle *
     * 4 + distance / 48 wins, so 0.1 rad at 6 blocks (0.525) beats 0.05 rad at 24 blocks (0.7).
     */
    public static LivingEntity aim(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1);
        return player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(AIM), target -> target != player && target.isAlive()
                        && !target.isSpectator() && !owned(target, player)
                        && (!(target instanceof Player other) || player.canHarmPlayer(other))
                        && angle(eye, look, target) < 0.2 && player.hasLineOfSight(target)).stream()
                .min(Comparator.comparingDouble(target -> angle(eye, look, target) * 4
                        + target.distanceTo(player) / AIM))
                .orElse(null);
    }

    private static double angle(Vec3 eye, Vec3 look, LivingEntity target) {
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(eye);
        double distance = to.length();
        // Too far, or at the eye itself, returns PI, which always fails aim's 0.2 limit.
        if (distance > AIM || distance < 0.01) return Math.PI;
        // Clamped because rounding can push the dot product just past 1 or -1, where acos gives
        // NaN.
        return Math.acos(Math.max(-1, Math.min(1, to.scale(1 / distance).dot(look))));
    }

    public static void attack(Mob mob, LivingEntity target) {
        // recall clears the same two keys and the vanilla target.
        mob.getPersistentData().putString("TARGET_UUID", target.getStringUUID());
        mob.getPersistentData().putDouble("cnt_target", 20);
        mob.setTarget(target);
    }

    public static boolean nue(Mob mob) {
        return mob instanceof NueEntity;
    }

    public static boolean toad(Mob mob) {
        return mob instanceof ToadEntity || mob instanceof Toad2Entity;
    }

    public static void carry(ServerPlayer player) {
        // Acts as a toggle: riding any Nue means dismount.
        if (player.getVehicle() instanceof NueEntity) {
            player.stopRiding();
            return;
        }
        Mob nue = of(player).stream().filter(Summons::nue)
                .min(Comparator.comparingDouble(mob -> mob.distanceTo(player))).orElse(null);
        if (nue == null) return;
        if (nue.distanceTo(player) > 3) nue.teleportTo(player.getX(), player.getY() + 0.5, player.getZ());
        nue.getPersistentData().putString("TARGET_UUID", "");
        nue.setTarget(null);
        // Forced ride, then an upward push of 0.6 to lift off.
        player.startRiding(nue, true);
        nue.setDeltaMovement(0, 0.6, 0);
    }

    public static void grab(ServerPlayer player) {
        Mob toad = of(player).stream().filter(Summons::toad)
                .min(Comparator.comparingDouble(mob -> mob.distanceTo(player))).orElse(null);
        // aim runs only when a Toad exists, so a non-null target also means toad is non-null
        // below.
        LivingEntity target = toad == null ? null : aim(player);
        if (target == null) return;

        Vec3 pull = player.position().subtract(target.position());
        double distance = pull.length();
        if (distance < 1.5) return;

        // Speed grows with distance and caps at 2.6: 10 blocks gives 1.95, while 15 blocks would
        // give 2.75 and is capped.
        double speed = Math.min(2.6, 0.35 + distance * 0.16);
        Vec3 grab = pull.scale(speed / distance).add(0, 0.45, 0);
        target.setDeltaMovement(grab);
        // hasImpulse marks the new motion for sending to clients; clearing fallDistance drops any
        // fall built up before the pull.
        target.hasImpulse = true;
        target.fallDistance = 0;
        toad.getLookControl().setLookAt(target);
    }

    public static void steer(ServerPlayer player) {
        if (!(player.getVehicle() instanceof NueEntity nue) || !owned(nue, player)) return;
        Vec3 motion = nue.getDeltaMovement();
        // Forward input sets vertical speed from pitch, so looking 30 degrees up (pitch -30) gives
        // 0.275 and looking down descends; backward gives 0.1, no input holds level, and
        // horizontal motion is kept.
        double lift = player.zza > 0 ? -Math.sin(Math.toRadians(player.getXRot())) * 0.55
                : player.zza < 0 ? 0.1 : 0;
        nue.setDeltaMovement(motion.x, lift, motion.z);
    }

    public static void recall(Mob mob, ServerPlayer player) {
        mob.getPersistentData().putString("TARGET_UUID", "");
        mob.getPersistentData().putDouble("cnt_target", 0);
        mob.setTarget(null);
        // Walks back only when more than 3 blocks away, at speed 1.4.
        if (mob.distanceTo(player) > 3) mob.getNavigation().moveTo(player, 1.4);
    }
}

/*
 * Forces isFlying and isGoingUp to return false, before their bodies run, for any instance that is
 * a Mob which Maiming.canFly rejects. For every other instance both methods run unchanged.
 */
package com.solvilor.mixin;

import com.solvilor.Maiming;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps a rideable dragon that {@link Maiming} says cannot fly from flying or climbing.
 * The target is named by string, so the mixin is inert when it is missing.
 */
@Pseudo
@Mixin(targets = "com.GACMD.isleofberk.entity.base.dragon.ADragonBaseFlyingRideable", remap = false)
public class GroundedMixin {
    /**
     * Setting a return value on a cancellable HEAD inject returns it at once, and require = 0 lets
     * loading continue if the descriptor is not found.
     */
    @Inject(method = "isFlying()Z", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void solvilor$grounded(CallbackInfoReturnable<Boolean> info) {
        // The cast through Object is needed because the mixin class is not itself a Mob at compile
        // time.
        if ((Object) this instanceof Mob dragon && !Maiming.canFly(dragon)) {
            info.setReturnValue(false);
        }
    }

    @Inject(method = "isGoingUp()Z", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void solvilor$cantClimb(CallbackInfoReturnable<Boolean> info) {
        if ((Object) this instanceof Mob dragon && !Maiming.canFly(dragon)) {
            info.setReturnValue(false);
        }
    }
}

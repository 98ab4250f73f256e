/*
 * Routes right-clicks on entities to this mod's item handlers. When a handler consumes the click,
 * the event is cancelled with a SUCCESS result, so later listeners and the default interaction see
 * it as handled. Both the part-specific event and the ordinary entity-interaction event feed the
 * same useItem dispatch, which picks a handler by the held stack. Three registered items are
 * matched exactly, prosthetics by item class, and the lineage book last. The book opens the
 * lineage screen on the server for the living, non-player entity that owns the clicked part.
 */
package com.solvilor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles this mod's items used on an entity: the growth treat, the breeding
 * cookie, the whistle, the prosthetics and the lineage book.
 */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class ItemClicks {

    private ItemClicks() {
    }

    /** A click on a specific point of an entity, such as a part. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClickPart(PlayerInteractEvent.EntityInteractSpecific event) {
        // Registered at HIGHEST priority so this check runs before other listeners of the same
        // event.
        if (useItem(event.getPlayer(), event.getHand(), event.getItemStack(), event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /** An ordinary click on an entity. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClick(PlayerInteractEvent.EntityInteract event) {
        if (useItem(event.getPlayer(), event.getHand(), event.getItemStack(), event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /** True if the held item was used on the clicked entity and the click is handled. */
    private static boolean useItem(Player player, InteractionHand hand, ItemStack stack, Entity clicked) {
        // Each branch returns its handler's answer directly. A handler that declines leaves the
        // event uncancelled, and the later item checks are not tried.
        if (stack.m_150930_(SolviLor.GROWTH_TREAT.get())) {
            return GrowthTreatItem.feed(player, stack, clicked);
        }
        if (stack.m_150930_(SolviLor.BREEDING_COOKIE.get())) {
            return BreedingCookieItem.feed(player, stack, clicked);
        }
        if (stack.m_150930_(SolviLor.DRAGON_WHISTLE.get())) {
            return DragonWhistleItem.bind(player, stack, clicked);
        }
        // Matches any item whose class is ProstheticItem or a subclass of it, so every prosthetic
        // is covered by one check.
        if (stack.m_41720_() instanceof ProstheticItem) {
            return ProstheticItem.fit(player, stack, clicked);
        }
        return useBook(player, hand, stack, clicked);
    }

    private static boolean useBook(Player player, InteractionHand hand, ItemStack stack, Entity clicked) {
        if (!stack.m_150930_(SolviLor.LINEAGE_BOOK.get())) {
            return false;
        }
        // Resolved first, so clicking one of a dragon's parts opens the book for the dragon
        // itself.
        Entity target = IobBridge.partOwner(clicked);
        if (!(target instanceof LivingEntity) || target instanceof Player) {
            return false;
        }
        // Only the server opens the screen, but true is returned on both sides so the client also
        // treats the click as consumed.
        if (player instanceof ServerPlayer serverPlayer) {
            Network.openFor(serverPlayer, target);
        }
        return true;
    }
}

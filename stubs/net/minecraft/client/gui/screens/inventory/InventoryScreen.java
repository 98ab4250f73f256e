/* Stand-in for Minecraft 1.18.2: InventoryScreen, opened with the inventory key (E). */
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** The player's inventory. Nothing is drawn here but the tooltip of the items in the hands, as the
 *  game draws it for the slot under the pointer: the stack's tooltip lines (name, then what its item
 *  adds). */
public class InventoryScreen extends Screen {
    private final Player player;

    public InventoryScreen(Player player) {
        super(new TextComponent("Inventory"));
        this.player = player;
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        int y = 20;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41619_()) continue;
            var lines = stack.m_41651_(player, TooltipFlag.Default.NORMAL);
            m_96597_(pose, lines, 8, y);
            y += 10 * lines.size() + 10;
        }
        super.m_6305_(pose, mouseX, mouseY, partialTick);
    }
}

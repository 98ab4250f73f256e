/* Stand-in for Minecraft 1.18.2: Minecraft, with only the members the mod uses. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The game client: its settings, font, screen, textures and resources (assets on the class path),
 * and, with a world open, the integrated server, the connection to it, the client level and player.
 * The host calls {@link #runTick} once a tick (server tick, client tick, one frame), passes the
 * user's mouse and keys to the open screen, and reads back what the screen drew.
 */
public class Minecraft {
    private static Minecraft instance;
    public final File f_91069_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    @Nullable public ClientLevel f_91073_;
    @Nullable public LocalPlayer f_91074_;
    @Nullable public Screen f_91080_;
    /** Run when resources reload; mods add to it through RegisterClientReloadListenersEvent. */
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
    private final Window window = new Window(854, 480, 2);
    private final ResourceManager resourceManager = ResourceManager.ofClasspath("assets");
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    @Nullable private IntegratedServer server;
    @Nullable private ClientPacketListener connection;
    private double mouseX, mouseY;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.f_91069_ = gameDirectory;
        m_91152_(new TitleScreen());
    }

    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }
    public ResourceManager m_91098_() { return resourceManager; }
    public TextureManager m_91097_() { return textureManager; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    @Nullable public IntegratedServer m_91092_() { return server; }
    @Nullable public ClientPacketListener m_91403_() { return connection; }

    /** setScreen: the old one is told it is removed; with no world open, no screen means the title screen. */
    public void m_91152_(@Nullable Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** reloadResourcePacks: every reload listener sees the resources again. */
    public void m_91391_() {
        for (ResourceManagerReloadListener listener : reloadListeners) listener.m_6213_(resourceManager);
    }

    /** createLevel: a new world in saves/<name>, opened at once. */
    public void m_205185_(String name, LevelSettings settings, RegistryAccess registries, WorldGenSettings worldGen) {
        openWorld(new File(f_91069_, "saves/" + name), settings, worldGen);
    }

    /** Starts the integrated server on the world folder and joins it as the local player. */
    public void openWorld(File folder, LevelSettings settings, WorldGenSettings worldGen) {
        server = new IntegratedServer(folder, settings, worldGen);
        server.startServer();
        connection = new ClientPacketListener(this, server.m_6846_().placeNewPlayer("Dev"));
        connection.receive();
        m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedInEvent(f_91074_));
    }

    /** Leaves the world: LoggedOutEvent, the server stopped (which saves), back to the title screen. */
    public void leaveWorld() {
        if (server == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedOutEvent(f_91074_));
        connection = null;
        f_91073_ = null;
        f_91074_ = null;
        server.stopServer();
        server = null;
        m_91152_(new TitleScreen());
    }

    /** One tick of the game: the server's tick, the client's, then a frame. */
    public void runTick() {
        if (server != null) server.tickServer();
        m_91398_();
        render();
    }

    /** tick: ClientTickEvent START, the screen, the client level brought up to date, the mount the
     *  player steers and the player ticked by the client, what the client owns reported back;
     *  ClientTickEvent END. (The other entities' state is the server's, copied each tick.) */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_96624_();
        if (connection != null) {
            connection.receive();
            f_91074_.f_108618_.m_7606_(false);
            f_91074_.f_20902_ = f_91074_.f_108618_.f_108567_;
            f_91074_.f_20899_ = f_91074_.f_108618_.f_108572_;
            Entity mount = f_91074_.m_20202_();
            if (mount != null && mount.m_6109_()) mount.m_8119_();
            f_91074_.m_8119_();
            connection.send();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: RenderTickEvent START, the screen drawn (its font keeps the text), RenderTickEvent END. */
    public void render() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 1f));
        f_91062_.beginFrame();
        if (f_91080_ != null) f_91080_.m_6305_(new PoseStack(), (int) mouseX, (int) mouseY, 1f);
        f_91062_.endFrame();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 1f));
    }

    // ---- the user's input, passed to the open screen; each is followed by a fresh frame

    public void click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        if (f_91080_ != null) {
            f_91080_.m_6375_(x, y, button);
            if (f_91080_ != null) f_91080_.m_6348_(x, y, button);
        }
        render();
    }

    public void scroll(double amount) {
        if (f_91080_ != null) f_91080_.m_6050_(mouseX, mouseY, amount);
        render();
    }

    /** A key by its name: "escape", "a", "page.up", "key.keyboard.left"... (to the open screen; with none, E opens the inventory, F swaps the hands, and a movement key is held down until it is named again) */
    public void key(String name) {
        if (f_91080_ != null) f_91080_.m_7933_(keyCode(name), 0, 0);
        // With no screen open in a world, E (key.inventory) opens the inventory.
        else if (f_91074_ != null && keyCode(name) == 69) m_91152_(new net.minecraft.client.gui.screens.inventory.InventoryScreen(f_91074_));
        // F (key.swapOffhand) has the server swap the items in the player's hands.
        else if (connection != null && keyCode(name) == 70) {
            net.minecraft.server.level.ServerPlayer p = connection.serverPlayer();
            net.minecraft.world.item.ItemStack main = p.m_21120_(net.minecraft.world.InteractionHand.MAIN_HAND);
            p.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, p.m_21120_(net.minecraft.world.InteractionHand.OFF_HAND));
            p.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, main);
        }
        // W, A, S, D and space: held down (the player moves, or steers a mount) until let go.
        else if (f_91074_ != null) {
            for (KeyMapping k : new KeyMapping[] {f_91066_.f_92085_, f_91066_.f_92086_, f_91066_.f_92087_, f_91066_.f_92088_, f_91066_.f_92089_}) {
                if (k.key() != keyCode(name)) continue;
                k.m_7249_(!k.m_90857_());
                System.out.println(k.m_90860_() + (k.m_90857_() ? " held down" : " let go"));
            }
        }
        render();
    }

    public void type(String text) {
        for (char c : text.toCharArray()) if (f_91080_ != null) f_91080_.m_5534_(c, 0);
        render();
    }

    /** The text the open screen drew in the last frame. */
    public List<String> screenText() { return f_91062_.lastFrame(); }

    /** Writes a texture (registered, or an image in the assets) as a PNG file. */
    public void saveTexture(ResourceLocation id, Path file) throws IOException {
        if (!(textureManager.m_118506_(id) instanceof DynamicTexture texture)) throw new IOException(id + " has no pixels");
        texture.m_117991_().writeToFile(file);
    }

    /** The GLFW code of a key name. */
    static int keyCode(String name) {
        String n = name.toLowerCase(Locale.ROOT).replace("key.keyboard.", "").replace('_', '.');
        if (n.length() == 1 && n.charAt(0) >= 'a' && n.charAt(0) <= 'z') return n.charAt(0) - 32;
        if (n.length() == 1 && n.charAt(0) >= '0' && n.charAt(0) <= '9') return n.charAt(0);
        return switch (n) {
            case "space" -> 32;
            case "minus" -> 45;
            case "equal" -> 61;
            case "escape" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "delete" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "page.up" -> 266;
            case "page.down" -> 267;
            case "home" -> 268;
            case "end" -> 269;
            case "keypad.subtract" -> 333;
            case "keypad.add" -> 334;
            case "keypad.enter" -> 335;
            default -> throw new IllegalArgumentException("Unknown key: " + name);
        };
    }
}

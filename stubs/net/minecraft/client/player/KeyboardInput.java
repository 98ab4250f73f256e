/* Stand-in for Minecraft 1.18.2: KeyboardInput, with only the members the mod uses. */
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** Movement input read from the movement keys each tick. */
public class KeyboardInput extends Input {
    private final Options keys;

    public KeyboardInput(Options keys) { this.keys = keys; }

    @Override
    public void m_7606_(boolean slow) {
        f_108568_ = keys.f_92085_.m_90857_();
        f_108569_ = keys.f_92087_.m_90857_();
        f_108570_ = keys.f_92086_.m_90857_();
        f_108571_ = keys.f_92088_.m_90857_();
        f_108567_ = f_108568_ == f_108569_ ? 0 : f_108568_ ? 1 : -1;
        f_108566_ = f_108570_ == f_108571_ ? 0 : f_108570_ ? 1 : -1;
        f_108572_ = keys.f_92089_.m_90857_();
        f_108573_ = keys.f_92090_.m_90857_();
        if (slow) {
            f_108566_ *= 0.3f;
            f_108567_ *= 0.3f;
        }
    }
}

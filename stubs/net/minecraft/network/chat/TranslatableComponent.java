/* Stand-in for Minecraft 1.18.2: TranslatableComponent, with only the members the mod uses. */
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;

public class TranslatableComponent extends BaseComponent {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String key;
    private final Object[] args;

    public TranslatableComponent(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    /** getKey. */
    public String m_131328_() { return key; }

    /** getArgs. */
    public Object[] m_131329_() { return args; }

    /** The language's text for the key, with %s and %n$s filled from the arguments. */
    @Override
    public String m_6111_() {
        Matcher m = ARG.matcher(Language.m_128107_().m_6834_(key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value;
            if (m.group(2).equals("%")) value = "%";
            else {
                // Any letter fills like %s, and an index past the arguments gives empty text;
                // Minecraft rejects both as format errors.
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = i >= 0 && i < args.length ? args[i] : "";
                value = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    @Override public TranslatableComponent m_6879_() { return new TranslatableComponent(key, args); }
}

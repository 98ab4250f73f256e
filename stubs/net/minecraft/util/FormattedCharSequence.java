/* Stand-in for Minecraft 1.18.2: FormattedCharSequence, with only the members the mod uses. */
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** EMPTY. */
    FormattedCharSequence f_13691_ = () -> "";

    /** Stand-in for accept(FormattedCharSink): the plain characters of this line. */
    String text();
}

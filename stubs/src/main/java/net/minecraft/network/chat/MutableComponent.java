// Stand-in for Minecraft's MutableComponent: text with a colour and appended siblings; translated on getString().
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    /** {@code args == null} makes a literal, otherwise {@code text} is a translation key. */
    MutableComponent(String text, Object[] args) { this.text = text; this.args = args; }

    /**
     * Replaces the whole style with this format as colour, where Minecraft merges the format into
     * the existing style.
     */
    public MutableComponent withStyle(ChatFormatting format) { style = new Style(format); return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (args == null) {
            out.append(text);
        } else {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            String pattern = Language.getInstance().getOrDefault(text);
            out.append(pattern.equals(text) ? text : String.format(pattern, shown));
        }
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override public String toString() { return getString(); }
}

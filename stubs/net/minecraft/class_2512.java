// Stand-in for Minecraft's NbtHelper (class_2512): block states to/from NBT and parsing of SNBT text.
package net.minecraft;

public final class class_2512 {
    private class_2512() {
    }

    public static class_2487 method_10686(class_2680 state) {
        class_2487 nbt = new class_2487();
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        // Writes only Name; Minecraft also stores a Properties compound of the state's property
        // values, so those are lost here.
        nbt.method_10582("Name", id == null ? "minecraft:air" : id.toString());
        return nbt;
    }

    public static class_2680 method_10681(class_7225.class_7226<class_2248> blocks, class_2487 nbt) {
        // Ignores the blocks lookup and any Properties tag, reading the block from the global
        // registry and returning its default state; Minecraft resolves through the given lookup
        // and applies the stored properties.
        class_2960 id = class_2960.method_12829(nbt.method_10558("Name"));
        class_2248 block = id == null ? null : class_7923.field_41175.method_10223(id);
        if (block == null) block = class_7923.field_41175.method_10223(class_2960.method_60656("air"));
        return block == null ? null : block.method_9564();
    }

    /** Parses SNBT text such as {@code {AnimTick:5b,Name:"x",List:[1,2]}} into a compound. */
    public static class_2487 method_32260(String snbt) {
        Parser p = new Parser(snbt);
        class_2520 value = p.value();
        p.skipWs();
        if (p.pos != snbt.length() || !(value instanceof class_2487 compound)) {
            throw new IllegalArgumentException("Invalid SNBT compound: " + snbt);
        }
        return compound;
    }

    private static final class Parser {
        private final String s;
        private int pos;

        Parser(String s) {
            this.s = s;
        }

        void skipWs() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        void expect(char c) {
            skipWs();
            if (pos >= s.length() || s.charAt(pos) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " in " + s);
            pos++;
        }

        boolean peek(char c) {
            skipWs();
            return pos < s.length() && s.charAt(pos) == c;
        }

        class_2520 value() {
            skipWs();
            if (pos >= s.length()) throw new IllegalArgumentException("Unexpected end of SNBT: " + s);
            char c = s.charAt(pos);
            if (c == '{') return compound();
            if (c == '[') return list();
            if (c == '"' || c == '\'') return class_2519.method_23256(quoted());
            return scalar(unquoted());
        }

        class_2487 compound() {
            expect('{');
            class_2487 nbt = new class_2487();
            if (peek('}')) {
                pos++;
                return nbt;
            }
            do {
                skipWs();
                String key = s.charAt(pos) == '"' || s.charAt(pos) == '\'' ? quoted() : unquoted();
                expect(':');
                nbt.method_10566(key, value());
            } while (consumeComma());
            expect('}');
            return nbt;
        }

        class_2520 list() {
            expect('[');
            skipWs();
            if (s.startsWith("I;", pos) || s.startsWith("L;", pos) || s.startsWith("B;", pos)) {
                char kind = s.charAt(pos);
                pos += 2;
                java.util.List<Number> nums = new java.util.ArrayList<>();
                if (!peek(']')) {
                    do {
                        nums.add(((class_2514) scalar(unquoted())).numberValue());
                    } while (consumeComma());
                }
                expect(']');
                if (kind == 'L') return new class_2501(nums.stream().mapToLong(Number::longValue).toArray());
                // A B; byte array also ends here as an int array tag, where Minecraft's SNBT
                // reader makes a byte array.
                return new class_2495(nums.stream().mapToInt(Number::intValue).toArray());
            }
            class_2499 list = new class_2499();
            if (!peek(']')) {
                do {
                    list.add(value());
                } while (consumeComma());
            }
            expect(']');
            return list;
        }

        boolean consumeComma() {
            if (peek(',')) {
                pos++;
                return true;
            }
            return false;
        }

        String quoted() {
            char q = s.charAt(pos++);
            StringBuilder sb = new StringBuilder();
            while (pos < s.length() && s.charAt(pos) != q) {
                char c = s.charAt(pos++);
                if (c == '\\' && pos < s.length()) c = s.charAt(pos++);
                sb.append(c);
            }
            pos++;
            return sb.toString();
        }

        String unquoted() {
            skipWs();
            int start = pos;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+') pos++;
                else break;
            }
            if (start == pos) throw new IllegalArgumentException("Expected value at " + pos + " in " + s);
            return s.substring(start, pos);
        }

        class_2520 scalar(String t) {
            if (t.equals("true")) return class_2481.method_23233((byte) 1);
            if (t.equals("false")) return class_2481.method_23233((byte) 0);
            try {
                char last = Character.toLowerCase(t.charAt(t.length() - 1));
                String body = t.substring(0, t.length() - 1);
                switch (last) {
                    case 'b': return class_2481.method_23233(Byte.parseByte(body));
                    // An s suffix yields an int tag here, not the short tag Minecraft's SNBT
                    // reader produces.
                    case 's': return class_2497.method_23247(Short.parseShort(body));
                    case 'l': return class_2503.method_23251(Long.parseLong(body));
                    case 'f': return class_2494.method_23244(Float.parseFloat(body));
                    case 'd': return class_2489.method_23241(Double.parseDouble(body));
                    default:
                        if (t.matches("[-+]?\\d+")) return class_2497.method_23247(Integer.parseInt(t));
                        if (t.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) return class_2489.method_23241(Double.parseDouble(t));
                }
            } catch (NumberFormatException ignored) {
            }
            return class_2519.method_23256(t);
        }
    }
}

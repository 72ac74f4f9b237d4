/*
 * Reverses an XOR stream cipher. A 32-bit xorshift generator is seeded by mixing key with id, and
 * its output masks each character; mask bit 11 is always set. The result is interned.
 */
package net.dallavio.weapontu.util;

/**
 * String decryptor.
 * Uses an XOR stream cipher with a xorshift PRNG seeded from the id and key.
 */
public final class StrCrypt {

    private StrCrypt() {}

    public static String decrypt(int id, String s, int key) {
        char[] out = new char[s.length()];
        int state = key ^ id * 0x9E3779B9;
        for (int i = 0; i < out.length; i++) {
            state ^= state << 13;
            state ^= state >>> 17;
            state ^= state << 5;
            int m = ((state ^ i * 0x85eb) & 0x7FF) | 0x800;
            out[i] = (char)(s.charAt(i) ^ m);
        }
        return new String(out).intern();
    }
}

package com.cyreria.operation;

/** Hex text of a hand-made frame ("68 0F 00 ...") to bytes. */
public final class TestFrames {
    public static byte[] hex(String text) {
        String[] parts = text.trim().split("\\s+");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    private TestFrames() {
    }
}

package BrateNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's data archive: a text resource of whitespace-separated integers (decimal, or hex after
 * 0x), where "#" comments to the end of the line and "@N" starts block N.
 */
public class Archive {

    private final String text;

    public Archive(String resource) throws IOException {
        InputStream in = Archive.class.getResourceAsStream(resource);
        if (null == in) {
            throw new IOException(resource);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while (-1 != (n = in.read(buffer))) {
            out.write(buffer, 0, n);
        }
        in.close();
        text = new String(out.toByteArray());
    }

    /**
     * Returns block n as a new array; an empty one when the archive has no such block.
     */
    public short[] readBlock(short block) {
        // Every token takes at least one character plus a separator, so length / 2 + 1 bounds the
        // count: "1 2 3" has 5 characters and 3 words.
        short[] words = new short[text.length() / 2 + 1];
        int count = 0;
        boolean inBlock = false;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // A "#" starts a comment only at the start of a token; the newline it stops at is then
            // skipped as whitespace.
            if ('#' == c) {
                while (i < text.length() && '\n' != text.charAt(i)) {
                    i++;
                }
            } else if (' ' >= c) {
                i++;
            } else {
                int start = i;
                while (i < text.length() && ' ' < text.charAt(i)) {
                    i++;
                }
                String token = text.substring(start, i);
                if ('@' == c) {
                    // The next "@" header ends the block, so later blocks are never scanned.
                    if (inBlock) {
                        break;
                    }
                    // A bare "@" or a non-numeric token throws NumberFormatException.
                    inBlock = Integer.parseInt(token.substring(1)) == block;
                } else if (inBlock) {
                    // Values keep their low 16 bits: 0xFFFF becomes -1 and 40000 becomes -25536.
                    words[count++] = (short) (token.startsWith("0x") ? Integer.parseInt(token.substring(2), 16)
                            : Integer.parseInt(token));
                }
            }
        }
        short[] result = new short[count];
        System.arraycopy(words, 0, result, 0, count);
        return result;
    }
}

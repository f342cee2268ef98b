/*
 * Decodes standard Base64 (A–Z, a–z, 0–9, '+', '/', with '=' padding) into bytes, using lookup
 * tables filled in static initializers. decode first strips every byte outside that alphabet, so
 * line breaks and spaces in the input are ignored. It then turns each group of four characters
 * into up to three bytes.
 */
package app.license;

public class Base64 {

    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for bytes outside the alphabet; stripInvalid
     * relies on the -1 marker.
     */
    static private byte[] decodeTable = new byte[255];
    static private byte[] encodeTable = new byte[64];

    static {
        "\r\n".getBytes();
        int i;
        for (i = 0; i < 255; i++) {
            decodeTable[i] = -1;
        }
        for (i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            encodeTable[i++] = (byte) c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            encodeTable[i++] = (byte) c;
        }
        for (char c = '0'; c <= '9'; c++) {
            encodeTable[i++] = (byte) c;
        }
        encodeTable[i++] = '+';
        encodeTable[i] = '/';
    }

    public static byte[] decode(byte[] encoded) {
        encoded = stripInvalid(encoded);

        if (encoded.length == 0) {
            return new byte[0];
        }

        int nbrBlocks = encoded.length / 4;
        byte[] b64data = encoded;
        int srcLen = b64data.length;

        // skip padding in the end
        while (b64data[srcLen - 1] == '=') {
            if (--srcLen == 0) {
                return new byte[0];
            }
        }
        // The output holds three bytes per block minus one per padding character: "QUI=" has
        // srcLen 3 after the padding loop and one block, so it gives 2 bytes.
        byte[] dst = new byte[srcLen - nbrBlocks];
        int destIdx = 0;
        for (int i = 0; i < nbrBlocks; i++) {
            int idx = i * 4;
            byte by5 = b64data[idx + 2];
            byte by6 = b64data[idx + 3];
            byte by1 = decodeTable[b64data[idx]];
            byte by2 = decodeTable[b64data[idx + 1]];
            // Padding can only appear in the final block; '=' in the third position yields one
            // byte, and '=' only in the fourth position yields two bytes.
            if (by5 == '=' || by6 == '=') {
                if (by5 == '=') {
                    dst[destIdx] = (byte) ((by1 << 2) | (by2 >> 4));
                } else {
                    if (by6 == '=') {
                        byte by3 = decodeTable[by5];
                        dst[destIdx] = (byte) ((by1 << 2) | (by2 >> 4));
                        dst[destIdx + 1] = (byte) ((by2 & 0xf) << 4 | ((by3 >> 2) & 0xf));
                    }
                }
            } else {
                byte by3 = decodeTable[b64data[idx + 2]];
                byte by4 = decodeTable[b64data[idx + 3]];
                // Worked example: "TWFu" maps to 19, 22, 5, 46; 19<<2|22>>4 = 77 'M',
                // (22&0xf)<<4|(5>>2) = 97 'a', and the low byte of 5<<6|46 = 110 'n'.
                dst[destIdx] = (byte) ((by1 << 2) | (by2 >> 4));
                dst[destIdx + 1] = (byte) (((by2 & 0xf) << 4) | ((by3 >> 2) & 0xf));
                dst[destIdx + 2] = (byte) ((by3 << 6) | by4);
            }
            destIdx += 3;
        }
        return dst;
    }

    /**
     * Copies only alphabet characters and '=' into a right-sized array, keeping their order; input
     * with no valid characters gives an empty array, which decode returns at once.
     */
    static byte[] stripInvalid(byte[] encoded) {
        byte[] tmp = new byte[encoded.length];
        int cnt = 0;
        for (int i = 0; i < encoded.length; i++) {
            if (isBase64Char(encoded[i])) {
                tmp[cnt] = encoded[i];
                cnt++;
            }
        }
        byte[] data = new byte[cnt];
        System.arraycopy(tmp, 0, data, 0, cnt);
        return data;
    }

    private static boolean isBase64Char(byte ch) {
        // '=' is accepted here because its table entry is -1.
        if (ch == 61) // '='
        {
            return true;
        }
        return decodeTable[ch] != -1;
    }
}

// Stand-in for the app's backend (which cannot be had here): builds the files it serves, placeholder
// PNG images and the video zip packages the app imports, and handles the video key encryption.
package stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Packages {
    /** Key and IV with which the app (VodViewModel.getKeyInfo) decrypts encrypt-encode.key. */
    private static final byte[] PWD_KEY = "Zs@V!de0^~'*_&a1".getBytes(StandardCharsets.UTF_8);
    private static final int SEGMENTS = 3;

    private Packages() {
    }

    /** A 320x180 PNG in one solid colour taken from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[320 * 180];
        Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
        image.setRGB(0, 0, 320, 180, pixels, 0, 320);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The playlist key encrypted as the app decrypts it: Base64 of AES/CBC/PKCS5 with PWD_KEY as key and IV. */
    static String encodeKey(byte[] key) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, PWD_KEY, PWD_KEY, key));
    }

    /** Reverse of encodeKey; throws on text that is not such a key. */
    static byte[] decodeKey(String keySrc) throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, PWD_KEY, PWD_KEY, Base64.getDecoder().decode(keySrc.trim()));
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    static byte[] newKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * One folder named by the film id holding: the film's json, index.m3u8 (AES-128, key URI
     * encrypt.key, IV = media sequence number), its .ts segments encrypted with the key, cover.png
     * and encrypt-encode.key. encrypt.key itself is not packed: the app decrypts it on import.
     */
    static byte[] zip(JsonObject film, byte[] key, byte[] cover) throws IOException, GeneralSecurityException {
        String dir = film.get("id").getAsString() + "/";
        long duration = Long.parseLong(film.get("duration").getAsString());
        long part = Math.max(1, duration / SEGMENTS);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + part
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-KEY:METHOD=AES-128,URI=\"encrypt.key\"\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(dir));
            put(zip, dir + film.get("id").getAsString() + ".json", film.toString().getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < SEGMENTS; i++) {
                m3u8.append("#EXTINF:").append(part).append(".0,\n").append(i).append(".ts\n");
                byte[] iv = ByteBuffer.allocate(16).putLong(8, i).array();
                put(zip, dir + i + ".ts", aes(Cipher.ENCRYPT_MODE, key, iv, nullPackets(8)));
            }
            put(zip, dir + "index.m3u8", m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
            put(zip, dir + "cover.png", cover);
            put(zip, dir + "encrypt-encode.key", encodeKey(key).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** A run of MPEG-TS null packets (sync byte 0x47, PID 0x1FFF): a well-formed if empty stream. */
    private static byte[] nullPackets(int count) {
        byte[] ts = new byte[188 * count];
        Arrays.fill(ts, (byte) 0xFF);
        for (int i = 0; i < ts.length; i += 188) {
            ts[i] = 0x47;
            ts[i + 1] = 0x1F;
            ts[i + 3] = 0x10;
        }
        return ts;
    }
}

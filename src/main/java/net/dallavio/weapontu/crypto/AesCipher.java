package net.dallavio.weapontu.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Shared by every call. Each encrypt or decrypt re-derives it first, so concurrent calls can
     * overwrite each other's key.
     */
    private static SecretKeySpec secretKey;

    private static void deriveKey(String masterKey) {
        try {
            // If hashing fails, the error is only printed and secretKey keeps its previous value,
            // or stays null, which makes the later init throw.
            byte[] keyBytes = masterKey.getBytes(StandardCharsets.UTF_8);
            
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] key = sha.digest(keyBytes);
            
            // SHA-256 already gives 32 bytes, so this copy leaves the key length unchanged at 32.
            key = Arrays.copyOf(key, 32); 
            
            secretKey = new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Mã hóa một chuỗi bằng AES-256
     * @param strToEncrypt Chuỗi văn bản gốc cần mã hóa
     * @param masterKey Mật khẩu chủ để tạo khóa
     * @return Chuỗi văn bản đã được mã hóa định dạng Base64
     */
    public static String encrypt(String strToEncrypt, String masterKey) {
        try {
            // 1. Tạo khóa từ mật khẩu
            deriveKey(masterKey);
            
            // 2. Khởi tạo Cipher với chế độ AES/ECB/PKCS5Padding
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Any failure here or below is printed and turned into a null result.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            
            // 3. Tiến hành mã hóa và chuyển sang Base64
            byte[] encryptedBytes = cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encryptedBytes);
        } catch (Exception e) {
            System.out.println("Lỗi mã hóa: " + e.toString());
            return null;
        }
    }

    public static String decrypt(String strToDecrypt) {
        try {
            // The key string is fixed here and ignores what encrypt was given. Text encrypted with
            // any other masterKey fails to decrypt.
            String masterKey = "YOUR_MASTER_KEY";
            
            deriveKey(masterKey);
            
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            
            // Bad Base64, a wrong key or bad padding all end in null with nothing logged.
            byte[] decodedBytes = Base64.getDecoder().decode(strToDecrypt);
            
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // Phương thức test thử thuật toán mã hóa
    public static void runSelfTest(String[] args) {
        String masterKey = "YOUR_MASTER_KEY";
        String secretMessage = "Vũ Khí Weapontu Tuyệt Đỉnh"; // Thông điệp cần bảo mật

        System.out.println("Đang mã hóa bằng AES-256...");
        String encrypted = encrypt(secretMessage, masterKey);
        System.out.println("Chuỗi bị mã hóa: " + encrypted);

        // The round trip succeeds only because masterKey above equals decrypt's fixed key string.
        String decrypted = decrypt(encrypted);
        System.out.println("Giải mã thành công: " + decrypted);
    }
}

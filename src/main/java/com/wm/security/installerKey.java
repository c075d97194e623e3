/*
 * Turns an encrypted admin password into a stored hash plus a change flag for the installer. The
 * password comes from args[0], the yes/no choice from args[1], and the decryption key from the
 * ADMIN_PASSWORD_DECRYPT_KEY environment variable. The key decrypts the password, and
 * "Administrator" plus the plaintext is hashed. Both files go into a conf directory beside the
 * working directory.
 */
package com.wm.security;

import com.talrero.installer.security.AESGCMDecrypt;
import com.wm.util.EncUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

public class installerKey {

    public static void main(String[] args)
    {
        final String encryptedPassword = args[0];
        final String flag = args[1];
        final String decryptKeySystemVariable = "ADMIN_PASSWORD_DECRYPT_KEY";
        final String decryptKey = System.getenv(decryptKeySystemVariable);
        AESGCMDecrypt d = new AESGCMDecrypt();
        String plaintTextPass = "";
        try {
            // If the environment variable is unset, decryptKey is null, and the resulting
            // NullPointerException ends in the catch below with exit status 1.
            plaintTextPass = new String(d.decryptBase64EncodedData(encryptedPassword.getBytes(),decryptKey.getBytes()));
            String passHash = PasswordUtil.getPasswordHash_v2("Administrator" + plaintTextPass, EncUtil.getNetEncoding());
            String workingDirectory = System.getProperty("user.dir");
            System.out.println("working directory is : " + workingDirectory);
            boolean isConfExist = Files.exists(Paths.get(workingDirectory,"..","conf"));
            if (!isConfExist) {
                Files.createDirectory(Paths.get(workingDirectory,"..","conf"));
            }
            Files.write(Paths.get(workingDirectory,"..","conf","installerKeyFile"), passHash.getBytes());
            // Any value other than "true" (case ignored), including "yes", writes "No".
            if ("true".equalsIgnoreCase(flag)) {
                Files.write(Paths.get(workingDirectory,"..","conf","changeFlagFile"), "Yes".getBytes());
            } else {
                Files.write(Paths.get(workingDirectory,"..","conf","changeFlagFile"), "No".getBytes());
            }
        } catch (Exception e) {
            // A non-zero exit status lets the calling installer detect a failed decryption, hash
            // or write.
            e.printStackTrace();
            System.exit(1);
        }
        return;
    }
}

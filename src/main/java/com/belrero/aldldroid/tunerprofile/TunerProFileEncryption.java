package com.belrero.aldldroid.tunerprofile;

/**
 * Wraps the native checks and decryption for the TunerPro file at one path.
 */
public class TunerProFileEncryption {

    public String filePath;

    static {
        // The native methods below resolve only after this library is loaded when the class
        // initializes.
        System.loadLibrary("tunerpro-file-encryption");
    }

    public TunerProFileEncryption(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Verifies if the file is encrypted
     *
     * @return true if the file is encrypted, false otherwise
     */
    public boolean isEncrypted() {
        return nativeIsEncryptedFile(filePath);
    }

    /**
     * Verifies if a password is required to load the file
     * @return true if a password is required, false otherwise
     */
    public boolean requiresPassword() {
        return nativeIsPasswordRequired(filePath);
    }

    /**
     * Decrypt the file
     *
     * @param password the password to decrypt the file
     * @return the decrypted file
     */
    public static native byte[] nativeDecrypt(String filePath, String password);


    public static native boolean nativeIsEncryptedFile(String filePath);

    public static native boolean nativeIsPasswordRequired(String filePath);

    // Checks whether the first 128 bytes look like printable text
    public boolean isPrintableText(byte[] content) {
        int length = Math.min(128, content.length);
        int i = 0;
        boolean printable = true;
        while(printable && i < length) {
            char c = (char)content[i];
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            // Whitespace control characters such as tab and newline pass; other control characters
            // and the Specials block fail.
            boolean isPrintable = (!Character.isISOControl(c) || Character.isWhitespace(c)) && block != null && block != Character.UnicodeBlock.SPECIALS;
            printable = printable && isPrintable;
            i++;
        }
        return printable;
    }
}

package unnamed;

/**
 * Keeps the chat a cloud file is being picked for, so the cloud picker screens can send the
 * chosen file there.
 */
public class CloudSelectHolder {

    public static String chatId;
    public static String chatName;
    public static boolean isGroup;
}

package com.sb.sb_lite.chat;

/**
 * Database paths of the older chat. Message bodies and chat index entries share the node names
 * ChatDelivery writes (All_Messages, All_Massage_Of_Chat).
 */
public class AllUrls {

    public static String ListenToCurrentChat(String userId) {
        return "Current_Chat/" + userId;
    }

    public static String GetMessageUrlFromMessageId(String messageId) {
        return "All_Messages/" + messageId;
    }

    public static String GetChatAllMessagesUrlById(String chatId) {
        return "All_Massage_Of_Chat/" + chatId;
    }

    public static String ListenToChatLastMessage(String userId) {
        return "Last_Message/" + userId;
    }
}

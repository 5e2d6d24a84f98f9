package com.zennoria.meeting.sdk.basis;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): receives the room events the
 * engine's signalling delivers, by event name with its arguments. A null room id concerns every room.
 */
public interface RoomEventHandler {
    void onEvent(String roomId, String event, Object... args);
}

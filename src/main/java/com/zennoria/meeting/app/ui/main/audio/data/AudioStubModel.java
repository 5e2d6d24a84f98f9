/*
 * Marks placeholder rows in the audio list, such as a divider or a more-guests entry, by wrapping
 * one private item kind. Instances come only from the three factory methods, and the is methods
 * and equals all compare that kind.
 */
package com.zennoria.meeting.app.ui.main.audio.data;

import androidx.annotation.Nullable;

public class AudioStubModel implements AudioAdapterModel {
    private ItemType type;

    private AudioStubModel(ItemType type) {
        this.type = type;
    }

    public static AudioStubModel createNoConMike() {
        return new AudioStubModel(ItemType.NO_CON_MIKE);
    }

    public static AudioStubModel createDivider() {
        return new AudioStubModel(ItemType.DIVIDER);
    }

    public static AudioStubModel createMoreGuest() {
        return new AudioStubModel(ItemType.MORE_GUEST);
    }

    public boolean isNoConMike() {
        return type == ItemType.NO_CON_MIKE;
    }

    public boolean isDivider() {
        return type == ItemType.DIVIDER;
    }

    public boolean isMoreGuest() {
        return type == ItemType.MORE_GUEST;
    }

    /**
     * Two stubs are equal exactly when they carry the same kind, so dividers created separately
     * compare equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return (obj instanceof AudioStubModel)
                && this.type == ((AudioStubModel) obj).type;
    }

    private enum ItemType {
        NO_CON_MIKE,
        DIVIDER,
        MORE_GUEST,
    }
}

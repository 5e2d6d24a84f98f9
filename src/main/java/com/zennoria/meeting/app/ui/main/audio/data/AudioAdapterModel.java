package com.zennoria.meeting.app.ui.main.audio.data;

/**
 * One row of the audio member grid: a placeholder row or a member item.
 */
public interface AudioAdapterModel {
}

/*
 * Describes one share shown on screen, holding either a file or a screen share model together with
 * an orientation flag and an index. Each model constructor fills one model. The no-argument
 * constructor leaves both null, so isEmpty is true, and portrait starts true.
 */
package com.zennoria.meeting.app.ui.info;

import com.zennoria.meeting.app.request.ShareFileModel;
import com.zennoria.meeting.app.request.ShareScreenModel;

public final class ShareItem {
    private boolean portrait = true;

    private ShareScreenModel screenModel;

    private ShareFileModel fileModel;

    private int index;


    public ShareItem(boolean portrait, ShareFileModel fileModel) {
        this.portrait = portrait;
        this.fileModel = fileModel;
    }

    public ShareItem(boolean portrait, ShareScreenModel screenModel) {
        this.portrait = portrait;
        this.screenModel = screenModel;
    }

    public ShareItem() {
    }


    public boolean isScreen() {
        return screenModel != null;
    }

    public boolean isEmpty() {
        return fileModel == null && screenModel == null;

    }

    /**
     * @return 获取屏幕共享数据
     */
    public ShareScreenModel getScreenModel() {
        return screenModel;
    }

    public ShareFileModel getFileModel() {
        return fileModel;
    }

    /**
     * @return 获取翻转的对象
     */
    public ShareItem copyFlipped() {
        // Copies both model references and inverts portrait; index is not copied, so the copy
        // reads 0 until setIndex is called.
        ShareItem shareItem = new ShareItem();
        shareItem.portrait = !this.portrait;
        shareItem.fileModel = this.fileModel;
        shareItem.screenModel = this.screenModel;
        return shareItem;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFile() {
        return fileModel != null;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public ShareItem setIndex(int index) {
        this.index = index;
        return this;
    }
}

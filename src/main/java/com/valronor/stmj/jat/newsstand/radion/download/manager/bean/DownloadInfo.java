package com.valronor.stmj.jat.newsstand.radion.download.manager.bean;

import java.io.Serializable;

/**
 * A download's state as it travels in the "extra_download_info" extra of the download broadcasts.
 */
public class DownloadInfo implements Serializable {

    /**
     * Kept fixed so that an instance written into an Intent extra still deserializes after fields
     * are added to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 45 marks a cancelled download.
     */
    private int downloadStatus;
    /**
     * The action of the broadcast that delivered this info, stamped by the receivers.
     */
    private String downloadIntentFilterAction;

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDownloadIntentFilterAction() {
        return downloadIntentFilterAction;
    }

    public void setDownloadIntentFilterAction(String downloadIntentFilterAction) {
        this.downloadIntentFilterAction = downloadIntentFilterAction;
    }
}

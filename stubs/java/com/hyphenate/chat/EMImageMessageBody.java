// Stand-in for the Hyphenate IM SDK (not served): image body; the thumbnail is the local image itself.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    public String thumbnailLocalPath() {
        return getLocalUrl();
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return EMDownloadStatus.SUCCESSED;
    }
}

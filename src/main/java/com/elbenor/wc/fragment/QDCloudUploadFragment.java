package com.elbenor.wc.fragment;

/**
 * The files this phone has uploaded to the cloud disk; the list is QDCloudDownloadFragment's.
 */
public class QDCloudUploadFragment extends QDCloudDownloadFragment {

    @Override
    public int getDirection() {
        return 1;
    }
}

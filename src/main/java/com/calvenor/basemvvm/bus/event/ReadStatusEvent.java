/*
 * Event object bundling a reading status with its code, supplier, download progress and title, all
 * public fields set together by the single constructor.
 */
package com.calvenor.basemvvm.bus.event;

public class ReadStatusEvent {

    public int status;

    public int code;

    public String supplier;

    public int downloadProgress;

    public String title;

    public ReadStatusEvent(int status, int code, String supplier, int downloadProgress, String title)
    {
        this.status = status;
        this.code = code;
        this.supplier = supplier;
        this.downloadProgress = downloadProgress;
        this.title = title;
    }
}

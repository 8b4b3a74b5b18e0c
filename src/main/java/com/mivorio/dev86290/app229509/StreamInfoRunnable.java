/*
 * A Runnable that carries one stream URL and, when run, asks the service to fetch stream info for
 * it.
 */
package com.mivorio.dev86290.app229509;

final class StreamInfoRunnable implements Runnable {
    final AudioService service;
    final String url;
    
    StreamInfoRunnable(final AudioService service, final String url) {
        this.service = service;
        this.url = url;
    }
    
    @Override
    public final void run() {service.fetchStreamInfo(url);}
}

/*
 * A Runnable that carries one URL and, when run, passes it to the service's resolveSource.
 */
package com.mivorio.dev86290.app229509;

final class ResolveSourceRunnable implements Runnable {
    final AudioService service;
    final String url;
    ResolveSourceRunnable(final AudioService service, final String url) {
        this.service = service;
        this.url = url;
    }
    @Override
    public final void run() {service.resolveSource(url);}
}

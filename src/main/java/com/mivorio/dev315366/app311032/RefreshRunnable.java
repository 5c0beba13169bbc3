/*
 * Each run calls reset and then refresh on host.target, in that order; host is fixed at
 * construction.
 */
package com.mivorio.dev315366.app311032;

final class RefreshRunnable implements Runnable {

    RefreshRunnable(RadioRefreshHost radiorefreshhost) {
        host = radiorefreshhost;
    }

    @Override
    public final void run() {
        host.target.reset();
        host.target.refresh();
    }

    final RadioRefreshHost host;
}

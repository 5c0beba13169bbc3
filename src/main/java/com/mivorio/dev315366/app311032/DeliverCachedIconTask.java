package com.mivorio.dev315366.app311032;

/**
 * Runs on the loader's handler and hands an icon already in the cache to the request's callback.
 */
final class DeliverCachedIconTask implements Runnable {
    final IconLoadTask task;
    final IconRequest request;

    DeliverCachedIconTask(IconLoadTask holder, IconRequest icon) {
        task = holder;
        request = icon;
    }

    @Override
    public void run() {
        // With no callback the icon is simply not delivered.
        if ( request.callback != null ) {
            // The icon is read from the cache when this runs, not when it was posted.
            request.callback.onDrawableLoaded(task.loader.cache.getIcon(request.iconId));
        }
    }
}

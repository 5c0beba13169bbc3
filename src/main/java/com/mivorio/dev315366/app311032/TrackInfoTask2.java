package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;

/**
 * The track-info task a station keeps while dialog 3 shows, so cancelling the dialog can stop it.
 */
abstract class TrackInfoTask2<Params, Result> extends AsyncTask<Params, Void, Result> {
}

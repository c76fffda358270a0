/*
 * Background task that reads tag metadata from one asset file descriptor with
 * MediaMetadataRetriever and passes the result to a listener on the main thread. doInBackground
 * turns the raw arguments into a typed array. extractMetadata reads only the first descriptor,
 * then releases the retriever and closes the descriptor in a finally block. onPostExecute delivers
 * the result unless the task was cancelled.
 */
package com.peltavio.fireworks.foguete;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.Arrays;

public final class MetadataLoader extends AsyncTask implements MetadataRequest {
    private MetadataListener mListener;

    public MetadataLoader(MetadataListener listener) {
        this.mListener = listener;
    }

    /**
     * onCancelled runs on the main thread after a cancel. Nulling the listener here keeps a late
     * result from reaching it.
     */
    @Override
    protected final void onCancelled() {
        this.mListener = null;
    }

    /**
     * A null first descriptor, or a retriever error caught as IllegalArgumentException or
     * RuntimeException, yields TrackMetadata.empty() after cleanup. Any other throwable, including
     * an IOException from close or an empty array, is rethrown unchecked.
     */
    private static TrackMetadata extractMetadata(AssetFileDescriptor... fds) {
        try {
            if (fds[0] != null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    AssetFileDescriptor afd = fds[0];

                    retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                    // Artist falls back to the album-artist tag when the artist tag is absent. The
                    // other fields are passed on as returned and may be null.
                    return new TrackMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                            .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                            .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                            .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    retriever.release();
                    fds[0].close();
                }
            }
            return TrackMetadata.empty();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected final Object doInBackground(Object[] fds) {
        // A raw execute(afd) passes an Object[], so the entries are copied into a typed array.
        return extractMetadata(Arrays.copyOf(fds, fds.length, AssetFileDescriptor[].class));
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackMetadata metadata = (TrackMetadata) result;

        // isCancelled is checked as well as the listener, so a cancel that lands after onCancelled
        // has run still blocks delivery.
        if ((!isCancelled()) && (this.mListener != null))
            this.mListener.onMetadataLoaded(metadata);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is not checked at run time, so the original throwable
        // propagates unchanged and no value is ever returned.
        throw (T) thrown;
    }
}

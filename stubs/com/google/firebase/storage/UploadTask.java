// Stand-in for Firebase Storage's UploadTask: reports one progress step, then success or failure.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadTask {

    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }

    private final List<OnProgressListener<? super TaskSnapshot>> progreso = new CopyOnWriteArrayList<>();
    private final List<OnFailureListener> fallo = new CopyOnWriteArrayList<>();
    private final List<OnSuccessListener<? super TaskSnapshot>> exito = new CopyOnWriteArrayList<>();

    UploadTask() {
    }

    /** Tells the listeners added by then, on the main thread. */
    void terminar(final long bytes, final Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TaskSnapshot snapshot = new TaskSnapshot(bytes);
            if (error != null) {
                for (OnFailureListener l : fallo)
                    l.onFailure(error);
                return;
            }
            for (OnProgressListener<? super TaskSnapshot> l : progreso)
                l.onProgress(snapshot);
            for (OnSuccessListener<? super TaskSnapshot> l : exito)
                l.onSuccess(snapshot);
        });
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progreso.add(listener);
        return this;
    }

    /** Uploads here never pause. */
    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        fallo.add(listener);
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        exito.add(listener);
        return this;
    }
}

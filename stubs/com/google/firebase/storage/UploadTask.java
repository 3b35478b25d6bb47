// Stand-in for Firebase Storage's UploadTask (not served by any registry here): a Task whose
// methods go to the Task of a TaskCompletionSource that StorageReference.putBytes completes.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    /**
     * This snapshot holds no data, where Firebase's snapshot reports the bytes transferred, the
     * total bytes and the stored object's metadata.
     */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();

    UploadTask() {
    }

    private Task<TaskSnapshot> task() {
        return source.getTask();
    }

    @Override public boolean isComplete() { return task().isComplete(); }
    @Override public boolean isSuccessful() { return task().isSuccessful(); }
    @Override public boolean isCanceled() { return task().isCanceled(); }
    @Override public TaskSnapshot getResult() { return task().getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X { return task().getResult(type); }
    @Override public Exception getException() { return task().getException(); }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) { task().addOnSuccessListener(l); return this; }
    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) { task().addOnSuccessListener(e, l); return this; }
    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) { task().addOnSuccessListener(a, l); return this; }
    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener l) { task().addOnFailureListener(l); return this; }
    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor e, OnFailureListener l) { task().addOnFailureListener(e, l); return this; }
    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity a, OnFailureListener l) { task().addOnFailureListener(a, l); return this; }
}

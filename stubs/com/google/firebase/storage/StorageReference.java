// Stand-in for Firebase Storage's reference (not served by any registry here): a path whose bytes
// are kept in a local file; the download URL is that file's file: Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference((path + "/" + childPath).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    private File file() {
        return new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + path);
    }

    /**
     * The bytes are written before this returns, so the task is already done and a failure is an
     * IOException, where Firebase uploads in the background and fails with StorageException.
     */
    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            task.source.setException(e);
            return task;
        }
        task.source.setResult(new UploadTask.TaskSnapshot());
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(new FileNotFoundException("No object at " + path));
        return Tasks.forResult(Uri.fromFile(file));
    }
}

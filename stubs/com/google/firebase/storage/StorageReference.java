// Stand-in for Firebase Storage (com.google.firebase.storage.StorageReference): an object name whose bytes
// are stored in a local folder; see FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Maps an object path onto a local file through FirebaseStorage, completing each returned task
 * before returning it, unlike Firebase, whose uploads finish later in the background.
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        try {
            store(bytes);
            task.source.setResult(task.new TaskSnapshot());
        } catch (IOException e) {
            task.source.setException(e);
        }
        return task;
    }

    public UploadTask putFile(Uri uri) {
        try {
            String filePath = uri.getPath();
            if (filePath == null) throw new FileNotFoundException("No file path in " + uri);
            return putBytes(Files.readAllBytes(new File(filePath).toPath()));
        } catch (IOException e) {
            UploadTask task = new UploadTask();
            task.source.setException(e);
            return task;
        }
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        try {
            if (!FirebaseStorage.fileFor(path).isFile()) {
                throw new FileNotFoundException("Object does not exist: " + path);
            }
            source.setResult(FirebaseStorage.downloadUrl(path));
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private void store(byte[] bytes) throws IOException {
        File file = FirebaseStorage.fileFor(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}

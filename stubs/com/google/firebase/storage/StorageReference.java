// Stand-in for a Firebase Storage location (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.quanenor.catalog.Common.Common;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Uri> getDownloadUrl() {
        // Never fails, unlike Firebase Storage, which gives an error for an object that does not
        // exist.
        return Tasks.forResult(Uri.parse(Common.BASE_URL + path));
    }
}

// Stand-in for Firebase Storage, which can't be had here: a path such as "Ads/<name>" becomes a
// download URL on the shop server that Common.BASE_URL names (the stub server in stubs/shop serves
// Ads/ from stubs/Ads).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}

/*
 * Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore): plain local
 * replacement, because Firestore is not served and cannot start here without Google services. add
 * keeps the object in FirebaseFirestore's collections and succeeds at once.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final Map<String, Object> documents;

    CollectionReference(Map<String, Object> documents) {
        this.documents = documents;
    }

    public Task<DocumentReference> add(Object data) {
        String id = UUID.randomUUID().toString().replace("-", "");
        documents.put(id, data);
        return Tasks.forResult(new DocumentReference(id));
    }
}

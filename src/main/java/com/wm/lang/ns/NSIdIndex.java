package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Registry index for Schema Registry schema IDs -> one or more NSName owners.
 *
 * <p>A schema ID may be mapped to multiple NSNames, while each NSName is bound
 * to at most one ID.</p>
 *
 * <h2>Concurrency</h2>
 * <ul>
 *   <li>Writers are serialized via a write lock to maintain invariants (one NSName -> one ID).</li>
 *   <li>Querying threads use a read lock and get immutable snapshots.</li>
 * </ul>
 */
public final class NSIdIndex {

	// Index: ID -> set of owning NSNames
	private final ConcurrentHashMap<String, Set<NSName>> idToNames = new ConcurrentHashMap<>();

	// Coarse-grained rw-lock to preserve (NSName, ID) invariants atomically.
    private final ReentrantReadWriteLock rw = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock rlock = rw.readLock();
    private final ReentrantReadWriteLock.WriteLock wlock = rw.writeLock();

    private NSIdIndex() { 
    	// intentionally empty
    }
    
    /**
     * Created eagerly at class load, so current() always returns this same instance and needs no
     * locking.
     */
    private static final NSIdIndex INSTANCE = new NSIdIndex(); 

    public static NSIdIndex current() { 
    	return INSTANCE; 
    }
    

    // --- Business-centric API (NSRecord / NSName) ---

    /**
     * Register or update the index for the given NSRecord (Avro + Schema Registry only).
     *
     * @param nsRecord the record to register
     */
    public boolean register(NSRecord nsRecord) {
    	if(nsRecord == null) {
    		throw new IllegalArgumentException("Missing required input: nsRecord");
    	}

        // Records that do not use the Schema Registry, or are not Avro, are skipped with false and
        // leave the index untouched.
        if (!nsRecord.isUsingSchemaRegistry()) return false;
        if (!nsRecord.isAvro()) return false;

        String id = nsRecord.getSchemaRegistryDescription().getSchemaId();
        // A null or blank id returns false here instead of reaching put(), which would throw on an
        // empty id.
        if (id == null || id.isBlank()) return false;

        return put(id, nsRecord.getNSName());
    }

    /**
     * Remove the registration for the given NSRecord.
     *
     * @param nsRecord the record to remove
     */
    public boolean unregister(NSRecord nsRecord) {
    	if(nsRecord == null) {
    		throw new IllegalArgumentException("Missing required input: nsRecord");
    	}

    	if (!nsRecord.isUsingSchemaRegistry()) return false;
        if (!nsRecord.isAvro()) return false;

        String id = nsRecord.getSchemaRegistryDescription().getSchemaId();
        if (id == null || id.isBlank()) return false;

        return remove(id, nsRecord.getNSName());
    }


    /**
     * Maps an ID to multiple NSNames, enforcing a single ID per NSName.
     * If the NSName was previously bound to a different ID, that binding is replaced.
     *
     * @param id schema-registry id; must be non-empty
     * @param name NSName to map
     * @return true if the in-memory state changed.
     */
    public boolean put(String id, NSName name) {
    	if(id == null || id.isEmpty()) {
    		throw new IllegalArgumentException("Missing required input: id");
    	}

    	if(name == null) {
    		throw new IllegalArgumentException("Missing required input: name");
    	}

        // The write lock makes the owner lookup and the move one atomic step, keeping the rule of
        // one id per NSName.
        wlock.lock();
        try {
            // If the NSName is currently registered with a different ID, move it.
            String oldId = findOwnerUnsafe(name);
            // Reached only when the name already sits in this id's set, so add() finds it present
            // and returns false.
            if (Objects.equals(oldId, id)) {
                Set<NSName> set = idToNames.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
                return set.add(name);
            }

            // Remove from old association if necessary
            if (oldId != null) {
                // Returning null drops the key, so an id whose last owner leaves is removed and no
                // empty sets stay in the map.
                idToNames.computeIfPresent(oldId, (k, owners) -> {
                    owners.remove(name);
                    return owners.isEmpty() ? null : owners;
                });
            }

            // Insert into new association
            Set<NSName> target = idToNames.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
            target.add(name);
            // The name either moved from another id or was newly added, so the state changed.
            return true;
        } finally {
            wlock.unlock();
        }
    }

    
    /**
     * Returns a snapshot list of all NSNames currently mapped to the given ID.
     * Caller-safe (copy).
     *
     * @return snapshot of NSNames
     */
    public List<NSName> getNamesById(String id) {
    	if(id == null) {
    		return Collections.emptyList();
    	}

        // The read lock keeps readers from seeing a name in the middle of a move, after removal
        // from the old id but before insertion under the new one.
        rlock.lock();
        try {
            Set<NSName> set = idToNames.get(id);
            if (set == null || set.isEmpty()) return Collections.emptyList();
            // The copy is taken under the lock, so later writes do not change the returned list.
            return Collections.unmodifiableList(new ArrayList<>(set));
        } finally {
            rlock.unlock();
        }
    }

    /**
     * Returns a single NSName for the given schema ID (first match), or {@code null}
     * if none is registered. This is a convenience for call sites that don't handle
     * multi-owner mappings.
     *
     * @param id schema registry ID
     * @return an owning NSName or {@code null}
     */
    public NSName getNameById(String id) {
    	if(id == null) {
    		return null;
    	}

        rlock.lock();
        try {
            Set<NSName> set = idToNames.get(id);
            if (set == null || set.isEmpty()) return null;
            Iterator<NSName> it = set.iterator();
            // "First" is whatever the concurrent key set yields, which is not insertion order.
            return it.hasNext() ? it.next() : null;
        } finally {
            rlock.unlock();
        }
    }

    /**
     * Checks whether a specific (id, name) mapping exists in the index.
     *
     * @param id schema-registry id
     * @param name NSName
     * @return true if mapping exists
     */
    public boolean contains(String id, NSName name) {
    	if(id == null || name == null) {
    		return false;
    	}

        rlock.lock();
        try {
            Set<NSName> set = idToNames.get(id);
            return set != null && set.contains(name);
        } finally {
            rlock.unlock();
        }
    }

    /**
     * Removes a specific (id, name) mapping.
     *
     * @param id schema-registry id
     * @param name NSName
     * @return true if something was removed
     */
    public boolean remove(String id, NSName name) {
    	if(id == null || name == null) {
    		return false;
    	}

        wlock.lock();
        try {
            // A one-element array, because the lambda can only capture effectively final locals.
            final boolean[] removed = {false};
            idToNames.computeIfPresent(id, (k, set) -> {
                removed[0] = set.remove(name);
                return set.isEmpty() ? null : set;
            });
            return removed[0];
        } finally {
            wlock.unlock();
        }
    }

    /**
     * Removes all mappings for the given id.
     *
     * @param id schema-registry id
     * @return number of NSNames removed
     */
    public int removeAll(String id) {
    	if(id == null) {
    		return 0;
    	}

        wlock.lock();
        try {
            Set<NSName> set = idToNames.remove(id);
            // The count is the size of the detached set.
            return (set == null) ? 0 : set.size();
        } finally {
            wlock.unlock();
        }
    }

    /**
     * Clears the entire index.
     */
    public void clear() {
        wlock.lock();
        try {
            idToNames.clear();
        } finally {
            wlock.unlock();
        }
    }

   /**
    * Returns the number of registered IDs in the index.
    *
    * @return size of the index
    */
    public int size() {
        rlock.lock();
        try {
            return idToNames.size();
        } finally {
            rlock.unlock();
        }
    }

    /**
     * Snapshot of all entries (IDs -> immutable copies of their NSName sets).
     * Caller gets a stable view.
     *
     * @return snapshot list of (ID -> set of NSNames)
     */
    public List<Map.Entry<String, Set<NSName>>> snapshotEntries() {
        rlock.lock();
        try {
            List<Map.Entry<String, Set<NSName>>> out = new ArrayList<>();
            idToNames.forEach((id, set) -> {
                // Set.copyOf rejects null elements, and put() never stores a null name.
                out.add(Map.entry(id, Set.copyOf(set)));
            });
            return Collections.unmodifiableList(out);
        } finally {
            rlock.unlock();
        }
    }

    // --- Internal helpers ---

    /** Returns current ID owner for NSName, or null if none. Caller must hold at least a read lock. */
    private String findOwnerUnsafe(NSName name) {
        for (Map.Entry<String, Set<NSName>> e : idToNames.entrySet()) {
            if (e.getValue().contains(name)) return e.getKey();
        }
        return null;
    }
}

package com.wm.lang.ns;

/**
 * NSReference has the following data members.
 * ref has an object of NSName
 * path has the path of the referenced node.
 * workspaceId is optional.
 */

public class NSReference
{
    protected NSName ref;
    protected String path;
    private String workspaceId;

    /**
     * Shared zero-length array for callers with no references; being empty, it can be handed out
     * to anyone without copying.
     */
    public final static NSReference[] REFERENCE_NONE = new NSReference[0];

    /*
     * @param ref NSName @param path String
     */
    public NSReference(NSName ref, String path)
    {
        this.ref = ref;
        this.path = path;
    }

    /**
     * The two-argument form leaves workspaceId null; this one records the workspace as well.
     */
    public NSReference(NSName ref, String path, String workspaceId)
    {
        this.ref = ref;
        this.path = path;
        this.workspaceId = workspaceId;
    }

    public NSName getReference()
    {
        return ref;
    }

    public String getPath()
    {
        return path;
    }

    public String getWorkspaceId()
    {
        return workspaceId;
    }

}

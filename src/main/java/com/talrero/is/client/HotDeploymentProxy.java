/*
 * Holds a single shared IHotDeployment reference behind a lazily created singleton;
 * getHotDeploymentManager returns null until something calls setHotDeploymentManager.
 */
package com.talrero.is.client;

public class HotDeploymentProxy {
    
    private HotDeploymentProxy () {
        
    }
    
    /**
     * Class initialization on the first getInstance call creates the instance once, without
     * explicit locking.
     */
    private static class HotDeploymentProxyHolder {
        private static final HotDeploymentProxy instance = new HotDeploymentProxy();
    }
    
    public static HotDeploymentProxy getInstance() {
        return HotDeploymentProxyHolder.instance;
    }
    
    private IHotDeployment hotDeploymentManager;

    public IHotDeployment getHotDeploymentManager() {
        return hotDeploymentManager;
    }

    public void setHotDeploymentManager(IHotDeployment hotDeploymentManager) {
        this.hotDeploymentManager = hotDeploymentManager;
    }
}

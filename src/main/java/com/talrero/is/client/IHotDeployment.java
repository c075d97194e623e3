/*
 * Declares the hot deployment settings and state a caller can query, plus two blockIfHotDeploy
 * overloads taking a package name, one also a timeout.
 */
package com.talrero.is.client;

public interface IHotDeployment {
    
    public boolean isEnableHotDeployment();
    
    public int getHotDeploymentTimeout();
    
    public boolean isHotDeploymentAutoRecover();
    
    public boolean isHotDeploymentInProgress();
    
    public String getHotDeploymentPackageName();
    
    public void blockIfHotDeploy(String packageName);
    
    public void blockIfHotDeploy(String packageName, long timeout);

}

/*
 * Receives an install outcome as a package name and integer return code.
 */
package com.ixvoza.vodafone360updates.installer;

public abstract interface InstallerObject$IInstallationResult
{
  public abstract void packageInstalled(String packageName, int returnCode);
}

package com.ixvoza.vodafone360updates.push;

/**
 * Base type for push command type registries.
 */
public abstract class PushCommandResolverBase {
}

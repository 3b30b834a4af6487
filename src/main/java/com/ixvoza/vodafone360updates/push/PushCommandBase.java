/*
 * Empty serializable root type that lets the polymorphic mapper return any push command.
 */
package com.ixvoza.vodafone360updates.push;

import java.io.Serializable;

public abstract class PushCommandBase implements Serializable {
}

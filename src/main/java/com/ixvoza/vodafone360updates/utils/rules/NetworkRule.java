/*
 * An empty subclass of Rule that adds no fields or methods.
 */
package com.ixvoza.vodafone360updates.utils.rules;

public class NetworkRule extends Rule {
}

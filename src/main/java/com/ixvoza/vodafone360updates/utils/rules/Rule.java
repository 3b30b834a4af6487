package com.ixvoza.vodafone360updates.utils.rules;

/**
 * One of the rules HugoApplication lists in getRules(), in the order they apply.
 */
public abstract class Rule {
}

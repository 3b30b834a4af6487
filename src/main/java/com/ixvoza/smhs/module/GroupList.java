/*
 * A list of tag lists, with no behavior beyond ArrayList.
 */
package com.ixvoza.smhs.module;

import java.util.ArrayList;

public class GroupList extends ArrayList<TagList> {

}

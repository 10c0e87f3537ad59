// Stand-in for thoughtbot expandablerecyclerview (see ExpandableRecyclerViewAdapter).
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    /** Answers whether the group is expanded after the click. */
    boolean onGroupClick(int flatPos);
}

/*
 * Editor state for one rule group. The group's sub-rules are the editable items, and the header
 * snapshot carries only the group's match-all flag, with every other field empty or zero.
 */
package app.editor;

import app.fennonia.FennoNiaHeaderInfo;
import app.smartplaylist.ConfigElement;
import app.smartplaylist.GroupRule;

import java.util.List;

public final class FennoNiaState extends app.fennonia.FennoNiaState {
    public GroupRule group;

    public String groupUuid;

    @Override
    public final FennoNiaHeaderInfo snapshotConfig() {
        return new FennoNiaHeaderInfo("", 0, false, 0, getGroup().matchAll, 0);
    }

    @Override
    public final List<ConfigElement> getItems() {
        return getGroup().subRules;
    }

    public final GroupRule getGroup() {
        GroupRule group2 = group;
        // getClass serves as a null check: an unset group throws NullPointerException here instead
        // of being returned as null.
        group2.getClass();
        return group2;
    }
}

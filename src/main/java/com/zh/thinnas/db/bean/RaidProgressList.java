/*
 * Holds a list of RaidProgress in raid_progress. The no-argument constructor leaves it null until
 * setRaid_progress is called; the other constructor stores the given list without copying it.
 */
package com.zh.thinnas.db.bean;

import com.zh.thinnas.model.RaidProgress;

import java.util.List;

public class RaidProgressList {

    private List<RaidProgress> raid_progress;

    public RaidProgressList() {
    }

    public RaidProgressList(List<RaidProgress> raid_progress) {
        this.raid_progress = raid_progress;
    }

    public List<RaidProgress> getRaid_progress() {
        return raid_progress;
    }

    public void setRaid_progress(List<RaidProgress> raid_progress) {
        this.raid_progress = raid_progress;
    }
}

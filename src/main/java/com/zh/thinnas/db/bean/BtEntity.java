/*
 * Couples a BtItemBean with a BtJobBean, but only the job decides equality and hashing, so the
 * item can be swapped without changing an entity's identity.
 */
package com.zh.thinnas.db.bean;

import java.util.Objects;

public class BtEntity {
    private BtItemBean item;
    private BtJobBean job;

    public BtEntity() {
    }

    public BtEntity(BtItemBean item, BtJobBean job) {
        this.item = item;
        this.job = job;
    }

    @Override
    public boolean equals(Object o) {
        // Two entities are equal when their jobs are equal, whatever their items. Two entities
        // whose jobs are both null are equal, because Objects.equals treats two nulls as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BtEntity btEntity = (BtEntity) o;
        return Objects.equals(job, btEntity.job);
    }

    @Override
    public int hashCode() {
        // Hashes only the job, which keeps it consistent with equals. Replacing the job while the
        // entity is a key in a hash collection leaves it under the old hash.
        return Objects.hash(job);
    }

    public BtItemBean getItem() {
        return item;
    }

    public void setItem(BtItemBean item) {
        this.item = item;
    }

    public BtJobBean getJob() {
        return job;
    }

    public void setJob(BtJobBean job) {
        this.job = job;
    }
}

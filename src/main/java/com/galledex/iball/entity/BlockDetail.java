/*
 * Pairs a board's details with its pinned posts; both stay null until their setters run.
 */
package com.galledex.iball.entity;

import java.util.List;

/**
 * 版块详情：版块信息和置顶帖
 */
public class BlockDetail {

    private BlockInfo block;
    private List<PostInfo> tops;

    public BlockInfo getBlock() {
        return block;
    }

    public void setBlock(BlockInfo block) {
        this.block = block;
    }

    public List<PostInfo> getTops() {
        return tops;
    }

    public void setTops(List<PostInfo> tops) {
        this.tops = tops;
    }
}

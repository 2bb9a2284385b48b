package com.prinedex.ncam;

/**
 * Reaches the activity through the MoveEffectTask that posted it. It holds no reference of its own.
 */
class FollowUpTask implements Runnable {
    final MoveEffectTask task;

    FollowUpTask(MoveEffectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The activity has no step of its own after a cell move.
    }
}

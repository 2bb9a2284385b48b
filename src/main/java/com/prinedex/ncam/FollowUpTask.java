package com.prinedex.ncam;

/**
 * Reaches the activity through the PostDrawTask that posted it. It holds no reference of its own.
 */
class FollowUpTask implements Runnable {
    final PostDrawTask task;

    FollowUpTask(PostDrawTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The activity has no step of its own after a cell move.
    }
}

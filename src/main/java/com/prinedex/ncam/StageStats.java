/*
 * Lazily created singleton that holds one StageTimer per Stage, looked up by ordinal. initialize
 * must run before getTimer, and calling it again replaces every timer.
 */
package com.prinedex.ncam;

import java.util.ArrayList;

public class StageStats {
    private static StageStats instance = null;
    
    public static StageStats getInstance() {
    	synchronized ( StageStats.class) {
	    	if ( instance == null ) {
	    		instance = new StageStats();
	    	}
    		return instance;
    	}
    }
    
    ArrayList timers;
    public void initialize(int logCount) {
        int stageSize = Stage.MAX.ordinal();
        // MAX.ordinal() is 4, which gives one timer for each stage before MAX.
        timers = new ArrayList(stageSize);
        for ( int i = 0; i < stageSize ; ++i ) {
            StageTimer timer = new StageTimer(logCount);
            timers.add(timer);
        }
    }
    StageTimer getTimer(Stage stage) {
        return (StageTimer)timers.get(stage.ordinal());
    }
}

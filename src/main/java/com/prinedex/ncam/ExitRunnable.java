/*
 * Ends the whole process with exit status 1 when run.
 */
package com.prinedex.ncam;

class ExitRunnable implements Runnable {
	final ExitOnClickListener owner;

	ExitRunnable(ExitOnClickListener owner) {
		this.owner = owner;
	}

	public void run() {
		System.exit(1);
	}
}

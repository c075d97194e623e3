package com.wm.util.tx;

/**
 * A transactional job, known to its {@link TXJobStore} by its transaction id. The store also
 * uses the job as the monitor a caller waits on until the job's event has happened.
 */
public class TXJob {

	private final String tid;

	public TXJob(String tid) {
		this.tid = tid;
	}

	public String getTid() {
		return tid;
	}
}
